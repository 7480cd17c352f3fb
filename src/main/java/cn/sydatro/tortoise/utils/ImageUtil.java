package cn.sydatro.tortoise.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具类
 */
public final class ImageUtil {

    private ImageUtil() {
    }

    /**
     * @return the bitmap as JPEG bytes
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG has no alpha, so transparent pixels come out opaque.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * dp 转 px, using the system display metrics.
     */
    public static int dip2px(float dp) {
        // Uses the system display metrics, so no Context is needed.
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Decodes image bytes into a drawable scaled to width x height; null when the bytes are not
     * an image.
     */
    public static Drawable getAvatar(Resources res, byte[] data, int width, int height) {
        // data must be non-null, because data.length is read.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        // Stretches to exactly width x height and ignores the aspect ratio; the filter smooths the
        // result.
        return new BitmapDrawable(res, Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    /**
     * @return screen width in px
     */
    public static int getDisplayWidth(Context context) {
        // The width for the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
