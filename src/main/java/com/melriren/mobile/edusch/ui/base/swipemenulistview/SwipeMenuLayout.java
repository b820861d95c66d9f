/*
 * Stacks the row's content view and a horizontal strip of menu buttons in one frame and slides
 * both by a single offset, from 0 (closed) to the menu width (open). Dragging sets the offset
 * directly, while smoothOpen and smoothClose animate it. Every change goes through applyOffset,
 * which keeps the two translations and the menu's visibility in step. The list view decides when
 * to drag, open or close a row, and it is told about button clicks.
 */
package com.melriren.mobile.edusch.ui.base.swipemenulistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of {@link SwipeMenuListView}: the adapter's view, with the menu's buttons hidden past its
 * right edge. Swiping moves both to the left by the offset, up to the menu's width.
 */
class SwipeMenuLayout extends FrameLayout {

    private static final long ANIMATION_DURATION = 250;

    private final SwipeMenu menu;
    private final LinearLayout menuView;
    /**
     * The sum of the items' widths, fixed once the constructor has run.
     */
    private int menuWidth;
    private View contentView;
    /**
     * The current slide in pixels; its callers always keep it between 0 and menuWidth.
     */
    private int offset;
    private boolean open;
    /**
     * The adapter position last set by the list's adapter, reported with menu clicks and swipe
     * events.
     */
    private int position;
    private ValueAnimator animator;

    SwipeMenuLayout(View contentView, SwipeMenu menu, final SwipeMenuListView listView) {
        super(contentView.getContext());
        this.menu = menu;
        Context context = getContext();
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            ImageView button = new ImageView(context);
            button.setScaleType(ImageView.ScaleType.CENTER);
            button.setImageDrawable(item.getIcon());
            button.setBackground(item.getBackground());
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is the item's place in the menu, captured separately for each
                    // button.
                    listView.onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                    ViewGroup.LayoutParams.MATCH_PARENT));
            menuWidth += item.getWidth();
        }
        // Gravity END puts the strip at the right edge, and while the row is closed applyOffset
        // pushes it a full menu width further out.
        addView(menuView, new LayoutParams(menuWidth, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.END));
        // Runs last because applyOffset needs menuView and menuWidth ready; index 0 puts the
        // content under the menu strip.
        setContentView(contentView);
    }

    SwipeMenu getMenu() {
        return menu;
    }

    View getContentView() {
        return contentView;
    }

    /** Puts the adapter's row view in, in place of the previous one. */
    void setContentView(View view) {
        if (view != contentView) {
            if (contentView != null) {
                removeView(contentView);
            }
            contentView = view;
            addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Reapplies the current offset to the new view, which may still carry a translation from
        // its previous use.
        applyOffset(offset);
    }

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    int getMenuWidth() {
        return menuWidth;
    }

    int getOffset() {
        return offset;
    }

    boolean isOpen() {
        return open;
    }

    /** Moves the row while it is dragged, within 0 and the menu's width. */
    void drag(int newOffset) {
        cancelAnimation();
        // The offset is clamped; with a 300 px menu, a drag to -50 gives 0 and a drag to 400 gives
        // 300.
        applyOffset(Math.max(0, Math.min(menuWidth, newOffset)));
    }

    void smoothOpen(Interpolator interpolator) {
        open = true;
        // The open flag changes at once, before the animation ends.
        animateTo(menuWidth, interpolator);
    }

    void smoothClose(Interpolator interpolator) {
        open = false;
        animateTo(0, interpolator);
    }

    /** Closes at once, as when the row is reused for another item. */
    void close() {
        open = false;
        cancelAnimation();
        applyOffset(0);
    }

    private void animateTo(final int target, Interpolator interpolator) {
        // Read before cancelling, because ValueAnimator.cancel() also calls the old animator's end
        // listener, which would jump the offset to the old target.
        int from = offset;
        cancelAnimation();
        animator = ValueAnimator.ofInt(from, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The interpolator may not end at 1, so the row is put at its target here.
                applyOffset(target);
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void applyOffset(int newOffset) {
        offset = newOffset;
        contentView.setTranslationX(-newOffset);
        // With a 300 px menu and an offset of 120, the content moves 120 px left and the strip
        // sits 180 px right of its place, so its first 120 px show.
        menuView.setTranslationX(menuWidth - newOffset);
        // Hidden at offset 0 so the buttons cannot take touches while the row is closed.
        menuView.setVisibility(newOffset > 0 ? VISIBLE : INVISIBLE);
    }
}
