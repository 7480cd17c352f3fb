/*
 * Adapter for the pet detail list. Each row shows one feed post's text, a relative time and the
 * post's first image, with a divider under every row but the last. PetDetailActivity passes post
 * lists in through addData. Tapping a row's info area opens the post detail screen with that row's
 * BlogBean. Images load through an ImageLoader built on the application context.
 */
package cn.sydatro.tortoise.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.model.BlogBean;
import cn.sydatro.tortoise.utils.DateUtil;
import cn.sydatro.tortoise.utils.DensityUtil;
import cn.sydatro.tortoise.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PetDetailAdapter extends BaseAdapter {
    private static final String TAG = "PetDetailAdapter";
    private final int imageViewItemSize;
    private final int offset;
    private int gridViewMargin;
    private List<BlogBean> mBlogList;
    private ViewHolder mViewHolder;
    private int screenWidth;
    private PetDetailActivity mActivity;
    private ImageLoader imageLoader;
    
    /**
     * Converts the fixed sizes of 110, 3 and 12 dp to pixels once, using the activity's display
     * metrics.
     */
    public PetDetailAdapter(PetDetailActivity activity) {
        mBlogList = new ArrayList<BlogBean>();
        DisplayMetrics dm = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        imageViewItemSize = DensityUtil.dip2px(activity, 110);
        offset = DensityUtil.dip2px(activity, 3);
        gridViewMargin = DensityUtil.dip2px(activity, 12);
        mActivity = activity;
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mBlogList == null ? 0 : mBlogList.size();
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
     * Keeps the caller's list object itself rather than copying or appending to it, then redraws,
     * so each call replaces every row.
     */
    public void addData(List<BlogBean> fList) {
        this.mBlogList = fList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its subviews are cached in a ViewHolder tag; a recycled row
        // reuses that tag. mViewHolder is a field, so each call overwrites it and only the current
        // row's holder is valid.
        if (convertView == null) {
            LayoutInflater inflate = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mViewHolder = new ViewHolder();
            convertView = inflate.inflate(R.layout.pet_detail_list_item, null);
            mViewHolder.timeLay = (RelativeLayout) convertView.findViewById(R.id.time_lay);
            mViewHolder.timeDivider = (ImageView) convertView.findViewById(R.id.time_iv);
            mViewHolder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            mViewHolder.feedInfoLay =(RelativeLayout) convertView.findViewById(R.id.feedinfo_lay);
            mViewHolder.feedImage =(ImageView) convertView.findViewById(R.id.head_iv);
            mViewHolder.feedContentTv = (TextView) convertView.findViewById(R.id.feed_content_tv);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        final BlogBean feed = mBlogList.get(position);
        mViewHolder.feedContentTv.setText(feed.getText());
        // createTm goes through Long.valueOf, so it must hold a number;
        // DateUtil.getComparedTimeForPD formats the result.
        mViewHolder.timeTv.setText(DateUtil.getComparedTimeForPD(Long.valueOf(feed.getCreateTm())));
        
        // sourceId is a comma-separated list of image ids, and only the first is shown. For "a,b",
        // the row loads the image for "a".
        String sourceId = feed.getSourceId();
        String[] sourceIds = null;
        if (sourceId != null) {
            sourceIds = sourceId.split("\\,");
        }
        if (sourceIds != null) {
            if (sourceIds.length > 0) {
            	  String imgId = sourceIds[0];
            	  if(imgId!=null){
            		  imageLoader.display(mViewHolder.feedImage, "http://files.example:8080/italk-ofs/downloadfile?fileId=" + imgId);
            	  }
                
            }

        } else {
            // A feed without images shows none, not the picture a recycled row held.
            mViewHolder.feedImage.setImageDrawable(null);
        }
        // Hiding the divider on the last row ends the timeline there. The else branch restores the
        // divider on a recycled row that was previously last.
        if (mBlogList != null && position == (mBlogList.size() - 1)) {
            mViewHolder.timeDivider.setVisibility(View.GONE);
        } else {
            mViewHolder.timeDivider.setVisibility(View.VISIBLE);
        }
        // Each bind creates a new listener that captures this row's feed, so a recycled row never
        // opens the post it showed earlier.
        mViewHolder.feedInfoLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("cn.sydatro.tortoise.BLOG_FEED_DETAIL_ACTIVITY");
                intent.putExtra("blogBean", feed);
                mActivity.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Grid adapter over an array of image ids, with one cell per id; a cell with an empty id
     * starts no image load.
     */
    private class GridViewAdapter extends BaseAdapter {

        public GridViewAdapter(String[] imageUrls) {
            this.datas = imageUrls;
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
            if (convertView == null) {
            	convertView =((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.blog_list_photo_grid_item, null);
            	imageView = (ImageView) convertView.findViewById(R.id.photo_iv);
            }
            if(!TextUtils.isEmpty(datas[position])){
             	imageLoader.display(imageView, "http://files.example:8080/italk-ofs/downloadfile?fileId="  + datas[position]);
             }
            return convertView;
        }
        private String[] datas;
        
        
    }

    /**
     * Cached subviews of one list row, stored as the row view's tag.
     */
    private static class ViewHolder {
        private TextView feedContentTv;
        private TextView timeTv;
        private ImageView timeDivider;
        private RelativeLayout timeLay;
		private ImageView feedImage;
		private RelativeLayout feedInfoLay;
    }
}
