/*
 * Draws the 27 index entries in equal horizontal bands that fill the view's height, and maps a
 * touch's y position onto the same bands to pick one. The choose index ties touch and drawing
 * together: touches set it and invalidate, and onDraw highlights it. Both the listener and the
 * overlay view must be set before the first touch, since onTouchEvent calls them directly.
 */
package com.melriren.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melriren.mobile.edusch.R;

/**
 * Letter index bar beside a contact list: A to Z and "#". Touching or sliding over it reports the
 * letter under the finger and shows it in the overlay text view while the finger is down.
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /** Index of the letter under the finger, or -1. */
    private int choose = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** The overlay that shows the touched letter. */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a bar 540 pixels tall gives 20-pixel cells with 14-pixel text.
        float cellHeight = (float) getHeight() / LETTERS.length;
        paint.setTextSize(cellHeight * 0.7f);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
            paint.setFakeBoldText(i == choose);
            // Centres each entry in its cell: ascent is negative, so subtracting the mean of
            // descent and ascent lowers the baseline by half the glyph height.
            float y = cellHeight * i + cellHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same band mapping as onDraw: at height 540, y = 45 gives 45 / 540 * 27 = 2.25, so index
        // 2, letter C. Points below the bar give an index of 27 or more and are dropped by the
        // range check.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling clears the highlight and the background and hides the
                // overlay.
                setBackground(null);
                choose = -1;
                textView.setVisibility(View.INVISIBLE);
                invalidate();
                break;
            default:
                setBackgroundResource(R.drawable.sidebar_background);
                // Fires only when the band changes, so sliding within one entry reports it once.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    listener.onTouchingLetterChanged(LETTERS[index]);
                    textView.setText(LETTERS[index]);
                    textView.setVisibility(View.VISIBLE);
                    invalidate();
                }
                break;
        }
        // Always consumes the event so the view keeps receiving the move and up events of the
        // gesture.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
