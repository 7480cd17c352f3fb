/*
 * Binds a list of TopicBean objects to list rows. Each row shows an avatar, nickname, title,
 * relative time, text, comment and like counts, and an image grid built from the topic's sourceId.
 * The adapter owns mTopicList. initTopicList replaces it, addTopicList extends it, and both notify
 * the list. getTopicList returns the same list object, which DiscussActivity reads for its paging
 * cursor and database offset. The inner GridViewAdapter draws one cell per image id through the
 * shared PhotoLoader and opens AlbumActivity when a cell is tapped.
 */
package cn.sydatro.tortoise.ui.homepage.discuss;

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
import cn.sydatro.tortoise.common.model.TopicBean;
import cn.sydatro.tortoise.common.model.UserBean;
import cn.sydatro.tortoise.logic.homepage.IDiscussLogic;
import cn.sydatro.tortoise.ui.basic.AlbumActivity;
import cn.sydatro.tortoise.utils.DateUtil;
import cn.sydatro.tortoise.utils.DensityUtil;
import cn.sydatro.tortoise.utils.ImageLoader;
import cn.sydatro.tortoise.utils.ImageUtil;
import cn.sydatro.tortoise.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class DiscussListAdapter extends BaseAdapter {

	private static final String TAG = "DiscussListAdapter";

	private List<TopicBean> mTopicList = new ArrayList<TopicBean>();
	/**
	 * Holds the holder of the row currently being bound; every getView call reassigns it.
	 */
	private ViewHolder mViewHolder;
	private Activity mActivity;
    private IDiscussLogic mDiscussLogic;
	/**
	 * The pixel sizes below are computed once in the constructor from the screen width and dp
	 * values, and getView uses them to size the image grid.
	 */
	private int screenWidth;
	private final int imageViewItemSize;
	private final int offset;
	private int gridViewMargin;

    private static class ViewHolder {
		private ImageView imageViewLine1, imageViewLine2;
		private TextView quoteRetweet;
		private TextView reply, retweet;
		private ImageView share;
		private TextView screenName, screenNewName;

        private ImageView head;
        private ImageView photo;

        private ImageView comment;
		private TextView commentCount;
		private LinearLayout commentLay;
		private TextView displayName;
		private ImageView divider;
		private TextView forwarding;
		private ImageView icon;
		private LinearLayout likeLay;
		private TextView message;
		private TextView title;
		private ImageView like;
		private TextView likeCount;
		private TextView time;
		private GridView imageGridView;
	}
    /**
     * Avatar size in pixels requested from PhotoLoader.
     */
    private static final int FACE_WIDTH = 114;
    private static final int FACE_HEIGHT = 114;
    /**
     * Shared by the row avatars and every grid cell.
     */
    public PhotoLoader mPhotoLoader;
    private ImageLoader imageLoader;

    public DiscussListAdapter(Activity activity, IDiscussLogic discussLogic) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		imageViewItemSize = DensityUtil.dip2px(activity, 110);
		offset = DensityUtil.dip2px(activity, 3);
		gridViewMargin = DensityUtil.dip2px(activity, 12);

        mPhotoLoader = new PhotoLoader(activity, null);
        imageLoader = new ImageLoader(activity);
		mActivity = activity;

        mDiscussLogic = discussLogic;
	}

	@Override
	public int getCount() {
		// mTopicList starts as an empty ArrayList, so the count is simply the list size.
		return mTopicList == null ? 0 : mTopicList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTopicList == null ? null : mTopicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports item id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A row view is inflated only when none is recycled. Otherwise the holder stored in the
		// view's tag is reused, which avoids repeated findViewById calls.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.disscuss_list_item, null);
            mViewHolder.head = (ImageView) convertView.findViewById(R.id.sns_head);
			mViewHolder.displayName = (TextView) convertView.findViewById(R.id.sns_displayname);
            mViewHolder.title = (TextView) convertView.findViewById(R.id.sns_msg_title);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.sns_time);
			mViewHolder.message = (TextView) convertView.findViewById(R.id.sns_msg);
			mViewHolder.comment = (ImageView) convertView.findViewById(R.id.sns_comment_iv);
			mViewHolder.commentCount = (TextView) convertView.findViewById(R.id.sns_comment_count_tv);
			mViewHolder.like = (ImageView) convertView.findViewById(R.id.sns_liked_iv);
			mViewHolder.likeCount = (TextView) convertView.findViewById(R.id.sns_liked_count_tv);
			mViewHolder.commentLay = (LinearLayout) convertView.findViewById(R.id.blog_comment_lay);
			mViewHolder.likeLay = (LinearLayout) convertView.findViewById(R.id.blog_like_lay);

			mViewHolder.imageGridView = (GridView) convertView.findViewById(R.id.sns_photo_gridView);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// The topic's own userId string is preferred, with the nested user's numeric id as a
		// fallback. Both stay null or empty when the topic has no user.
		TopicBean topicBean = mTopicList.get(position);
        UserBean userBean = topicBean.getUser();
        String userId = null;
        if(topicBean.getUserId() != null) {
            userId = topicBean.getUserId();
        } else if (userBean != null) {
			userId = String.valueOf(userBean.getUserId());
        }
        String nickName = "";
        String imgId = null;
        if(userBean != null) {
            nickName = userBean.getNickname();
            imgId = userBean.getImgId();
        }

        // The avatar is reset to the default first, because a recycled row still shows the
        // previous topic's picture. A new load starts only when imgId is non-empty.
        mViewHolder.head.setImageResource(R.drawable.icon_default_avatar);
        mViewHolder.displayName.setText(nickName);
		mViewHolder.title.setText(topicBean.getTitle());
		// createTm is passed as a string to DateUtil, along with the labels for "today" and
		// "yesterday".
		mViewHolder.time.setText(DateUtil.getComparedTimeByTime(String.valueOf(topicBean.getCreateTm()),"今天","昨天"));

        Logger.i(TAG, "loadphoto userId: " + userId + " imgId: " + imgId);
        if(!TextUtils.isEmpty(imgId)) {
            // The avatar download URL is formed by appending imgId, and userId serves as the
            // photo's key.
            mPhotoLoader.loadPhoto(mViewHolder.head, new PhotoLoader.PhotoInfo(PhotoLoader.FaceType.THUMBNAIL,
                    userId, PhotoLoader.FaceSource.Stranger, R.drawable.icon_default_avatar,
					"http://photos.example:8080/italk-ofs/downloadfile?fileId=" + imgId, FACE_WIDTH, FACE_HEIGHT, userId));
        }

		String blogContent = topicBean.getText();
		// Empty text hides the message view; otherwise the text is trimmed and shown.
		if(TextUtils.isEmpty(blogContent)) {
			mViewHolder.message.setVisibility(View.GONE);
		} else {
			mViewHolder.message.setVisibility(View.VISIBLE);
			mViewHolder.message.setText(blogContent.trim());
		}

		mViewHolder.commentCount.setText(String.valueOf(topicBean.getCommentCount()));
		mViewHolder.likeCount.setText(String.valueOf(topicBean.getLikeCount()));

        // A final copy is made so the click listener can capture the id.
        final String clickUserId = userId;
        mViewHolder.head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an avatar opens the profile only for another user. A null id or the
                // current user's own id does nothing.
                if(clickUserId != null && !clickUserId.equals(BaseApplication.getCurrentUserId())) {
                    Intent i =new Intent();
                    i.setAction("cn.sydatro.tortoise.FRIENDPROFILE");
                    i.putExtra("friendUserId",clickUserId);
                    mActivity.startActivity(i);
                }
            }
        });
		String sourceId = topicBean.getSourceId();
        String[] sourceIdArray = null;
        if(!TextUtils.isEmpty(sourceId)) {
            // sourceId holds comma-separated image ids. For example, "a,b,c" gives 3 cells. An
            // empty string means no images, so the grid is hidden.
            sourceIdArray = sourceId.split("\\,");
        }
        if (sourceIdArray != null && sourceIdArray.length > 0) {
            // For fewer than 5 images the grid is narrowed to screenWidth - imageViewItemSize -
            // offset - 2 * gridViewMargin. Example: a 1080 px screen at density 3 gives 1080 - 330
            // - 9 - 72 = 669 px. For 5 or more images the grid fills the width.
            if(sourceIdArray.length < 5) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth - imageViewItemSize - offset -(gridViewMargin * 2), LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(gridViewMargin, DensityUtil.dip2px(mActivity, 10), gridViewMargin, 0);
                mViewHolder.imageGridView.setLayoutParams(layoutParams);

                mViewHolder.imageGridView.setVisibility(View.VISIBLE);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(gridViewMargin, DensityUtil.dip2px(mActivity, 10), gridViewMargin, 0);
                mViewHolder.imageGridView.setLayoutParams(layoutParams);
                mViewHolder.imageGridView.setVisibility(View.VISIBLE);
            }

            // A new grid adapter is built on every bind, so a recycled row always shows the
            // current topic's images.
            GridViewAdapter gridViewAdapter = new GridViewAdapter(sourceIdArray);
            mViewHolder.imageGridView.setAdapter(gridViewAdapter);
        } else {
            // With no image ids the grid is hidden, so a recycled row does not show the previous
            // topic's images.
            mViewHolder.imageGridView.setVisibility(View.GONE);
        }

        return convertView;
	}

	/**
	 * Appends to the current list, used for load-more pages, and redraws the list.
	 */
	public void addTopicList(List<TopicBean> topicList) {
        mTopicList.addAll(topicList);
        notifyDataSetChanged();
	}

	/**
	 * Replaces the whole list, used for head refreshes and cached first pages.
	 */
	public void initTopicList(List<TopicBean> topicList) {
		mTopicList.clear();
        mTopicList.addAll(topicList);
        notifyDataSetChanged();
	}
    /**
     * Returns the adapter's own list, not a copy, so callers see its current contents.
     */
    public List<TopicBean> getTopicList() {
        return mTopicList;
    }

    /**
     * Draws one cell per image id in datas, in split order.
     */
    private class GridViewAdapter extends BaseAdapter {
        private String[] datas;

        public GridViewAdapter(String[] urls) {
            datas = urls;
        }

        @Override
        public int getCount() {
            return datas.length;
        }

        @Override
        public Object getItem(int position) {
            // Cells report no item; each image id is read directly from datas.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            GridViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(mActivity).inflate(R.layout.blog_list_photo_grid_item, null);
                holder = new GridViewHolder();
                holder.picImageView = (ImageView) view.findViewById(R.id.photo_iv);
                view.setTag(holder);
            } else {
                holder = (GridViewHolder) view.getTag();
            }
            // An empty entry, such as the middle of "a,,b", gets no image load and no click
            // listener.
            if(!TextUtils.isEmpty(datas[position])) {
                final String imgId = datas[position];


                // Loads the full-size image into a 110 dp square, with a placeholder drawable
                // shown until it arrives.
                mPhotoLoader.loadPhoto(holder.picImageView, new PhotoLoader.PhotoInfo(PhotoLoader.FaceType.ORIGINAL,
                        imgId, PhotoLoader.FaceSource.Blog, R.drawable.icon_me_mypets,
						"http://photos.example:8080/italk-ofs/downloadfile?fileId=" + imgId, ImageUtil.dip2px(110.0F), ImageUtil.dip2px(110.0F), imgId));

                holder.picImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The album opens with only the tapped image, at index 0.
                        List<String> picList = new ArrayList<String>();
                        picList.add(imgId);
                        AlbumActivity.ImageData imageData = new AlbumActivity.ImageData(0, picList);
                        Intent i = new Intent(mActivity, AlbumActivity.class);
                        i.putExtra("image_list", imageData);
                        mActivity.startActivity(i);
                    }
                });
            }
            return view;
        }
    }

    private static class GridViewHolder {
        private ImageView picImageView;
    }
}
