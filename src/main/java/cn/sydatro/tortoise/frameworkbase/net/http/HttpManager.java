package cn.sydatro.tortoise.frameworkbase.net.http;

import cn.sydatro.tortoise.utils.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * HTTP 请求基类。Subclasses give the URL, method, headers and body per action and parse the reply
 * in handleData; send runs the request on a worker thread and reports through IHttpListener.
 */
public abstract class HttpManager {
    private static final String TAG = "HttpManager";

    /**
     * Used for both the connect timeout and the read timeout, in milliseconds (15 s each).
     */
    private static final int TIMEOUT = 15000;

    /**
     * Returns at once; the listener is called on the worker thread.
     */
    protected void send(final int action, final Map<String, Object> sendData,
            final IHttpListener listener) {
        // A new thread for each request; nothing limits how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = execute(action, sendData);
                // handleData runs only for 2xx replies; otherwise getObj stays null.
                if (response.getResponseCode() == Response.ResponseCode.Succeed) {
                    response.setObj(handleData(action, sendData, response));
                }
                // Also reached after a network error or a non-2xx status, with ResponseCode
                // Failed.
                listener.onResult(action, response);
            }
        }, TAG).start();
    }

    private Response execute(int action, Map<String, Object> sendData) {
        Response response = new Response();
        HttpURLConnection conn = null;
        try {
            String url = getUrl(action, sendData);
            Request.RequestMethod method = getRequestMethod(action);
            Logger.i(TAG, "send " + method + " " + url);
            conn = (HttpURLConnection)new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method.name());
            if (getContentType(action) == Request.ContentType.JSON) {
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            }
            for (NameValuePair pair : getRequestProperties(action)) {
                conn.setRequestProperty(pair.getName(), pair.getValue());
            }
            // GET never sends a body, so getBody is not called for it.
            String body = method == Request.RequestMethod.GET ? null : getBody(action, sendData);
            if (body != null) {
                // setDoOutput must come before getOutputStream; it is set only when there is a
                // body.
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }

            // Sends the request if it has not been sent yet. A network failure throws IOException
            // here and leaves the status at 0.
            int status = conn.getResponseCode();
            response.setResultCode(status);
            // Error statuses are read from the error stream, which can be null when the reply has
            // no body; that gives empty data instead of a crash.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] bytes = in == null ? new byte[0] : readAll(in);
            if (isNeedByte(action)) {
                response.setByteData(bytes);
            } else {
                // Decoded as UTF-8 whatever charset the reply declares.
                response.setData(new String(bytes, "UTF-8"));
            }
            // Any other status stays Failed but still carries the status code and the body.
            if (status >= 200 && status < 300) {
                response.setResponseCode(Response.ResponseCode.Succeed);
            }
        } catch (IOException e) {
            // A network error leaves the response Failed, with status 0 and no data.
            Logger.e(TAG, "request failed, action: " + action, e);
        } finally {
            // Runs on every path, including after an IOException.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Closes the stream it was given.
        in.close();
        return out.toByteArray();
    }

    /**
     * @return the full request URL
     */
    protected abstract String getUrl(int action, Map<String, Object> sendData);

    /**
     * @return the request body, not used for GET
     */
    protected abstract String getBody(int action, Map<String, Object> sendData);

    /**
     * Parses a successful reply; the result becomes Response.getObj().
     */
    protected abstract Object handleData(int action, Map<String, Object> sendData,
            Response response);

    protected abstract Request.RequestMethod getRequestMethod(int action);

    protected Request.ContentType getContentType(int action) {
        return Request.ContentType.JSON;
    }

    /**
     * @return a new mutable list of request headers, empty by default
     */
    protected List<NameValuePair> getRequestProperties(int action) {
        // A fresh list on each call, so an override may add to the result of super.
        return new ArrayList<NameValuePair>();
    }

    /**
     * @return true to read the reply body as bytes (Response.getByteData) instead of text
     */
    protected boolean isNeedByte(int action) {
        return false;
    }

    /**
     * Turns the request map into JSON text, keeping each value's type.
     */
    protected String getRequestParam(Map<String, Object> sendData) {
        // Values keep their JSON types: numbers and booleans are not quoted.
        return new JSONObject(sendData).toString();
    }
}
