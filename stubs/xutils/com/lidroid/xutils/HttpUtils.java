/* Stand-in for the HTTP part of the xUtils library, written for this project. */
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Sends the file parts of a RequestParams as a multipart/form-data request on a new thread and
 * reports to the callback from that thread. The body text is the result.
 */
public class HttpUtils {

    private static final String BOUNDARY = "----xutils-stand-in-boundary";

    public <T> void send(final HttpRequest.HttpMethod method, final String url,
            final RequestParams params, final RequestCallBack<T> callBack) {
        // Callbacks run on this new thread in this stub, while xUtils delivers them to the main
        // thread through a handler.
        new Thread() {
            @Override
            public void run() {
                callBack.onStart();
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method.name());
                    if (method == HttpRequest.HttpMethod.POST) {
                        byte[] body = multipartBody(params);
                        conn.setDoOutput(true);
                        conn.setFixedLengthStreamingMode(body.length);
                        conn.setRequestProperty("Content-Type",
                                "multipart/form-data; boundary=" + BOUNDARY);
                        OutputStream out = conn.getOutputStream();
                        for (int done = 0; done < body.length; ) {
                            int n = Math.min(8192, body.length - done);
                            out.write(body, done, n);
                            done += n;
                            callBack.onLoading(body.length, done, true);
                        }
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    boolean ok = code >= 200 && code < 300;
                    InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
                    String text = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
                    conn.disconnect();
                    if (ok) {
                        @SuppressWarnings("unchecked")
                        T result = (T) text;
                        callBack.onSuccess(new ResponseInfo<T>(result));
                    } else {
                        callBack.onFailure(new HttpException("HTTP " + code), text);
                    }
                } catch (IOException e) {
                    callBack.onFailure(new HttpException(e), e.toString());
                }
            }
        }.start();
    }

    private static byte[] multipartBody(RequestParams params) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Only file parts go into the body here, whereas the xUtils RequestParams also carries
        // string body parameters and query-string parameters.
        for (Map.Entry<String, File> part : params.getFileParams().entrySet()) {
            String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                    + part.getKey() + "\"; filename=\"" + part.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
            body.write(head.getBytes(StandardCharsets.UTF_8));
            body.write(Files.readAllBytes(part.getValue().toPath()));
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return body.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
