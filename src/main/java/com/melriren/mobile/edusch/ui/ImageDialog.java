/*
 * Shows one image in a dialog with its own style, and any tap closes it: a tap on the image
 * through its click listener, or a tap outside through setCanceledOnTouchOutside.
 */
package com.melriren.mobile.edusch.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.melriren.mobile.edusch.R;

/**
 * Dialog showing the image of its layout (the WeChat QR code); a tap on the image or outside closes it.
 */
public class ImageDialog extends Dialog {

    public ImageDialog(Context context) {
        super(context, R.style.ImageDialog);
        setContentView(R.layout.abc_dialog_image);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
