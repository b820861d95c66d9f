/*
 * An ordered list of SwipeMenuItem buttons that a SwipeMenuCreator fills. An item's position in
 * the list is the index a click reports, and getMenuItems returns the live list, not a copy.
 */
package com.melriren.mobile.edusch.ui.base.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a row reveals when swiped to the left, in order; a click reports the button's index.
 */
public class SwipeMenu {

    private final Context context;
    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
