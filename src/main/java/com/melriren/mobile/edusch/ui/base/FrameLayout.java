/*
 * Plain subclass that adds no behaviour; its two constructors let it be made in code or inflated
 * from layout XML.
 */
package com.melriren.mobile.edusch.ui.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Container of the main screen's header (the dialled-number header slides in here).
 */
public class FrameLayout extends android.widget.FrameLayout {

    public FrameLayout(Context context) {
        super(context);
    }

    public FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
