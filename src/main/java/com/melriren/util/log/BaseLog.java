/*
 * DEBUG is taken from BuildConfig when the class loads, so release builds never call Log.d, and
 * every line shares the one tag.
 */
package com.melriren.util.log;

import android.util.Log;

import com.melriren.mobile.edusch.BuildConfig;

/**
 * App log: debug-level lines under one tag, written only in debug builds.
 */
public class BaseLog {

    private static final String TAG = "EMeeting";
    private static final boolean DEBUG = BuildConfig.DEBUG;

    public static void print(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
