package cn.sydatro.tortoise.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 媒体库查询工具类
 */
public final class DbUtil {

    private DbUtil() {
    }

    /**
     * Resolves an image Uri to a file path: the path of a file:// Uri, else the MediaStore DATA
     * column of a content Uri (null when not found).
     */
    public static String getImagePathByUri(Context context, Uri uri) {
        // A file Uri already carries the path, so no query is made.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // No selection is passed, because the Uri itself names the row.
        return queryImagePath(context, uri, null, null);
    }

    /**
     * @return the DATA column of the first matching row, or null
     */
    static String queryImagePath(Context context, Uri uri, String selection, String[] args) {
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null);
        // query returns null when no provider answers the Uri.
        if (cursor != null) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // The index is -1 when the provider has no DATA column; the result is then null.
            if (index >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(index);
            }
            cursor.close();
        }
        return path;
    }
}
