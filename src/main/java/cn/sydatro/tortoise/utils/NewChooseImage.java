package cn.sydatro.tortoise.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Resolves an image picked with ACTION_GET_CONTENT (API 19+) to a file path.
 */
public final class NewChooseImage {

    private NewChooseImage() {
    }

    /**
     * A media document Uri such as ".../document/image:42" is looked up by its id in the
     * MediaStore; other Uris go through DbUtil.
     *
     * @return the file path, or null when it cannot be found
     */
    public static String getNewPath(Context context, Intent data) {
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // "image:42" splits to "image" and "42". The last part is taken, so an id without a
            // colon is used whole.
            String[] idParts = DocumentsContract.getDocumentId(uri).split(":");
            // Searches only external images, by _ID.
            return DbUtil.queryImagePath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=?", new String[] {idParts[idParts.length - 1]});
        }
        return DbUtil.getImagePathByUri(context, uri);
    }
}
