/*
 * Adds a swipe-to-reveal menu to every row by wrapping the given adapter so each row is a
 * SwipeMenuLayout, then runs its own touch state machine on top of the list's scrolling.
 * onInterceptTouchEvent records the down point and the touched row through onDown, and takes the
 * gesture from the row once the movement turns horizontal. onTouchEvent then drags the row and, on
 * release, opens or closes it. touchState, touchView and openView carry the gesture between these
 * calls, and openView is the one row left open. setMenuCreator must be called before any rows are
 * built.
 */
package com.melriren.mobile.edusch.ui.base.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * List whose rows reveal a menu of buttons (made by the {@link SwipeMenuCreator}) when swiped to
 * the left. A row swiped past half of its menu stays open; one open row at a time, and a touch
 * anywhere else closes it. Clicking a menu button reports the row and the button's index, then
 * closes the row.
 */
public class SwipeMenuListView extends ListView {

    /**
     * touchState is set back to TOUCH_NONE on each down and changes at most once per gesture, to
     * SWIPE, SCROLL or CLOSING; an up or cancel resets it.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_SCROLL = 2;
    /** The gesture only closed the open row; the list ignores the rest of it. */
    private static final int TOUCH_CLOSING = 3;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;
    private final Interpolator openInterpolator = new DecelerateInterpolator();
    /**
     * Used for every close, so setCloseInterpolator affects menu clicks, taps elsewhere and short
     * swipes alike; the open interpolator cannot be changed.
     */
    private Interpolator closeInterpolator = new DecelerateInterpolator();

    /**
     * How far in pixels a finger may move before the gesture counts as a move, scaled for the
     * screen.
     */
    private final int touchSlop;
    private int touchState;
    private float downX;
    private float downY;
    /**
     * The row's offset at the down event, so dragging an already open row continues from its open
     * position.
     */
    private int downOffset;
    /**
     * The row under the down point, or null when the point is on no SwipeMenuLayout; a swipe never
     * starts without one.
     */
    private SwipeMenuLayout touchView;
    /**
     * The row left open by the last swipe, or null.
     */
    private SwipeMenuLayout openView;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.onSwipeListener = listener;
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        this.closeInterpolator = interpolator;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The list holds the wrapper, and the given adapter is reached through
        // getWrappedAdapter().
        super.setAdapter(new MenuAdapter(adapter));
    }

    /** Called by a row when one of its menu buttons is clicked. */
    void onMenuItemClick(SwipeMenuLayout row, int index) {
        // The listener runs before the close animation starts and gets the row's position as the
        // last getView set it.
        if (onMenuItemClickListener != null) {
            onMenuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), index);
        }
        row.smoothClose(closeInterpolator);
        // Only the tracked open row is cleared; a click on a row that is not openView leaves
        // openView unchanged.
        if (openView == row) {
            openView = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean intercepted = super.onInterceptTouchEvent(ev);
                onDown(ev);
                // Returning true for a closing tap keeps the row from getting the gesture, and the
                // list's onTouchEvent then receives the down and every later event.
                return intercepted || touchState == TOUCH_CLOSING;
            case MotionEvent.ACTION_MOVE:
                // A horizontal move over a row that handles touches itself is taken over here.
                if (touchState == TOUCH_NONE && isHorizontalMove(ev)) {
                    startSwipe();
                    // Returning true sends the row an ACTION_CANCEL and routes the rest of the
                    // gesture to onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (touchState == TOUCH_CLOSING) {
                    // Claims the down, so the list receives the rest of the closing gesture and
                    // can swallow it.
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                if (touchState == TOUCH_CLOSING) {
                    return true;
                }
                // A state still at TOUCH_NONE here means no child took the gesture, so the swipe
                // is detected here instead of in onInterceptTouchEvent.
                if (touchState == TOUCH_NONE) {
                    if (isHorizontalMove(ev)) {
                        startSwipe();
                        // The list stops treating the gesture as a press or a scroll.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    } else if (Math.abs(ev.getY() - downY) > touchSlop) {
                        touchState = TOUCH_SCROLL;
                    }
                }
                if (touchState == TOUCH_SWIPE) {
                    // downX minus x grows as the finger moves left; a closed row (downOffset 0)
                    // dragged 80 px left gets offset 80, and an open 300 px row dragged 100 px
                    // right gets 200.
                    touchView.drag(downOffset + (int) (downX - ev.getX()));
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int state = touchState;
                // Reset before the branches below so that the next gesture starts clean whichever
                // branch returns.
                touchState = TOUCH_NONE;
                if (state == TOUCH_CLOSING) {
                    return true;
                }
                if (state == TOUCH_SWIPE) {
                    // The list's own up handling is skipped, so a swipe never also counts as a
                    // click on the row.
                    endSwipe();
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        touchState = TOUCH_NONE;
        touchView = null;
        // The position of the row under the finger, turned into a child index by subtracting the
        // first visible position.
        int position = pointToPosition((int) downX, (int) downY);
        if (position != INVALID_POSITION) {
            View child = getChildAt(position - getFirstVisiblePosition());
            if (child instanceof SwipeMenuLayout) {
                touchView = (SwipeMenuLayout) child;
                downOffset = touchView.getOffset();
            }
        }
        if (openView != null) {
            // The menu takes up the row's rightmost offset pixels; with a 1080 px row open by 300,
            // a down at x 780 or more is on the menu.
            boolean onOpenMenu = touchView == openView
                    && downX >= openView.getWidth() - openView.getOffset();
            if (!onOpenMenu) {
                // A touch anywhere but on the open menu only closes it.
                openView.smoothClose(closeInterpolator);
                openView = null;
                // The rest of this gesture is swallowed, so a tap that closes the menu does not
                // also click or scroll.
                touchState = TOUCH_CLOSING;
            }
        }
    }

    private boolean isHorizontalMove(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // A row with an empty menu (width 0) never swipes; the move must pass the slop and be more
        // horizontal than vertical.
        return touchView != null && touchView.getMenuWidth() > 0 && dx > touchSlop && dx > dy;
    }

    private void startSwipe() {
        touchState = TOUCH_SWIPE;
        // Any other row that is still open closes as this one starts moving.
        if (openView != null && openView != touchView) {
            openView.smoothClose(closeInterpolator);
        }
        // Cleared even for the touched row, which becomes openView again only if endSwipe opens
        // it.
        openView = null;
        if (onSwipeListener != null) {
            // touchView is not null here, because every call to this method follows a true
            // isHorizontalMove, which requires it.
            onSwipeListener.onSwipeStart(touchView.getPosition());
        }
    }

    private void endSwipe() {
        // A row slid past half its menu opens, otherwise it closes; with a 300 px menu, offset 151
        // opens and 150 closes.
        if (touchView.getOffset() > touchView.getMenuWidth() / 2) {
            touchView.smoothOpen(openInterpolator);
            openView = touchView;
        } else {
            touchView.smoothClose(closeInterpolator);
        }
        if (onSwipeListener != null) {
            onSwipeListener.onSwipeEnd(touchView.getPosition());
        }
    }

    /** Receives clicks on the menu buttons: the row's position, its menu and the button's index. */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /**
     * Wraps the list's adapter so every row is a {@link SwipeMenuLayout} holding the adapter's view.
     */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout row;
            // A new row asks the creator for its menu, while rows built from a convertView keep
            // theirs, so each row shows the menu made when it was first built.
            if (convertView == null) {
                View content = adapter.getView(position, null, parent);
                SwipeMenu menu = new SwipeMenu(getContext());
                menuCreator.create(menu);
                row = new SwipeMenuLayout(content, menu, SwipeMenuListView.this);
            } else {
                row = (SwipeMenuLayout) convertView;
                // A recycled row may have been the open one; it is closed at once and forgotten so
                // that no other item appears open.
                if (row == openView) {
                    openView = null;
                }
                row.close();
                // The wrapped adapter gets the row's old content view to reuse; view types pass
                // through, so the list reuses a row only for an item of the same type.
                row.setContentView(adapter.getView(position, row.getContentView(), parent));
            }
            // Set every time, because one row serves different positions as the list scrolls.
            row.setPosition(position);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches
            // the list directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
