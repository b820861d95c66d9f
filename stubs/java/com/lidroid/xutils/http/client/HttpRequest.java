/*
 * Stand-in for xUtils 2.x (com.lidroid.xutils), which no package registry serves. Written from the
 * app's own calls only; it is not the xUtils source.
 */
package com.lidroid.xutils.http.client;

/**
 * Holds the request methods that HttpUtils.send accepts.
 */
public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        /**
         * xUtils also has PUT and DELETE.
         */
        GET, POST
    }
}
