/*
 * show builds, configures and displays the dialog in one call and returns it so the caller can
 * dismiss it. The spinner animation is tied to the dialog's start and stop, so it runs only while
 * the dialog is showing.
 */
package com.melriren.mobile.edusch.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.melriren.mobile.edusch.R;

/**
 * Small waiting dialog: a turning spinner and an optional message.
 */
public class CustomProgress extends Dialog {

    public CustomProgress(Context context) {
        super(context, R.style.Custom_Progress);
    }

    /**
     * Builds and shows a waiting dialog.
     *
     * @param message        text under the spinner; hidden when empty
     * @param cancelable     whether the back key closes it
     * @param cancelListener called when it is cancelled, may be null
     */
    public static CustomProgress show(Context context, CharSequence message, boolean cancelable,
                                      DialogInterface.OnCancelListener cancelListener) {
        CustomProgress dialog = new CustomProgress(context);
        // The content view must be set before findViewById; otherwise no message view is found.
        dialog.setContentView(R.layout.progress_custom);
        TextView messageView = (TextView) dialog.findViewById(R.id.message);
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
        dialog.setCancelable(cancelable);
        // Touches outside never close it, whatever cancelable says; only the back key can, and
        // only when that is allowed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onStart() {
        super.onStart();
        findViewById(R.id.spinnerImageView).startAnimation(
                AnimationUtils.loadAnimation(getContext(), R.anim.spinner));
    }

    @Override
    protected void onStop() {
        // The animation is cleared before super.onStop, so the spinner stops when the dialog is
        // hidden or dismissed.
        findViewById(R.id.spinnerImageView).clearAnimation();
        super.onStop();
    }
}
