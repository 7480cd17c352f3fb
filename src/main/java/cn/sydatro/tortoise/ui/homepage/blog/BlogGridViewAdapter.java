/*
 * Shows a blog's images in a grid, one cell per entry of the id array passed in. Each picture
 * loads through PhotoLoader at 110dp square, with a fallback drawable. Tapping a loaded image
 * opens AlbumActivity with just that id. Cells are recycled through a holder kept in the view's
 * tag.
 */
package cn.sydatro.tortoise.ui.homepage.blog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.PhotoLoader;
import cn.sydatro.tortoise.ui.basic.AlbumActivity;
import cn.sydatro.tortoise.utils.ImageLoader;
import cn.sydatro.tortoise.utils.ImageUtil;
import cn.sydatro.tortoise.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class BlogGridViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Image ids: the array length is the cell count, and an empty entry leaves its cell blank.
	 */
	private String[] datas;
	public PhotoLoader mPhotoLoader;
	private ImageLoader imageLoader;
	
	public BlogGridViewAdapter(Context context,String[] datas){
		this.context = context;
		this.datas = datas;
		mPhotoLoader = new PhotoLoader(context,null);
		imageLoader = new ImageLoader(context.getApplicationContext());
	}
	
	public int getCount() {
		return datas.length;
	}

	/**
	 * getItem and getItemId return null and 0 for every position; getView reads datas directly by
	 * position.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder holder;
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.blog_list_photo_grid_item, null);
			holder = new GridViewHolder();
			holder.picImageView = (ImageView) view.findViewById(R.id.photo_iv);
			view.setTag(holder);
		} else {
			holder = (GridViewHolder) view.getTag();
		}
		// An empty id clears the cell, so a recycled cell keeps neither a previous image nor its
		// click handler.
		if (!TextUtils.isEmpty(datas[position])) {
			
			final String imgId = datas[position];
			Logger.i("blog_debug", "imgId= " + imgId);
			// The same imgId is passed as the photo id, appended to the download address and given
			// as the final argument.
			mPhotoLoader.loadPhoto(holder.picImageView, new PhotoLoader.PhotoInfo(PhotoLoader.FaceType.ORIGINAL, imgId, PhotoLoader.FaceSource.Blog,
					R.drawable.icon_me_mypets, "http://files.example:8080/italk-ofs/downloadfile?fileId=" + imgId, ImageUtil.dip2px(110f), ImageUtil.dip2px(110f), imgId));
			
			holder.picImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<String> picList = new ArrayList<String>();
					picList.add(imgId);
					// The album opens at index 0 of a one-item list, so it shows only the tapped
					// image.
					AlbumActivity.ImageData imageData = new AlbumActivity.ImageData(0, picList);
					Intent i = new Intent(context,AlbumActivity.class);
					i.putExtra("image_list", imageData);
					context.startActivity(i);
					
				}
			});
		} else {
			holder.picImageView.setImageDrawable(null);
			holder.picImageView.setOnClickListener(null);
		}
		return view;
	}
	

	private static class GridViewHolder {
		private ImageView picImageView;
	}
}
