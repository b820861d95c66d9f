/*
 * Builds a SpannableStringBuilder that colors the first occurrence of the text passed to setText;
 * setText must come first, since indexOf with a null argument throws.
 */
package com.melriren.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

public class TextNumberMatcher {

    private int color;
    private String text;

    public TextNumberMatcher(int color) {
        this.color = color;
    }

    public void setText(String text) {
        this.text = text;
    }

    public SpannableStringBuilder getColorText(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int matchIndex = text.indexOf(this.text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(this.color);
        // With no match both ends become 0, so the span is empty and nothing is colored.
        int startIndex = matchIndex == -1 ? 0 : matchIndex;
        int endIndex = matchIndex == -1 ? 0 : matchIndex + this.text.length();
        builder.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

}
