/*
 * Defines the register confirmation dialog on top of the shared ui Dialog. getContentView supplies
 * the abc_register_confirm_dialog layout. The nested Builder overrides create and show so that
 * callers get this subclass, with show also displaying it before returning.
 */
package com.melriren.mobile.edusch.ui.register;

import android.content.Context;
import android.util.Log;

import com.melriren.mobile.edusch.R;

public class Dialog extends com.melriren.mobile.edusch.ui.Dialog {

    private static final String TAG = "REGISTER_DIALGO";

    /**
     * Private, so instances come only from the Builder, which passes its Pt.
     */
    private Dialog(Parameter Pt) {
        super(Pt);
    }


    @Override
    protected int getContentView() {
        Log.d(TAG, "REGISTER DIALOG CONTENT");
        return R.layout.abc_register_confirm_dialog;
    }


    public static class Builder extends com.melriren.mobile.edusch.ui.Dialog.Builder {
        public Builder(Context con) {
            super(con);
        }

        @Override
        public Dialog show() {
            Dialog dialog = new Dialog(Pt);
            dialog.show();
            return dialog;
        }

        @Override
        public Dialog create() {
            Dialog dialog = new Dialog(Pt);
            return dialog;
        }
    }
}
