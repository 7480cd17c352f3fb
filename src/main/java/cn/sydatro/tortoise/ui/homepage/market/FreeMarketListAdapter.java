/*
 * Binds goods posts to rows of a list: each row shows the poster's avatar, nickname, relative
 * creation time, text, comment and like counts, and a nested photo grid built from the
 * comma-separated source id. The backing list is replaced by initGoodsList or extended by
 * addGoodsList, and both then ask the list to redraw. Rows are recycled through a holder stored as
 * the view tag, so getView rewrites the avatar, the visibilities and the grid on every bind.
 * Screen width and dp sizes measured in the constructor decide how wide the photo grid is. Tapping
 * an avatar opens a profile screen, and tapping a photo opens the album screen.
 */
package cn.sydatro.tortoise.ui.homepage.market;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.PhotoLoader;
import cn.sydatro.tortoise.common.model.GoodsBean;
import cn.sydatro.tortoise.common.model.UserBean;
import cn.sydatro.tortoise.logic.homepage.IMarketLogic;
import cn.sydatro.tortoise.ui.basic.AlbumActivity;
import cn.sydatro.tortoise.utils.DateUtil;
import cn.sydatro.tortoise.utils.DensityUtil;
import cn.sydatro.tortoise.utils.ImageLoader;
import cn.sydatro.tortoise.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class FreeMarketListAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = "FreeMarketListAdapter";
    
    private ViewHolder mViewHolder;
    private List<GoodsBean> mGoodsList = new ArrayList<GoodsBean>();

    public PhotoLoader mPhotoLoader;

    private Activity mActivity;

    private ImageLoader imageLoader;
    
    private int screenWidth;
    private final int imageViewItemSize;
    private final int offset;
    private int gridViewMargin;

    private IMarketLogic mMarketLogic;
    
    /**
     * Measures the screen width once and converts the fixed dp sizes to pixels; getView later uses
     * them to size the photo grid. The Activity is kept because it inflates rows and starts the
     * profile and album screens.
     */
    public FreeMarketListAdapter(Activity activity, IMarketLogic logic) {
    	
    	DisplayMetrics dm = new DisplayMetrics();  
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
        screenWidth = dm.widthPixels;  
        imageViewItemSize = DensityUtil.dip2px(activity, 110);
        offset = DensityUtil.dip2px(activity, 3);
        gridViewMargin = DensityUtil.dip2px(activity, 12); 	
        
        mPhotoLoader = new PhotoLoader(activity, null);
        imageLoader = new ImageLoader(activity);
        mActivity = activity;
        mMarketLogic = logic;
    }

    @Override
    public int getCount() {
        // A null backing list counts as empty, so the list shows no rows instead of failing.
        return mGoodsList == null ? 0 : mGoodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGoodsList == null ? null : mGoodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * Pixel size requested from PhotoLoader for avatar thumbnails.
     */
    private final static int FACE_WIDTH = 114;
    private final static int FACE_HEIGHT = 114;
  

    public View getView(int position, View convertView, ViewGroup parent) {

        // Child views are looked up only when a new row is inflated; a recycled row gives back its
        // holder from the tag, and mViewHolder then refers to the row being bound.
        if (convertView == null) {

            convertView = LayoutInflater.from(mActivity).inflate(R.layout.blog_feed_list_item, null);
            mViewHolder = new ViewHolder();
            

            mViewHolder.head = (ImageView) convertView
                    .findViewById(R.id.sns_head);
            mViewHolder.displayName = (TextView) convertView
                    .findViewById(R.id.sns_displayname);
            mViewHolder.time = (TextView) convertView.findViewById(R.id.sns_time);
            mViewHolder.message = (TextView) convertView.findViewById(R.id.sns_msg);

            mViewHolder.comment = ((ImageView) convertView.findViewById(R.id.sns_comment_iv));
            mViewHolder.commentCount = ((TextView) convertView.findViewById(R.id.sns_comment_count_tv));
            mViewHolder.commentLay = (LinearLayout) convertView.findViewById(R.id.blog_comment_lay);
            mViewHolder.likeLay = (LinearLayout) convertView.findViewById(R.id.blog_like_lay);
            mViewHolder.like = ((ImageView) convertView.findViewById(R.id.sns_liked_iv));
            mViewHolder.likeCount = ((TextView) convertView.findViewById(R.id.sns_liked_count_tv));
            mViewHolder.imageGridView = (GridView) convertView.findViewById(R.id.sns_photo_gridView);

  
            convertView.setTag(mViewHolder);
        } else {
        	mViewHolder = (ViewHolder) convertView.getTag();
        }
        final GoodsBean goodBean = mGoodsList.get(position);
        // The poster id comes from the bean's own user id when set, else from the nested user; if
        // both are missing it stays null and avatar taps do nothing.
        String clickUserId = null;
        UserBean user = goodBean.getUser();
        if (goodBean.getUserId() != null) {
        	clickUserId = goodBean.getUserId();
        } else if (user != null) {
        	clickUserId = String.valueOf(user.getUserId());
        }
        
        String nickName = "";
        String headImgId = null;
        if (user != null) {
        	nickName = user.getNickname();
        	headImgId = user.getImgId();
        }
        
         // 头像
		mViewHolder.head.setImageResource(R.drawable.icon_default_avatar);
		mViewHolder.displayName.setText(nickName);
		// The creation time is shown relative to now, with the two labels passed in used for
		// same-day and previous-day times.
		mViewHolder.time.setText(DateUtil.getComparedTimeByTime(String.valueOf(goodBean.getCreateTm()),"今天", "昨天"));

		// The avatar is fetched only when the user has an image id; otherwise the default set just
		// above stays, which also clears an avatar left over from a recycled row.
		if(!TextUtils.isEmpty(headImgId)){
			mPhotoLoader.loadPhoto(
					mViewHolder.head,
					new PhotoLoader.PhotoInfo(PhotoLoader.FaceType.THUMBNAIL, 
							clickUserId,
							PhotoLoader.FaceSource.Stranger, 
							R.drawable.icon_default_avatar,
							"http://files.example:8080/italk-ofs/downloadfile?fileId=" + headImgId,
							FACE_WIDTH, FACE_HEIGHT, clickUserId));
		}

		String blogContent = goodBean.getText();
		// The message view is hidden for empty text and shown again explicitly otherwise, since a
		// recycled row may still be hidden.
		if (TextUtils.isEmpty(blogContent)) {
			mViewHolder.message.setVisibility(View.GONE);
		} else {
			mViewHolder.message.setVisibility(View.VISIBLE);
			mViewHolder.message.setText(blogContent.trim());
		}
		
		mViewHolder.commentCount.setText(String.valueOf(goodBean.getCommentCount()));
		mViewHolder.likeCount.setText(String.valueOf(goodBean.getLikeCount()));

		// Copied to a final local so the anonymous click listener can capture it.
		final String userId = clickUserId;
		mViewHolder.head.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Taps on the viewer's own avatar, or on a row with no poster id, are ignored; any
				// other tap sends an implicit intent carrying the id as "friendUserId".
				if(userId != null && !userId.equals(BaseApplication.getCurrentUserId())){
					Intent it = new Intent();
					it.setAction("cn.sydatro.tortoise.FRIENDPROFILE");
					it.putExtra("friendUserId", userId);
					mActivity.startActivity(it);
				}
			}
		});
		String[] imageIds = null;
    	String data = goodBean.getSourceId();
    	 
    	if(!TextUtils.isEmpty(data)){
    		// Splitting "a,b,c" gives three ids; "a,,b" gives three with an empty middle entry
    		// that the grid adapter does not load; trailing commas are dropped, so "a,b," gives
    		// two.
    		imageIds = data.split("\\,");
    	}
    
		// This branch runs when the source id is null or empty, or holds only commas (split then
		// returns an empty array).
		if (imageIds == null || imageIds.length <= 0) {
			mViewHolder.imageGridView.setVisibility(View.GONE);
		} else {
			  // With fewer than five photos the grid gets a fixed width of screen width minus item
			  // size, offset and both side margins; with 1080 px, 330 px, 9 px and 36 px that is
			  // 1080 − 330 − 9 − 72 = 669 px. With five or more it fills the parent. Both cases
			  // use the same side and top margins.
			  if(imageIds.length < 5){
	        	LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
	        			screenWidth - imageViewItemSize - offset - 2 * gridViewMargin, 
	        			LinearLayout.LayoutParams.WRAP_CONTENT);
	    		gridParams.setMargins(gridViewMargin, DensityUtil.dip2px(mActivity, 10), gridViewMargin, 0);
	    		mViewHolder.imageGridView.setLayoutParams(gridParams);
	    		mViewHolder.imageGridView.setVisibility(View.VISIBLE);
	        }else{
	        	 LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
	        			 LinearLayout.LayoutParams.MATCH_PARENT,
	        			 LinearLayout.LayoutParams.WRAP_CONTENT);
	     		gridParams.setMargins(gridViewMargin, DensityUtil.dip2px(mActivity, 10), gridViewMargin, 0);
	     		mViewHolder.imageGridView.setLayoutParams(gridParams);
	     		mViewHolder.imageGridView.setVisibility(View.VISIBLE);
	        }
	       
	        // A new grid adapter is made on every bind, so a recycled row never shows the previous
	        // post's photos.
	        GridAdapter adapter = new GridAdapter(imageIds);
        	mViewHolder.imageGridView.setAdapter(adapter);
		}
        return convertView;
    }
    
    /**
     * Appends after the existing items and keeps what is already shown, unlike initGoodsList,
     * which clears first and treats a null list as empty.
     */
    public void addGoodsList(List<GoodsBean> goodList) {
        mGoodsList.addAll(goodList);
        notifyDataSetChanged();
    }

    public void initGoodsList(List<GoodsBean> goodList) {
        mGoodsList.clear();
        if (goodList != null) {
        	mGoodsList.addAll(goodList);
        }
        notifyDataSetChanged();
    }

    public List<GoodsBean> getGoodsList() {
        // Returns the backing list itself, not a copy; changes made through it show on screen only
        // after notifyDataSetChanged.
        return mGoodsList;
    }
    
    /**
     * Backs one row's photo grid with that row's id array; every entry is a cell, including empty
     * ones.
     */
    private class GridAdapter extends BaseAdapter{
        private String[] datas;
        public GridAdapter(String[] datas){
        	this.datas = datas;
        } 
		@Override
		public int getCount() {
			 return datas.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridViewHolder holder;  
			// Same recycling pattern as the outer adapter: inflate and cache the ImageView once,
			// then reuse it through the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.blog_list_photo_grid_item, null);
				holder = new GridViewHolder();  
				holder.picImageView = (ImageView) convertView.findViewById(R.id.photo_iv);
				convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            // Empty ids get neither a load request nor a click listener.
            if(!TextUtils.isEmpty(datas[position])){
            	 final String imgId = datas[position];
            	// Loads the image at its original size into a 110 dp square, with the pet icon as
            	// placeholder and fallback.
            	mPhotoLoader.loadPhoto(
            			holder.picImageView,
            			new PhotoLoader.PhotoInfo(PhotoLoader.FaceType.ORIGINAL, 
            					imgId,
            					PhotoLoader.FaceSource.Blog, 
            					R.drawable.icon_me_mypets,
            					"http://files.example:8080/italk-ofs/downloadfile?fileId=" + imgId,
            					ImageUtil.dip2px(110), ImageUtil.dip2px(110), imgId));
            	// A tap opens the album screen with a single-image list starting at index 0,
            	// passed as "image_list".
            	holder.picImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						List<String> datas = new ArrayList<String>();
						datas.add(imgId);
						AlbumActivity.ImageData imgData = new AlbumActivity.ImageData(0, datas);
						Intent it = new Intent(mActivity,AlbumActivity.class);
						it.putExtra("image_list", imgData);
						mActivity.startActivity(it);
					}
				});
            }
			return convertView;
		}
    }
    
    /**
     * Holds a row's child views so that binding a recycled row needs no further findViewById
     * calls.
     */
    private static class ViewHolder {
        private ImageView head;
        private ImageView icon;
        private TextView displayName;
        private TextView time;
        private TextView forwarding;
        private TextView message;
        private ImageView imageViewLine1;
        private ImageView imageViewLine2;
        private TextView screenName;
        private TextView retweet;
        private TextView reply;
        private TextView quoteRetweet;
        private ImageView share;
        private ImageView comment;
        private ImageView like;
        private ImageView photo;
        private TextView screenNewName;
        private ImageView divider;
        private TextView commentCount;
        private TextView likeCount;
        private LinearLayout commentLay;
        private LinearLayout likeLay;
        private GridView imageGridView;
    }
    
    private static class GridViewHolder {
    	private ImageView picImageView;
	}

}
