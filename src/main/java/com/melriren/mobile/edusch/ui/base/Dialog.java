/*
 * Subclass whose Builder returns this type from create(); the inherited show() calls create(), so
 * it also returns this type.
 */
package com.melriren.mobile.edusch.ui.base;

import android.content.Context;

/**
 * Dialog with title, message, optional content and two buttons; the same dialog as
 * {@link com.melriren.mobile.edusch.ui.Dialog}, with its layout.
 */
public class Dialog extends com.melriren.mobile.edusch.ui.Dialog {

    protected Dialog(Parameter Pt) {
        super(Pt);
    }

    public static class Builder extends com.melriren.mobile.edusch.ui.Dialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public Dialog create() {
            // Pt is the builder's protected Parameter, filled by the inherited setters.
            return new Dialog(Pt);
        }
    }
}
