/* Stand-in for the HTTP part of the xUtils library, written for this project. */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
