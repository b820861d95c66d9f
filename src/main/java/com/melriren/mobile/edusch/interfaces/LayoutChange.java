package com.melriren.mobile.edusch.interfaces;

import android.view.View;

/**
 * 获取View根节点.
 */
public interface LayoutChange {
    /**
     * 表情键盘添加到View视图.
     */
    void addView(View v);

    /**
     * 移除该表情键盘.
     */
    void removeView(View v);
}
