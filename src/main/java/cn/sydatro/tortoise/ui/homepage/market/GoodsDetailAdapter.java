/*
 * Lists the comments under the goods header, one row each, with name, relative time, avatar, text
 * and an optional image grid. The activity hands in a whole list through addData, which replaces
 * the current one and redraws. getView reuses rows through a ViewHolder stored in the view's tag
 * and rebinds every field, so a recycled row keeps nothing from its last comment. Grid sizing
 * matches the activity's header, and an inner adapter loads each comma-separated image id through
 * ImageLoader. getItem and getItemId return null and 0, so rows cannot be looked up by position.
 */
package cn.sydatro.tortoise.ui.homepage.market;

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

/**
 * 商品详情页Adapter<br>
 */
public class GoodsDetailAdapter extends BaseAdapter {

	private GoodsDetailActivity mActivity;
	/**
	 * Holds the holder of the row currently being bound; getView reassigns it on every call.
	 */
	private ViewHolder mViewHolder;
	private List<CommentBean> commentList = new ArrayList<CommentBean>();
	private ImageLoader imageLoader;
	public PhotoLoader mPhotoLoader;

	private static final String TAG = "GoodsDetailAdapter";
	private static final int FACE_WIDTH = 114;
	private static final int FACE_HEIGHT = 114;
	private int screenWidth;
	private final int imageViewItemSize;
	private final int offset;
	private int gridViewMargin;

	/**
	 * Converts the dp sizes to pixels once, with the same values the activity uses for its header
	 * grid.
	 */
	public GoodsDetailAdapter(GoodsDetailActivity activity) {
		// 获取屏幕尺寸等
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		imageViewItemSize = DensityUtil.dip2px(activity, 110);
		offset = DensityUtil.dip2px(activity, 3);
		gridViewMargin = DensityUtil.dip2px(activity, 12);
		mActivity = activity;
		mPhotoLoader = new PhotoLoader(activity, null);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		// addData can store a null list, and that case counts as zero rows.
		return commentList == null ? 0 : commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Keeps the caller's list by reference, not a copy, then redraws.
	 */
	public void addData(List<CommentBean> commentList) {
		this.commentList = commentList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated and its views are looked up once. A recycled row gets them back
		// from its tag.
		if (convertView == null) {
			LayoutInflater inflate = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			mViewHolder = new ViewHolder();
			convertView = inflate.inflate(R.layout.comment_list_item, null);

			mViewHolder.head = (ImageView) convertView
					.findViewById(R.id.sns_head);
			mViewHolder.displayName = (TextView) convertView
					.findViewById(R.id.sns_displayname);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.sns_time);
			mViewHolder.message = (TextView) convertView.findViewById(R.id.sns_msg);
			mViewHolder.imageGridView = (GridView) convertView
					.findViewById(R.id.sns_photo_gridView);
			convertView.setTag(mViewHolder);

		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		final CommentBean comBean = commentList.get(position);
		// A comment with no user shows no name, not the one bound to this recycled view before.
		if (comBean.getUser() != null) {
			mViewHolder.displayName.setText(comBean.getUser().getNickname());
		} else {
			mViewHolder.displayName.setText("");
		}
		// The creation time is turned into a string and formatted as a relative time, with the
		// given labels for today and yesterday.
		mViewHolder.time.setText(DateUtil.getComparedTimeByTime(String.valueOf(comBean.getCreateTm()), "今天", "昨天"));
		String imgId = "";
		if (comBean.getUser() != null) {
			imgId = comBean.getUser().getImgId();
		}

		// With no image id the default avatar is shown, so a recycled view does not keep a
		// previous row's image.
		if (!TextUtils.isEmpty(imgId)) {
			String imgUrl = "http://files.example:8080/italk-ofs/downloadfile?fileId="
					+ imgId;

			PhotoLoader.PhotoInfo info = new PhotoLoader.PhotoInfo(
					PhotoLoader.FaceType.THUMBNAIL, comBean.getUserId(),
					PhotoLoader.FaceSource.Stranger,
					R.drawable.icon_default_avatar, imgUrl, FACE_WIDTH,
					FACE_HEIGHT, comBean.getUserId());
			mPhotoLoader.loadPhoto(mViewHolder.head, info);
		} else {
			mViewHolder.head.setImageResource(R.drawable.icon_default_avatar);
		}

		// A new listener is set on every bind and captures this row's comment, so a recycled view
		// opens the right profile. The comment author's own avatar, or one with no user id, does
		// nothing.
		mViewHolder.head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (comBean.getUserId() != null
						&& !comBean.getUserId().equals(BaseApplication.getCurrentUserId())) {
					Intent friendProfileIntent = new Intent(
							"cn.sydatro.tortoise.FRIENDPROFILE");
					friendProfileIntent.putExtra("friendUserId", comBean.getUserId());
					mActivity.startActivity(friendProfileIntent);
				}
				
			}
		});

		// An empty text hides the message view, and any other text is trimmed and shown.
		// Visibility is set both ways because rows are recycled.
		String blogContent = comBean.getText();
		if (TextUtils.isEmpty(blogContent)) {
			mViewHolder.message.setVisibility(View.GONE);
		} else {
			mViewHolder.message.setVisibility(View.VISIBLE);
			mViewHolder.message.setText(blogContent.trim());
		}

		String sourceId = comBean.getSourceId();
		String[] sourceIds = null;
		if (!TextUtils.isEmpty(sourceId)) {
			sourceIds = sourceId.split("\\,");
		}
		// Same sizing as the activity's header: fewer than 5 ids narrows the grid, and 5 or more
		// fills the width, for example 6 ids.
		if (sourceIds != null && sourceIds.length > 0) {
			LinearLayout.LayoutParams layoutParams = null;
			if (sourceIds.length < 5) {
				layoutParams = new LinearLayout.LayoutParams(screenWidth
						- imageViewItemSize - offset - gridViewMargin * 2,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(gridViewMargin,
						DensityUtil.dip2px(mActivity, 10), gridViewMargin, 0);
				mViewHolder.imageGridView.setLayoutParams(layoutParams);
				mViewHolder.imageGridView.setVisibility(View.VISIBLE);
			} else {
				layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(gridViewMargin,
						DensityUtil.dip2px(mActivity, 10), gridViewMargin, 0);
				mViewHolder.imageGridView.setLayoutParams(layoutParams);
				mViewHolder.imageGridView.setVisibility(View.VISIBLE);
			}
			// A new GridViewAdapter is built on every bind from this row's ids.
			mViewHolder.imageGridView.setAdapter(new GridViewAdapter(sourceIds));

		} else {
			mViewHolder.imageGridView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * getView sets only head, displayName, time, message and imageGridView.
	 */
	private static class ViewHolder {
		private ImageView head;
		private TextView displayName;
		private TextView screenName;
		private TextView screenNewName;
		private TextView time;
		private ImageView icon;
		private TextView message;
		private TextView likeCount;
		private ImageView photo;
		private GridView imageGridView;
		private TextView retweet;
		private ImageView divider;
		private ImageView imageViewLine1;
		private ImageView imageViewLine2;
		private TextView reply;
		private TextView commentCount;
		private ImageView comment;
		private TextView forwarding;
		private TextView quoteRetweet;
		private ImageView like;
		private ImageView share;
	}

	/**
	 * One cell per id, including blank ids between commas. It is only built from a non-empty
	 * split, so datas is never null.
	 */
	private class GridViewAdapter extends BaseAdapter {
		private String[] datas;

		public GridViewAdapter(String[] datas) {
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
			ImageView imageView = null;

			// There is no holder, so both branches look up the photo view again.
			if (convertView == null) {
				LayoutInflater inflate = (LayoutInflater) mActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflate.inflate(
						R.layout.blog_list_photo_grid_item, null);
				imageView = (ImageView) convertView
						.findViewById(R.id.photo_iv);
			} else {
				imageView = (ImageView) convertView
						.findViewById(R.id.photo_iv);
			}
			// Blank ids, for example from ",," in sourceId, keep an empty cell and load no image.
			if (!TextUtils.isEmpty(datas[position])) {
				// The cell's image is loaded by ImageLoader from the download URL with this id
				// appended.
				imageLoader
						.display(
								imageView,
								"http://files.example:8080/italk-ofs/downloadfile?fileId="
										+ datas[position]);
			} else {
				imageView.setImageDrawable(null);
			}
			return convertView;
		}

	}

}
