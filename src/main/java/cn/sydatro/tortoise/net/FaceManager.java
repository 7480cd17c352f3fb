/*
 * Downloads face and avatar images as raw bytes through the HttpManager hooks, which are keyed by
 * an action code. loadFaceIcon packs the caller's URL and FaceType into a map and sends it under
 * its one action code. getUrl later reads both entries back and appends a size parameter. The
 * request is always a GET with no body, and the response is handed back as its byte array rather
 * than parsed.
 */
package cn.sydatro.tortoise.net;

import android.content.Context;

import cn.sydatro.tortoise.common.PhotoLoader;
import cn.sydatro.tortoise.frameworkbase.net.http.HttpManager;
import cn.sydatro.tortoise.frameworkbase.net.http.IHttpListener;
import cn.sydatro.tortoise.frameworkbase.net.http.Request;
import cn.sydatro.tortoise.frameworkbase.net.http.Response;
import cn.sydatro.tortoise.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据FaceUrl下载头像之类的图片
 * @see PhotoLoader
 */
public class FaceManager extends HttpManager {
    private static final String TAG = "FaceManager";
    /**
     * The only action code this manager sends; getUrl returns null for any other code.
     */
    private static final int ACTION_LOAD_FACE_ICON = 0x00000001;
    
    public FaceManager() {
        
    }
    
    /**
     * @see HttpManager#getUrl(int, Map)
     */
    @Override
    protected String getUrl(int action, Map<String, Object> sendData) {
        String url = null;
        switch (action) {
        case ACTION_LOAD_FACE_ICON:
            // The URL comes from the map unchanged; an entry that is not a String throws
            // ClassCastException here.
            url = (String)sendData.get("FaceUrl");
            
            //对于 http(s) 地址按图片类型追加type参数
            PhotoLoader.FaceType faceType = (PhotoLoader.FaceType)sendData.get("FaceType");
            // Only absolute http(s) URLs get a size suffix, and it starts with "&", so the URL
            // must already carry a query, for example "...downloadimg?fileId=42" with THUMBNAIL
            // becomes "...downloadimg?fileId=42&type=0". A null FaceType throws
            // NullPointerException at this switch whenever the URL is http(s).
            if (url != null && (url.contains("http://") || url.contains("https://"))) {
                switch (faceType) {
                    case THUMBNAIL:
                        url += "&type=0";
                        break;
                    case BIG:
                        url += "&type=1";
                        break;
                    // ORIGINAL is sent with the same type=1 as BIG.
                    case ORIGINAL:
                      url += "&type=1";
                      break;
                    default:
                        break;
                }
            }
            break;
        default:
            break;
        }
        return url;
    }

    /**
     * @see HttpManager#getRequestMethod(int)
     */
    @Override
    protected Request.RequestMethod getRequestMethod(int action) {
        return Request.RequestMethod.GET;
    }

    /**
     * @see HttpManager#isNeedByte(int)
     */
    @Override
    protected boolean isNeedByte(int acton) {
        // Returning true for every action makes the response available as bytes, which handleData
        // returns through getByteData.
        return true;
    }

    /**
     * @see HttpManager#getBody(int,Map)
     * @return always null
     */
    @Override
    protected String getBody(int action, Map<String, Object> sendData) {
        return null;
    }
    
    /**
     * @see HttpManager#handleData(int,Map,Response)
     */
    @Override
    protected Object handleData(int action, Map<String, Object> sendData, Response result) {
        Logger.i(TAG, "response.getByteData() == " + (result.getByteData() != null));
        // The log records only whether bytes arrived; the byte array itself, possibly null, is the
        // result.
        return result.getByteData();
    }

    
    public void loadFaceIcon(String faceUrl, PhotoLoader.FaceType faceType, IHttpListener requestListener) {
      Logger.i(TAG, "faceUrl:" + faceUrl + "faceType:" +faceType);
        // Ids with this prefix return before send, so the listener gets no callback for them.
        if (faceUrl != null && faceUrl.startsWith("protraitid_")) {
            return; //服务端种的本地图片，不需要再去下载
        }

        HashMap<String, Object> sendData = new HashMap<String, Object>();
        sendData.put("FaceUrl", faceUrl);
        sendData.put("FaceType", faceType);
        super.send(ACTION_LOAD_FACE_ICON, sendData, requestListener);
    }

    /**
     * The body is empty, so calling it has no effect.
     */
    public static void updateFace(Context context, String faceId, String faceUrl) {
    }
}
