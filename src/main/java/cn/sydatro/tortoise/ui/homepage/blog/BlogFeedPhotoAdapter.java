package cn.sydatro.tortoise.ui.homepage.blog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.utils.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo grid of the publish screens. Cell 0 is the "add photo" button, kept in the list as a
 * null Uri; the other cells show the picked images.
 */
public class BlogFeedPhotoAdapter extends BaseAdapter {

    private static final String TAG = "BlogFeedPhotoAdapter";

    /** Picked images are decoded to at most this many pixels a side **/
    private static final int MAX_SIZE = 240;

    private Context context;

    private List<Uri> photoList = new ArrayList<Uri>();

    public BlogFeedPhotoAdapter(Context context) {
        this.context = context;
        // The add cell must stay at index 0, since getView draws position 0 as the button.
        photoList.add(null);
    }

    public void addPhoto(Uri uri) {
        photoList.add(uri);
        notifyDataSetChanged();
    }

    /**
     * The position counts the add cell, so callers pass 1 or more; 0 would remove the button.
     */
    public void delete(int position) {
        photoList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * The live list, add cell included: size 1 means no photo was picked.
     */
    public List<Uri> getPhotoList() {
        // Callers read from index 1. Changes they make to the list are not drawn until
        // notifyDataSetChanged.
        return photoList;
    }

    public int getCount() {
        return photoList.size();
    }

    public Object getItem(int position) {
        return photoList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.blog_feed_photo_grid_item, parent,
                    false);
        }
        ImageView photoView = (ImageView) view.findViewById(R.id.photo_iv);
        if (position == 0) {
            photoView.setImageResource(R.drawable.icon_publish_selector);
        } else {
            // The image is decoded again on every bind. On a read failure the cell shows no image.
            photoView.setImageBitmap(decodeSmall(photoList.get(position)));
        }
        return view;
    }

    /**
     * Reads the image twice: once for its size, then decoded with a sample size that brings it
     * down to MAX_SIZE.
     */
    private Bitmap decodeSmall(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The bounds-only pass fills outWidth and outHeight without allocating pixels.
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            Logger.e(TAG, e.toString());
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles until both sides fit. For example, 1000x600 gives 1000 at 1, 500 at 2, 250 at 4
        // and 125x75 at 8, so the sample size is 8.
        while (options.outWidth / options.inSampleSize > MAX_SIZE
                || options.outHeight / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        // A new stream is opened because the first pass consumed the previous one.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            Logger.e(TAG, e.toString());
            return null;
        }
    }
}
