/*
 * Holds how one swipe button looks. SwipeMenuLayout reads it once when it builds a row, so later
 * changes do not reach rows that already exist.
 */
package com.melriren.mobile.edusch.ui.base.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a {@link SwipeMenu}: a background, an icon and a width in pixels.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private Drawable icon;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(int resId) {
        // The drawable is loaded now, using the context's theme, rather than when it is drawn.
        this.icon = context.getResources().getDrawable(resId, context.getTheme());
    }

    public int getWidth() {
        return width;
    }

    /** @param width in pixels */
    public void setWidth(int width) {
        // Defaults to 0. The row's menu width is the sum of its items' widths, so a menu made only
        // of zero-width items never swipes.
        this.width = width;
    }
}
