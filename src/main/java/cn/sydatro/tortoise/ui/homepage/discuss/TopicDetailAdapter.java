/*
 * Binds a list of comments to list rows, one row per CommentBean, each with avatar, nickname,
 * relative time, text and a grid of attached photos. addData swaps in a whole new list and asks
 * the list to redraw. getView then reuses row views through a holder kept in the view tag and
 * fills them from the comment at that position. A comment's photo ids are split on commas and
 * handed to a new inner grid adapter for that row, which loads each photo by id. Tapping an avatar
 * opens the author's profile screen, unless the author is the current user.
 */
package cn.sydatro.tortoise.ui.homepage.discuss;

import android.content.Context;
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
import cn.sydatro.tortoise.common.model.CommentBean;
import cn.sydatro.tortoise.utils.DateUtil;
import cn.sydatro.tortoise.utils.DensityUtil;
import cn.sydatro.tortoise.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailAdapter extends BaseAdapter {

	private static final String TAG = "TopicDetailAdapter";
	/**
	 * Holder of the row bound most recently; getView reassigns it on every call, so it only means
	 * something within a single call.
	 */
	private ViewHolder mViewHolder;
	private TopicDetailActivity mActivity;
	/**
	 * Starts as an empty list so getCount returns 0 before addData runs; if addData passes null,
	 * getCount also gives 0.
	 */
	private List<CommentBean> commentList = new ArrayList<CommentBean>();
	
	public PhotoLoader mPhotoLoader;
    private ImageLoader imageLoader;


	/**
	 * Width and height requested from the photo loader for each avatar thumbnail.
	 */
	private static final int FACE_WIDTH = 114;
    private static final int FACE_HEIGHT = 114;
    private int screenWidth;
    private final int imageViewItemSize;
    private final int offset;
    private int gridViewMargin;
    
    
	/**
	 * Screen width and the dp sizes are converted to pixels once, here, and reused for every row's
	 * grid width.
	 */
	public TopicDetailAdapter(TopicDetailActivity activity) {
		
	    DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        imageViewItemSize = DensityUtil.dip2px(activity, 110);
        offset = DensityUtil.dip2px(activity, 3);
        gridViewMargin = DensityUtil.dip2px(activity, 12);
        
		this.mActivity = activity;
	    mPhotoLoader = new PhotoLoader(activity, null);
	    imageLoader = new ImageLoader(activity.getApplicationContext());

	}

	@Override
	public int getCount() {
		return commentList == null ? 0 : commentList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
	    return 0;
	}
	/**
	 * Replaces the list rather than merging into it, then notifies so that visible rows are bound
	 * again through getView.
	 */
	public void addData(List<CommentBean> commentList) {
		this.commentList  = commentList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates and looks up child views only for a new row; recycled rows get their holder
		// back from the tag.
		if(convertView == null) {
		    LayoutInflater inflate = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    mViewHolder = new ViewHolder();
		    convertView = inflate.inflate(R.layout.comment_list_item, null);
		    mViewHolder.head = (ImageView) convertView.findViewById(R.id.sns_head);
			mViewHolder.displayName = (TextView) convertView.findViewById(R.id.sns_displayname);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.sns_time);
			mViewHolder.message = (TextView) convertView.findViewById(R.id.sns_msg);
			mViewHolder.imageGridView = (GridView) convertView.findViewById(R.id.sns_photo_gridView);
		    convertView.setTag(mViewHolder);
		} else {
	        mViewHolder = (ViewHolder) convertView.getTag();
		}
		// position is always below getCount, so the list is non-null and the index is in range
		// here.
		final CommentBean comBean = commentList.get(position);
		if(comBean.getUser() != null) {
			mViewHolder.displayName.setText(comBean.getUser().getNickname());
		} else {
			// Cleared explicitly so a recycled row does not keep the previous comment's nickname.
			mViewHolder.displayName.setText("");
		}
		// The create time is turned into a string and formatted relative to now, with the two
		// labels used for today and yesterday.
		mViewHolder.time.setText(DateUtil.getComparedTimeByTime(String.valueOf(comBean.getCreateTm()),"今天","昨天"));
		// Starts empty so that a comment without a user gets the default avatar below.
		String imgId = "";
		if(comBean.getUser() != null) {
			imgId = comBean.getUser().getImgId();
		}
		if(!TextUtils.isEmpty(imgId)) {
			// Loads a thumbnail keyed by the author's user id, showing the default avatar as
			// placeholder and fallback, fetched by appending the image id to the file download
			// address.
			mPhotoLoader.loadPhoto(mViewHolder.head,new PhotoLoader.PhotoInfo(PhotoLoader.FaceType.THUMBNAIL, comBean.getUserId(), PhotoLoader.FaceSource.Stranger, R.drawable.icon_default_avatar,
									"http://files.example:8080/italk-ofs/downloadfile?fileId=" + imgId,
									FACE_WIDTH, FACE_HEIGHT, comBean.getUserId()));
		} else {
			mViewHolder.head.setImageResource(R.drawable.icon_default_avatar);
		}

        //点击头像：
		mViewHolder.head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing when the author id is missing or is the signed-in user.
				if(comBean.getUserId() == null || comBean.getUserId().equals(BaseApplication.getCurrentUserId())) {
					return;
				}
				Intent friendProfileIntent = new Intent("cn.sydatro.tortoise.FRIENDPROFILE");
				friendProfileIntent.putExtra("friendUserId", comBean.getUserId());
				mActivity.startActivity(friendProfileIntent);
			}
		   
		});
		
		String blogContent = comBean.getText();
		// Visibility is set in both branches because a reused row may have been hidden or shown by
		// an earlier comment.
		if (TextUtils.isEmpty(blogContent)) {
		    mViewHolder.message.setVisibility(View.GONE);
		} else {
	        mViewHolder.message.setVisibility(View.VISIBLE);
            mViewHolder.message.setText(blogContent.trim());
		}
		
        //照片
        String sourceId = comBean.getSourceId();
        String[] sourceIds = null;
        if (!TextUtils.isEmpty(sourceId)) {
            // Photo ids are comma separated, so "a,b,c" gives three cells. An empty string means
            // no photos, so the grid is hidden.
            sourceIds = sourceId.split("\\,");
        }
        // The length check also matters for input made only of commas, such as ",", which splits
        // to zero elements and so hides the grid.
        if (sourceIds != null && sourceIds.length > 0) {
            // With fewer than five photos the grid is narrowed to screen width minus 110dp, 3dp
            // and both 12dp margins; at 1080 px wide and density 3 that is 1080 - 330 - 9 - 72 =
            // 669 px. Five or more fill the parent width.
            if (sourceIds.length < 5) {
                //gridview宽度一定要小于屏幕宽度
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        screenWidth - imageViewItemSize - offset - gridViewMargin * 2,  
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(gridViewMargin, DensityUtil.dip2px(mActivity, 10), gridViewMargin, 0);
                mViewHolder.imageGridView.setLayoutParams(layoutParams);
                mViewHolder.imageGridView.setVisibility(View.VISIBLE);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,  
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(gridViewMargin, DensityUtil.dip2px(mActivity, 10), gridViewMargin, 0);
                mViewHolder.imageGridView.setLayoutParams(layoutParams);
                mViewHolder.imageGridView.setVisibility(View.VISIBLE);
            }
            // Each bind builds a fresh grid adapter over this comment's ids.
            GridViewAdapter adapter = new GridViewAdapter(sourceIds);
            mViewHolder.imageGridView.setAdapter(adapter);
        } else {
            mViewHolder.imageGridView.setVisibility(View.GONE);
        }

		return convertView;
	}
	
    /**
     * getView fills only head, displayName, time, message and imageGridView.
     */
    private static class ViewHolder {
        private ImageView imageViewLine1,imageViewLine2;
        private ImageView head,icon,photo,comment,like,share,divider;
        private TextView displayName,screenNewName,screenName;
        private TextView time;
        private TextView message;
        private TextView retweet,commentCount,likeCount,forwarding,quoteRetweet,reply;
        private GridView imageGridView;
    }
    
    /**
     * Shows one grid cell per photo id, in the order the ids appear in the comment.
     */
    private class GridViewAdapter extends BaseAdapter {
        
        private String[] datas;
        
        public GridViewAdapter(String[] datas) {
            this.datas = datas;
        }

        public int getCount() {
            // datas comes only from a split that yielded at least one element, so it is never null
            // here.
            return datas.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            ImageView imageView = null;
            // Both branches look up the same image view; only a new cell needs inflating.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);;
                view = inflater.inflate(R.layout.blog_list_photo_grid_item, null);
            
                imageView = (ImageView) view.findViewById(R.id.photo_iv);
            } else {
                imageView = (ImageView) view.findViewById(R.id.photo_iv);
            }
            
    
            // Empty ids load nothing and leave the cell empty.
            if (!TextUtils.isEmpty(datas[position])) {
                imageLoader.display(imageView, "http://files.example:8080/italk-ofs/downloadfile?fileId=" + datas[position]);
            } else {
                // Clearing the drawable stops a recycled cell from showing an earlier photo.
                imageView.setImageDrawable(null);
            }
            return view;
        }
        
    }
}
