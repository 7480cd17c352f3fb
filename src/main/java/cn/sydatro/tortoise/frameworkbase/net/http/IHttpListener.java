package cn.sydatro.tortoise.frameworkbase.net.http;

/**
 * HTTP 请求回调。onResult is called on a worker thread.
 */
public interface IHttpListener {

    /**
     * @param action the action given to HttpManager.send
     */
    void onResult(int action, Response response);

    void onProgress(boolean inProgress);
}
