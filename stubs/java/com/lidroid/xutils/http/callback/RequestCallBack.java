/*
 * Stand-in for xUtils 2.x (com.lidroid.xutils), which no package registry serves. Written from the
 * app's own calls only; it is not the xUtils source.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Result of HttpUtils.send. Both methods run on the main thread.
 */
public abstract class RequestCallBack<T> {

    /** Called for an HTTP status below 300. */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** Called for any other status or an I/O error; msg is the status line or the error text. */
    public abstract void onFailure(HttpException error, String msg);
}
