/*
 * Shows a scrollable feed of blog posts, one row per post with the author's avatar and name, a
 * relative post time, the text, comment and like counts, and an optional grid of attached photos.
 * Callers fill the list through initBlogList or addBlogList, which notify the list view so that
 * getView rebinds the visible rows. Each row reuses its inflated views through a ViewHolder stored
 * as the view's tag. The photo grid is backed by a small inner adapter built fresh for each row
 * from the post's comma-separated photo ids. Both adapters load images through the shared
 * PhotoLoader and open other screens through the host activity.
 */
package cn.sydatro.tortoise.ui.homepage.blog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.PhotoLoader;
import cn.sydatro.tortoise.common.PhotoLoader.FaceSource;
import cn.sydatro.tortoise.common.PhotoLoader.FaceType;
import cn.sydatro.tortoise.common.PhotoLoader.PhotoInfo;
import cn.sydatro.tortoise.common.model.BlogBean;
import cn.sydatro.tortoise.common.model.UserBean;
import cn.sydatro.tortoise.logic.homepage.IBlogLogic;
import cn.sydatro.tortoise.ui.basic.AlbumActivity;
import cn.sydatro.tortoise.ui.basic.AlbumActivity.ImageData;
import cn.sydatro.tortoise.utils.DateUtil;
import cn.sydatro.tortoise.utils.DensityUtil;
import cn.sydatro.tortoise.utils.ImageLoader;
import cn.sydatro.tortoise.utils.ImageUtil;
import cn.sydatro.tortoise.utils.StringUtil;
import cn.sydatro.tortoise.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds posts in the order they were added; the position passed to getView indexes straight into
 * mBlogList.
 */
public class BlogFeedListAdapter extends BaseAdapter {

	private final static String TAG = "BlogFeedListAdapter";

	/**
	 * Shared across calls and reassigned on every getView, so it only refers to the row currently
	 * being bound; click listeners capture final locals rather than reading this field.
	 */
	private ViewHolder mViewHolder;
	private Activity mActivity;
	private List<BlogBean> mBlogList = new ArrayList<BlogBean>();
	public PhotoLoader mPhotoLoader;
	private IBlogLogic mBlogLogic;

	/**
	 * All four sizes are in pixels and are measured once in the constructor, so rows laid out
	 * after a screen-size change still use the old width.
	 */
	private int screenWidth;// 屏幕宽度
	private final int imageViewItemSize;// 九宫格图片大小
	private final int offset;// 九宫格图片间的距离
	private int gridViewMargin;// grid_view距离屏幕边缘的margin

	private static final int FACE_WIDTH = 114;
	private static final int FACE_HEIGHT = 114;

	private ImageLoader imageLoader;

	/**
	 * Derives the grid sizes from the activity's display metrics; the activity is also kept for
	 * inflating rows, loading photos and starting screens on clicks.
	 */
	public BlogFeedListAdapter(Activity activity,
			IBlogLogic blogLogic) {
		// 获取屏幕宽度
		WindowManager wm = activity.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// 获取图片大小
		imageViewItemSize = DensityUtil.dip2px(activity, 110);
		offset = DensityUtil.dip2px(activity, 3);// 九宫格图片间的距离

		gridViewMargin = DensityUtil.dip2px(activity, 12);

		mPhotoLoader = new PhotoLoader(activity, null);
		imageLoader = new ImageLoader(activity);
		mActivity = activity;
		mBlogLogic = blogLogic;
	}

	@Override
	public int getCount() {
		return mBlogList.size();
	}

	@Override
	public Object getItem(int position) {
		return mBlogList.get(position);
	}

	/**
	 * Every row reports id 0, so item ids cannot tell posts apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Builds the row on first use and later rebinds a recycled one, so every view whose state
	 * depends on the post is set in both branches of each condition.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mViewHolder = new ViewHolder();

			convertView = inflater
					.inflate(R.layout.blog_feed_list_item, null);

			mViewHolder.head = (ImageView) convertView
					.findViewById(R.id.sns_head);
			mViewHolder.displayName = (TextView) convertView
					.findViewById(R.id.sns_displayname);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.sns_time);
			mViewHolder.message = (TextView) convertView
					.findViewById(R.id.sns_msg);
			mViewHolder.comment = (ImageView) convertView.findViewById(R.id.sns_comment_iv);
			mViewHolder.commentCount = (TextView) convertView
					.findViewById(R.id.sns_comment_count_tv);
			mViewHolder.commentLay = (LinearLayout) convertView
					.findViewById(R.id.blog_comment_lay);
			mViewHolder.likeLay = (LinearLayout) convertView
					.findViewById(R.id.blog_like_lay);
			mViewHolder.like = (ImageView) convertView.findViewById(R.id.sns_liked_iv);
			mViewHolder.likeCount = (TextView) convertView
					.findViewById(R.id.sns_liked_count_tv);

			mViewHolder.imageGridView = (GridView) convertView
					.findViewById(R.id.sns_photo_gridView);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		final BlogBean blogBean = mBlogList.get(position);
		UserBean userBean = blogBean.getUser();
		final String userId = blogBean.getUserId();
		String displayName = "";
		String imgId = null;
		if(userBean != null) {
			displayName = userBean.getNickname();
			imgId = userBean.getImgId(); 
		}

		// Resetting the avatar first keeps a recycled row from showing the previous author's face
		// when this post's author has no image id.
		mViewHolder.head.setImageResource(R.drawable.icon_default_avatar);
		mViewHolder.displayName.setText(displayName);
		mViewHolder.time.setText(DateUtil.getComparedTimeByTime(
				String.valueOf(blogBean.getCreateTm()), "今天", "昨天"));

		Logger.i(TAG, "loadphoto userId: " + userId + " imgId: " + imgId);

		// With a missing user or empty imgId no load is started and the default avatar set above
		// stays.
		if (!StringUtil.isNullOrEmpty(imgId)) {
			mPhotoLoader.loadPhoto(
					mViewHolder.head,
					new PhotoInfo(FaceType.THUMBNAIL,
							userId, FaceSource.Stranger,
							R.drawable.icon_default_avatar,
							"http://files.example:8080/italk-ofs/downloadfile?fileId="
									+ imgId, FACE_WIDTH, FACE_HEIGHT,
							userId));
		}

		// set the blog text
		String blogContent = blogBean.getText();
		if (TextUtils.isEmpty(blogContent)) {
			mViewHolder.message.setVisibility(View.GONE);
		} else {
			mViewHolder.message.setVisibility(View.VISIBLE);
			mViewHolder.message.setText(blogContent.trim());
		}

		mViewHolder.commentCount.setText(String.valueOf(blogBean.getCommentCount()));
		mViewHolder.likeCount.setText(String.valueOf(blogBean.getLikeCount()));

		mViewHolder.head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping your own avatar, or one with no user id, does nothing; any other user id
				// is sent to the profile screen through an implicit intent action.
				if(userId != null && !userId.equals(BaseApplication.getCurrentUserId())) {
					Intent i = new Intent();
					i.setAction("cn.sydatro.tortoise.FRIENDPROFILE");
					i.putExtra("friendUserId", userId);
					mActivity.startActivity(i);
				}
			}
		});

		// set the photo
		String sourceId = blogBean.getSourceId(); //imgId list.
		String[] photoIds = null;
		if(!TextUtils.isEmpty(sourceId)) {
			// split takes the regex "\\,", which matches a literal comma; trailing empty entries
			// are dropped. An empty sourceId means no photos, so the grid is hidden.
			photoIds = sourceId.split("\\,");
		}
		if (photoIds != null && photoIds.length > 0) {
			// With fewer than five photos the grid is narrowed by one image width, one gap and
			// both margins. For example, on a 1080 px wide screen at 3x density that is 1080 - 330
			// - 9 - 2 × 36 = 669 px, exactly two 330 px images plus one 9 px gap.
			if (photoIds.length < 5) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						screenWidth - imageViewItemSize - offset
								- gridViewMargin * 2,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(gridViewMargin,
						DensityUtil.dip2px(mActivity, 10), gridViewMargin, 0);
				mViewHolder.imageGridView.setLayoutParams(layoutParams);
				mViewHolder.imageGridView.setVisibility(View.VISIBLE);
			} else {
				// Five or more photos let the grid span the full row width between the two
				// margins.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(gridViewMargin,
						DensityUtil.dip2px(mActivity, 10), gridViewMargin, 0);
				mViewHolder.imageGridView.setLayoutParams(layoutParams);
				mViewHolder.imageGridView.setVisibility(View.VISIBLE);
			}
			// A new inner adapter is set on every bind, so a recycled row never keeps the previous
			// post's photo ids.
			mViewHolder.imageGridView.setAdapter(new GridViewAdapter(photoIds));
		} else {
			mViewHolder.imageGridView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Appends a page of posts and refreshes the list; a null page changes nothing and does not
	 * notify.
	 */
	public void addBlogList(List<BlogBean> blogList)
	{
		if (blogList != null) {
			mBlogList.addAll(blogList);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Replaces all posts and always notifies, so passing null clears the feed.
	 */
	public void initBlogList(List<BlogBean> blogList) {
		mBlogList.clear();
		if (blogList != null) {
			mBlogList.addAll(blogList);
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the live backing list, not a copy; changes made through it are not shown until the
	 * adapter is notified.
	 */
	public List<BlogBean> getmBlogList() {
		return mBlogList;
	}

	/**
	 * Adapter for one post's photo grid; each cell is one photo id, and getItem returns null, so
	 * only getView and getCount carry data.
	 */
	private class GridViewAdapter extends BaseAdapter {
		public GridViewAdapter(String[] datas) {
			this.datas = datas;
		}

		private String[] datas;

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
			View view = convertView;
			GridViewHolder holder;
			if (convertView == null) {
				view = LayoutInflater.from(mActivity).inflate(
						R.layout.blog_list_photo_grid_item, null);
				holder = new GridViewHolder();

				holder.picImageView = (ImageView) view
						.findViewById(R.id.photo_iv);
				view.setTag(holder);
			} else {
				holder = (GridViewHolder) view.getTag();
			}

			// Empty ids, such as the middle entry in "a,,b", get no load and no click listener.
			if (!TextUtils.isEmpty(datas[position])) {
				final String imgId = datas[position];
				mPhotoLoader.loadPhoto(
						holder.picImageView,
						new PhotoInfo(
								FaceType.ORIGINAL,
								imgId, FaceSource.Blog,
								R.drawable.icon_me_mypets,
								"http://files.example:8080/italk-ofs/downloadfile?fileId="
										+ imgId,
								ImageUtil.dip2px(110.0F),
								ImageUtil.dip2px(110.0F),
								imgId));
				// Opening a photo passes only that single image to the album screen, with index 0
				// as the one shown first, so it cannot page to the post's other photos.
				holder.picImageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						List<String> picList = new ArrayList<String>();
						picList.add(imgId);
						ImageData imageData = new ImageData(0, picList);//默认显示第一张
						Intent i = new Intent(mActivity, AlbumActivity.class);
						i.putExtra("image_list", imageData);
						mActivity.startActivity(i);	
					}
				});
			}
			return view;
		}
	}

	/**
	 * Only the head, name, time, message, comment, like and grid fields are looked up and used by
	 * getView; the other fields are never assigned in this adapter.
	 */
	private static class ViewHolder {
		private ImageView head;
		private ImageView divider;
		private ImageView icon;

		private ImageView photo;
		private ImageView share;

		private TextView displayName;
		private TextView message;
		private TextView time;
		private TextView screenName;

		private TextView retweet;
		private TextView quoteRetweet;
		private TextView reply;

		private ImageView imageViewLine1;
		private ImageView imageViewLine2;
		private TextView forwarding;

		private TextView screenNewName;

		private ImageView comment;
		private TextView commentCount;
		private LinearLayout commentLay;
		private LinearLayout likeLay;
		private ImageView like;
		private TextView likeCount;

		private GridView imageGridView;
	}

	private static class GridViewHolder {
		private ImageView picImageView;
	}

}
