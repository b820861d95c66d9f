/*
 * Stand-in for xUtils 2.x (com.lidroid.xutils), which no package registry serves. Written from the
 * app's own calls only; it is not the xUtils source.
 */
package com.lidroid.xutils.exception;

/**
 * Failure of an HTTP request: an HTTP status of 300 or more, or an I/O error.
 */
public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Unlike xUtils, no status code is kept.
     */
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
