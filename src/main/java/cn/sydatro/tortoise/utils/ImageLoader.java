/*
 * Loads network images into ImageViews. display starts one thread per call, which downloads and
 * decodes the URL and then posts the bitmap to a main-looper handler, so only the main thread
 * touches the view. fadeInDisplay sets a bitmap the caller already has and runs a 300 ms alpha
 * animation. A failed download is logged, and the view keeps its current image.
 */
package cn.sydatro.tortoise.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import cn.sydatro.tortoise.utils.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片加载。Downloads on a worker thread and sets the bitmap on the main thread.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";

    private static final int TIMEOUT = 15000;

    private static final long FADE_DURATION = 300;

    private final Handler mMainHandler;

    public ImageLoader(Context context) {
        // Because the handler is bound to the main looper, its posts run on the UI thread
        // whichever thread builds the loader.
        mMainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Loads url into the view. A null view is ignored (recycled grid rows pass one).
     */
    public void display(final ImageView imageView, final String url) {
        if (imageView == null) {
            return;
        }
        // Every call starts a new thread named with the tag.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // A null bitmap, from a failed connection or undecodable data, posts nothing.
                if (bitmap != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }, TAG).start();
    }

    /**
     * Sets the bitmap with a short fade-in.
     */
    public void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(FADE_DURATION);
        imageView.startAnimation(animation);
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            // Connect and read each time out after 15 seconds. A timeout, like a malformed URL, is
            // an IOException, so it is logged and gives null.
            conn = (HttpURLConnection)new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            Logger.e(TAG, "download failed: " + url, e);
            return null;
        } finally {
            // Once the connection object exists, disconnect runs on both success and failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
