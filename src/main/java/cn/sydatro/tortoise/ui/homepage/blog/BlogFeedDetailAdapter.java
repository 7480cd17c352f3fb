/*
 * Shows a list of comments as rows with an avatar, a name, a relative time, text and an optional
 * grid of photos. The constructor turns fixed dp sizes into pixels once, and getView uses them to
 * size each row's photo grid. addData swaps in a new comment list and redraws. getView reuses
 * inflated rows through a ViewHolder kept in the row's tag, and fills each row's grid through the
 * inner GridViewAdapter, which loads one image per comma-separated id.
 */
package cn.sydatro.tortoise.ui.homepage.blog;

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
import cn.sydatro.tortoise.common.model.BlogBean;
import cn.sydatro.tortoise.common.model.CommentBean;
import cn.sydatro.tortoise.utils.DateUtil;
import cn.sydatro.tortoise.utils.DensityUtil;
import cn.sydatro.tortoise.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BlogFeedDetailAdapter extends BaseAdapter {

    private static final String TAG = "PetDetailAdapter";

    /**
     * Loads the avatar thumbnails in getView; one instance serves every row.
     */
    public PhotoLoader mPhotoLoader;

    /**
     * Holds the views of the row being bound; getView sets it before use each time, so no value
     * carries over between calls.
     */
    private ViewHolder mViewHolder;

    private List<BlogBean> mBlogList = new ArrayList<BlogBean>();

    private List<CommentBean> commentList = new ArrayList<CommentBean>();

    private BlogFeedDetailActivity mActivity;

    private int gridViewMargin;

    private static final int FACE_HEIGHT = 114;
    private static final int FACE_WIDTH = 114;

    /**
     * Screen width in pixels, read once in the constructor; a rotation after construction is not
     * picked up.
     */
    private int screenWidth;
    private final int imageViewItemSize;
    private final int offset;

    private ImageLoader imageLoader;

    /**
     * Reads the default display's width in pixels and converts the 110, 3 and 12 dp constants with
     * DensityUtil; the activity is kept for inflating rows and starting the profile screen.
     */
    public BlogFeedDetailAdapter(BlogFeedDetailActivity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        imageViewItemSize = DensityUtil.dip2px(activity, 110);
        offset = DensityUtil.dip2px(activity, 3);
        gridViewMargin = DensityUtil.dip2px(activity, 12);

        mActivity = activity;

        imageLoader = new ImageLoader(activity.getApplicationContext());
        mPhotoLoader = new PhotoLoader(activity, null);

    }

    @Override
    public int getCount() {
        // addData may store null, and then the list shows no rows.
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
     * Keeps the caller's list itself rather than a copy, so the caller's later changes show at the
     * next redraw.
     */
    public void addData(List<CommentBean> commentList) {
        this.commentList = commentList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated only when the list offers no recycled view, and its views are
        // looked up once and saved in the tag.
        if (convertView == null) {
            final LayoutInflater inflate = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mViewHolder = new ViewHolder();
            convertView = inflate.inflate(R.layout.comment_list_item, null);
            mViewHolder.head = (ImageView) convertView.findViewById(R.id.sns_head);
            mViewHolder.displayName = (TextView) convertView.findViewById(R.id.sns_displayname);
            mViewHolder.time = (TextView) convertView.findViewById(R.id.sns_time);
            mViewHolder.message = (TextView) convertView.findViewById(R.id.sns_msg);
            mViewHolder.imageGridView = (GridView) convertView.findViewById(R.id.sns_photo_gridView);
            convertView.setTag(mViewHolder);
        }
        else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        final CommentBean comBean = commentList.get(position);

        // A comment without a user gets an empty name, so a recycled row does not keep the
        // previous name.
        if (comBean.getUser() != null) {
        	mViewHolder.displayName.setText(comBean.getUser().getNickname());
        }
        else {
            mViewHolder.displayName.setText("");
        }
        // The creation time is turned into a string and passed with the labels used for same-day
        // and previous-day times.
        mViewHolder.time.setText(DateUtil.getComparedTimeByTime(String.valueOf(comBean.getCreateTm()), "今天", "昨天"));

        String imgId = "";
        
        if (comBean.getUser() != null) {
            imgId = comBean.getUser().getImgId();
        }

        // With no user or an empty image id the default avatar is shown, so a recycled row does
        // not keep the image it showed before.
        if (!TextUtils.isEmpty(imgId)) {
            mPhotoLoader.loadPhoto(mViewHolder.head,
                    new PhotoLoader.PhotoInfo(PhotoLoader.FaceType.THUMBNAIL, comBean.getUserId(),
                            PhotoLoader.FaceSource.Stranger, R.drawable.icon_default_avatar,
                            "http://files.example:8080/ofs/downloadfile?fileId=" + imgId, FACE_WIDTH, FACE_HEIGHT,
                            comBean.getUserId()));
        }
        else {
            mViewHolder.head.setImageResource(R.drawable.icon_default_avatar);
        }

        // The listener is set again on every bind so it refers to this row's comment. A null user
        // id or the current user's own id does nothing; any other id opens the profile screen
        // through an implicit action, with the id as an extra.
        mViewHolder.head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comBean.getUserId() != null
                        && !comBean.getUserId().equals(BaseApplication.getCurrentUserId())) {
                    Intent friendProfileIntent = new Intent("cn.sydatro.tortoise.FRIENDPROFILE");
                    friendProfileIntent.putExtra("friendUserId", comBean.getUserId());
                    mActivity.startActivity(friendProfileIntent);
                }
            }
        });

        String blogContent = comBean.getText();
        // Empty text hides the view, and VISIBLE is set again otherwise, because a recycled row
        // may have been hidden before.
        if (TextUtils.isEmpty(blogContent)) {
            mViewHolder.message.setVisibility(View.GONE);
        }
        else {
            mViewHolder.message.setVisibility(View.VISIBLE);
            mViewHolder.message.setText(blogContent.trim());
        }

        String[] sourceIds = null;

        // String.split drops trailing empty strings, so "a,b," gives two ids and "," gives an
        // empty array, which the length check below treats as no photos.
        if (!TextUtils.isEmpty(comBean.getSourceId())) {
            sourceIds = comBean.getSourceId().split("\\,");
        }

        if (sourceIds != null && sourceIds.length > 0) {
            // With one to four photos the grid is narrowed to screenWidth minus 110 dp, 3 dp and
            // two 12 dp margins; at a density of 3 on a 1080 px screen that is 1080 - 330 - 9 - 72
            // = 669 px. Five or more photos use the full width.
            if (sourceIds.length < 5) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        screenWidth - imageViewItemSize - offset - gridViewMargin * 2,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(gridViewMargin, DensityUtil.dip2px(mActivity, 10), gridViewMargin, 0);
                mViewHolder.imageGridView.setLayoutParams(layoutParams);
                mViewHolder.imageGridView.setVisibility(View.VISIBLE);
            }
            else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(gridViewMargin, DensityUtil.dip2px(mActivity, 10), gridViewMargin, 0);
                mViewHolder.imageGridView.setLayoutParams(layoutParams);
                mViewHolder.imageGridView.setVisibility(View.VISIBLE);
            }
            // A new grid adapter is made on each bind, so a recycled row shows only this comment's
            // photos.
            mViewHolder.imageGridView.setAdapter(new GridViewAdapter(sourceIds));
        }
        else {
            // GONE when there are no ids, so a recycled row loses an older grid.
            mViewHolder.imageGridView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private ImageView head;
        private TextView displayName;
        private TextView time;
        private TextView message;
        private ImageView photo;
        private GridView imageGridView;
        private ImageView divider;
    }

    /**
     * Inner rather than static, so it can use the outer adapter's activity and ImageLoader; it has
     * one cell per id.
     */
    private class GridViewAdapter extends BaseAdapter {

        String[] datas;

        public GridViewAdapter(String[] datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            // Built in the shown code only from an array with at least one element.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imageView = null;

            // Cells are inflated only when none is recycled, but the ImageView is looked up again
            // on every call because no holder is kept.
            if (convertView == null) {
                convertView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.blog_list_photo_grid_item, null);
            }

            imageView = (ImageView) convertView.findViewById(R.id.photo_iv);

            // An empty id, for example from "a,,b", leaves the cell empty, so a recycled cell
            // does not keep an older image.
            if (!TextUtils.isEmpty(datas[position])) {
            	imageLoader.display(imageView, "http://files.example:8080/ofs/downloadfile?fileId=" + datas[position]);
            }
            else {
                imageView.setImageDrawable(null);
            }

            return convertView;
        }

    }
}
