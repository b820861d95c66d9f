/*
 * Stand-in for xUtils 2.x (com.lidroid.xutils), which no package registry serves. Written from the
 * app's own calls only; it is not the xUtils source.
 */
package com.lidroid.xutils.http;

/**
 * A successful response.
 */
public class ResponseInfo<T> {

    /** The response body, decoded as UTF-8 text. */
    public final T result;

    /**
     * Holds no status code or headers.
     */
    public ResponseInfo(T result) {
        this.result = result;
    }
}
