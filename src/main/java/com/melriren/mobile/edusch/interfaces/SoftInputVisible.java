/*
 * Shows or hides the soft keyboard for a given view.
 */
package com.melriren.mobile.edusch.interfaces;

import android.view.View;

/**
 * 软键盘是否显示.
 */
public interface SoftInputVisible {
    void showSoftInput(View v);

    void hideSoftInput(View v);
}
