/*
 * Stand-in for xUtils 2.x (com.lidroid.xutils), which no package registry serves. Written from the
 * app's own calls only; it is not the xUtils source.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parameters of one request: query-string pairs, sent in the URL, and files, which turn the body
 * into multipart/form-data.
 */
public class RequestParams {

    private final List<String[]> queryParams = new ArrayList<String[]>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    /** Adds name=value to the URL's query string. Repeated names are all sent. */
    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[] { name, value });
    }

    /** Adds a file part named name to a multipart body. */
    public void addBodyParameter(String name, File file) {
        // Only file body parts exist here, while xUtils also takes plain text body parameters.
        fileParams.put(name, file);
    }

    public List<String[]> getQueryStringParams() {
        return queryParams;
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }
}
