/* Stand-in for the HTTP part of the xUtils library, written for this project. */
package com.lidroid.xutils.http;

/**
 * Holds only the body, unlike xUtils, which also carries status and headers.
 */
public final class ResponseInfo<T> {

    /** the response body **/
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
