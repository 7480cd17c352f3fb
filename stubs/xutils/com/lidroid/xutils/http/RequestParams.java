/* Stand-in for the HTTP part of the xUtils library, written for this project. */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * File parts of a multipart/form-data body, sent in the order they were added.
 */
public class RequestParams {

    /**
     * Only file parts are kept, unlike xUtils, which also holds string and query parameters.
     */
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }
}
