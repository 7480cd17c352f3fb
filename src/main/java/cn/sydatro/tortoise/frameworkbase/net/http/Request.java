package cn.sydatro.tortoise.frameworkbase.net.http;

/**
 * HTTP 请求的类型定义
 */
public class Request {

    /** Body type; JSON is sent as application/json;charset=UTF-8. */
    public enum ContentType {
        JSON
    }

    public enum RequestMethod {
        GET, POST
    }
}
