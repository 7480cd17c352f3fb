/*
 * Describes an uploaded file by its id, with a local uri and a success flag kept beside it.
 */
package cn.sydatro.tortoise.common.model;

import android.net.Uri;

/**
 * 上传成功后的文件描述
 */
public class FileDesc {

    private String id;
    /**
     * Marked transient, as is success; success has a setter but no getter here.
     */
    private transient Uri uri;
    private transient boolean success;

    public String getId() {
        return id;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
