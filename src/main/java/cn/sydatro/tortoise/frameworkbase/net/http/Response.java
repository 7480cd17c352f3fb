package cn.sydatro.tortoise.frameworkbase.net.http;

/**
 * HTTP 响应。Filled by HttpManager before the listener is called.
 */
public class Response {

    /** Succeed for an HTTP 2xx status, Failed for any other status or a network error. */
    public enum ResponseCode {
        Succeed, Failed
    }

    /**
     * Starts as Failed, so any path that never reaches a 2xx status stays Failed.
     */
    private ResponseCode mResponseCode = ResponseCode.Failed;

    /** HTTP status, 0 when no response was received. */
    private int mResultCode;

    private String mData;

    private byte[] mByteData;

    private Object mObj;

    public ResponseCode getResponseCode() {
        return mResponseCode;
    }

    /**
     * Setters are package-private: only HttpManager fills a Response, and listeners only read it.
     */
    void setResponseCode(ResponseCode responseCode) {
        mResponseCode = responseCode;
    }

    public int getResultCode() {
        return mResultCode;
    }

    void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    /**
     * Body text; null when the body was read as bytes.
     */
    public String getData() {
        return mData;
    }

    void setData(String data) {
        mData = data;
    }

    public byte[] getByteData() {
        // Null unless the action reads bytes; an empty body gives an empty array, not null.
        return mByteData;
    }

    void setByteData(byte[] byteData) {
        mByteData = byteData;
    }

    /**
     * The object returned by HttpManager.handleData, set on success only.
     */
    public Object getObj() {
        return mObj;
    }

    void setObj(Object obj) {
        mObj = obj;
    }
}
