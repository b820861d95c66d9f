/*
 * Inflates its header layout into itself and keeps the number text and the delete button. The
 * owner pushes the whole number string with setText after each change and supplies the delete
 * behaviour through the two listener setters.
 */
package com.melriren.mobile.edusch.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriren.mobile.edusch.R;

/**
 * Header showing the number being dialled, with a delete button (id deleteButton): a click
 * removes the last digit and a long press clears the number, both handled by the listeners set here.
 */
public class CallHeadLayout extends LinearLayout {

    private final TextView numberText;
    private final View deleteButton;

    /**
     * Having only this constructor, the view is made in code and cannot be inflated from layout
     * XML.
     */
    public CallHeadLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.abc_call_header_layout, this, true);
        numberText = (TextView) findViewById(R.id.callNumberTextt);
        deleteButton = findViewById(R.id.deleteButton);
    }

    /**
     * Replaces the whole text; nothing is appended.
     */
    public void setText(String number) {
        numberText.setText(number);
    }

    public void setDeleteOnClickListener(View.OnClickListener listener) {
        deleteButton.setOnClickListener(listener);
    }

    public void setDeleteOnLongClickListener(View.OnLongClickListener listener) {
        deleteButton.setOnLongClickListener(listener);
    }
}
