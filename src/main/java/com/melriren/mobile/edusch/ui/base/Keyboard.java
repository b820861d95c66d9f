/*
 * Inflates the pad, gives each of the twelve keys its digit and letters from parallel arrays, and
 * stores the key's array index as its tag. One onClick serves every key: the three special keys
 * are told apart by view id, and every other key is looked up by its tag in the same arrays. Each
 * press goes straight to the listener, and the hide key first starts the slide-out animation.
 */
package com.melriren.mobile.edusch.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriren.mobile.edusch.R;

/**
 * Dial pad: twelve keys (0-9, * and #, each an abc_key_item showing the digit and its letters) and
 * a row with the voice call, video call and hide keys. Every key press is reported to the
 * {@link KeyboardListener}.
 */
public class Keyboard extends LinearLayout implements View.OnClickListener {

    /** The hide key: the pad slides away and the number is kept. */
    public static final int KEY_HIDE = 4099;
    public static final int KEY_AUDIO_CALL = 4100;
    public static final int KEY_VIDEO_CALL = 4102;

    /**
     * Parallel to the three arrays below: index i is the same key in all four, listed row by row,
     * so the bottom row is *, 0 and #. Changing one array means changing all four.
     */
    private static final int[] KEY_IDS = {
            R.id.number01, R.id.number02, R.id.number03,
            R.id.number04, R.id.number05, R.id.number06,
            R.id.number07, R.id.number08, R.id.number09,
            R.id.numberX, R.id.number00, R.id.numberXX};
    private static final String[] KEY_VALUES = {
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
    private static final String[] KEY_LETTERS = {
            "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "", "+", ""};
    private static final int[] KEY_CODES = {
            KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
            KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6,
            KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9,
            KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_POUND};

    private KeyboardListener listener;

    public Keyboard(Context context) {
        this(context, null);
    }

    public Keyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.abc_call_keyboard_layout, this, true);
        for (int i = 0; i < KEY_IDS.length; i++) {
            View key = findViewById(KEY_IDS[i]);
            ((TextView) key.findViewById(R.id.numberTexView)).setText(KEY_VALUES[i]);
            ((TextView) key.findViewById(R.id.letterText)).setText(KEY_LETTERS[i]);
            // onClick reads this index back; for example number05 gets tag 4, so a press reports
            // KEYCODE_5 with the value "5".
            key.setTag(i);
            key.setOnClickListener(this);
        }
        findViewById(R.id.callButton).setOnClickListener(this);
        findViewById(R.id.callVideo).setOnClickListener(this);
        // lay_down is the hide key.
        findViewById(R.id.lay_down).setOnClickListener(this);
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callButton:
                keyDown(KEY_AUDIO_CALL, "");
                break;
            case R.id.callVideo:
                keyDown(KEY_VIDEO_CALL, "");
                break;
            case R.id.lay_down:
                hide();
                // The listener receives KEY_HIDE as soon as the animation starts, not once the pad
                // is invisible.
                keyDown(KEY_HIDE, "");
                break;
            default:
                // Only the twelve keys carry a tag, and every other view with this listener is
                // matched above, so the cast always has an Integer to read.
                int index = (Integer) v.getTag();
                keyDown(KEY_CODES[index], KEY_VALUES[index]);
                break;
        }
    }

    private void keyDown(int code, String value) {
        // The listener is called with no null check, so setListener must run before the first
        // press.
        listener.keyDown(code, value);
    }

    /** Slides the pad out; it stays in the layout, invisible, as the screens' own hiding does. */
    private void hide() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.keyboard_hide_tobottom);
        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE keeps the pad's space in the parent's layout.
                setVisibility(View.INVISIBLE);
            }
        });
        startAnimation(animation);
    }

    /**
     * Receives the pressed keys: digits, * and # come with their KeyEvent code and their character
     * as value; the call and hide keys come with KEY_AUDIO_CALL, KEY_VIDEO_CALL or KEY_HIDE and an
     * empty value.
     */
    public interface KeyboardListener {
        void keyDown(int code, String value);
    }
}
