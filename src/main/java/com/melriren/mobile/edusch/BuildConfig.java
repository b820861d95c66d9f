package com.melriren.mobile.edusch;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
