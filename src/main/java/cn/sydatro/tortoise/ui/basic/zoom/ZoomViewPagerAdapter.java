/*
 * Pager adapter that shows one image page per ZoomImageInfo. putDataCollection sets the list and
 * sizes the holder cache to match, so it must run before pages are created. instantiateItem reuses
 * a cached holder or inflates a new one, starts the photo load and adds the page's root layout.
 * destroyItem removes that layout and clears the cache slot. Holders can be looked up by position,
 * by info reference or by source address.
 */
package cn.sydatro.tortoise.ui.basic.zoom;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.PhotoLoader;
import cn.sydatro.tortoise.utils.log.Logger;

import java.util.List;

public class ZoomViewPagerAdapter extends PagerAdapter {

	private static final String TAG = "ZoomViewPagerAdapter";

	private static final int FACE_WIDTH = 800;
	private static final int FACE_HEIGHT = 800;

	private PhotoLoader mPhotoLoader;

	public static class ZoomViewHolder {
		public ImageView pageView;

		public RelativeLayout layout;

		public RelativeLayout proBarLayout;
		public ProgressBar proBar;
		public TextView proBarText;

		public LinearLayout downloadManual;

	}

	private Context context;
	private List<ZoomImageInfo> listData;
	private View.OnClickListener imageClickListener;
	private ZoomImageView.OnSimpleListener onClickListener;

	/**
	 * Holder cache indexed by page position; its length is fixed when the list is put.
	 */
	private ZoomViewHolder[] views;

	public ZoomViewPagerAdapter(Context context,
			ZoomImageView.OnSimpleListener onClickListener,
			View.OnClickListener downLoadClickListener) {
		this.context = context;
		this.onClickListener = onClickListener;
		this.imageClickListener = downLoadClickListener;
		mPhotoLoader = new PhotoLoader(context, null);
	}

	public ZoomViewHolder[] getViews() {
		return views;
	}

	public void putDataCollection(List<ZoomImageInfo> imageInfos) {
		listData = imageInfos;
		// Replacing the list drops all cached holders.
		views = new ZoomViewHolder[getCount()];
	}

	public List<ZoomImageInfo> getDataCollection() {
		return listData;
	}

	public void removeAllDataCollection() {

		// Clears the caller's list in place and drops the cache, so getCount reports 0 until a new
		// list is put.
		if (listData != null) {
			listData.clear();
		}
		if (views != null) {
			views = null;
		}
	}

	@Override
	public int getCount() {
		return (listData != null) ? listData.size() : 0;
	}

	public ZoomViewHolder getZoomViewHolder(int position) {
		return (views != null && position >= 0 && position < getCount()) ? views[position]
				: null;
	}

	public ZoomViewHolder getZoomViewHolder(ZoomImageInfo info) {
		if (listData != null) {

			for (int index = 0; index < getCount(); index++) {
				// Compares by reference, so an equal but distinct ZoomImageInfo is not found.
				if (listData.get(index) == info) {
					return getZoomViewHolder(index);
				}
			}
		}

		return null;
	}

	public Pair<ZoomImageInfo, ZoomViewHolder> getZoomViewHolder(String url) {
		if (listData != null && !TextUtils.isEmpty(url)) {
			for (int i = 0; i < getCount(); i++) {
				ZoomImageInfo goodsImageInfo = listData.get(i);
				// Matches the full address from getSourceInfo; the first match wins.
				if (goodsImageInfo.getSourceInfo().equals(url)) {
					return new Pair<ZoomImageInfo, ZoomViewHolder>(
							listData.get(i), getZoomViewHolder(i));
				}
			}
		}

		return null;
	}

	private void removeDestoryView(int position) {
		if (views != null && position >= 0 && position < getCount()) {
			views[position] = null;
		}
	}

	public ZoomImageInfo getImageInfo(int position) {
		return (listData != null && position >= 0 && position < getCount()) ? listData
				.get(position) : null;
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		ZoomImageInfo imageInfo = getImageInfo(position);
		ZoomViewHolder holder = getZoomViewHolder(position);

		// A cached holder skips inflation, but the image is still loaded again below.
		if (holder == null) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.activity_chat_image_view, null);
			holder = new ZoomViewHolder();
			holder.pageView = (ImageView) view.findViewById(R.id.iv_big_image);

			holder.proBarLayout = (RelativeLayout) view
					.findViewById(R.id.chat_pro_layout);
			holder.proBarText = (TextView) view.findViewById(R.id.chat_pro_txt);
			holder.layout = (RelativeLayout) view
					.findViewById(R.id.chat_image_layout);
			holder.downloadManual = (LinearLayout) view
					.findViewById(R.id.download_view);
			// Storing the holder needs views allocated by putDataCollection, with the position
			// inside its length.
			views[position] = holder;
		}
		loadImage(holder, imageInfo);
		// Taps anywhere on the page go to the listener passed as downLoadClickListener.
		holder.layout.setOnClickListener(imageClickListener);

		Logger.i(TAG, "add view : " + holder.layout + " position : " + position);
		// The same layout is both the added child and the returned key, which isViewFromObject
		// compares by reference.
		container.addView(holder.layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		return holder.layout;
	}

	public void loadImage(ZoomViewHolder holder, ZoomImageInfo info) {
		// Built the same way as ZoomImageInfo.getSourceInfo.
		String photoUrl = "http://files.example:8080/italk-ofs/downloadfile?fileId="
				+ info.getmImgId();

		// Loads into pageView using the image id and address, requested at FACE_WIDTH by
		// FACE_HEIGHT.
		mPhotoLoader.loadPhoto(holder.pageView, new PhotoLoader.PhotoInfo(
				PhotoLoader.FaceType.ORIGINAL, info.getmImgId(),
				PhotoLoader.FaceSource.Blog, R.color.transparent, photoUrl,
				FACE_WIDTH, FACE_HEIGHT, info.getmImgId()));

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Clearing the slot makes the next instantiateItem for this position inflate a new page.
		removeDestoryView(position);
		Logger.i(TAG, "remove view : " + object + " position : " + position);
		container.removeView((View) object);
	}

	/**
	 * Same as removeAllDataCollection.
	 */
	public void clear() {
		removeAllDataCollection();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
