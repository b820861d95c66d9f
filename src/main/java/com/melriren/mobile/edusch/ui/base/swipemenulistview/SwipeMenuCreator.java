package com.melriren.mobile.edusch.ui.base.swipemenulistview;

/**
 * Fills the menu that a row of a {@link SwipeMenuListView} reveals when swiped to the left.
 */
public interface SwipeMenuCreator {

    /**
     * Called once for each new row view; rows that are reused keep the menu made for them.
     */
    void create(SwipeMenu menu);
}
