/*
 * Sees every touch before the screen's views do, and finishes the activity when a gesture starts
 * near the left edge and ends far enough to the right. The event is always passed on unchanged, so
 * the views below still react as usual.
 */
package com.melriren.mobile.edusch.ui;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * Base of the secondary screens: a swipe from the left edge to the right closes the screen,
 * like the back key.
 */
public class SwipeBackActivity extends Activity {

    /** Width of the left edge, in dp, where a swipe must start. */
    private static final int EDGE_DP = 20;

    private float downX = -1;
    private float downY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float density = getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The value -1 marks a gesture that did not start on the edge; with a density of 3
                // the edge is 60 px wide.
                downX = ev.getX() <= EDGE_DP * density ? ev.getX() : -1;
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A swipe counts when it crosses a third of the screen and is more
                // horizontal than vertical.
                if (downX >= 0) {
                    float dx = ev.getX() - downX;
                    float dy = Math.abs(ev.getY() - downY);
                    // Reset so that a later UP cannot finish the screen without a new DOWN on the
                    // edge.
                    downX = -1;
                    if (dx > getWindow().getDecorView().getWidth() / 3f && dx > dy) {
                        finish();
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
