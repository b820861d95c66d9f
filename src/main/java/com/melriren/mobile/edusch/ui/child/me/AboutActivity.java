/*
 * Sets up a titled screen whose return button closes it and whose version line fills
 * version_number with UIUtils.getVersion.
 */
package com.melriren.mobile.edusch.ui.child.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.util.UIUtils;

/**
 * 关于: shows the app's version name.
 */
public class AboutActivity extends SwipeBackActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.abc_activity_about);
        UIUtils.initSystemBarStyle(this);
        ((Button) findViewById(R.id.btn_return)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_activity_title)).setText("关于");
        // version_number holds a %s for the version name, e.g. "版本号：%s".
        ((TextView) findViewById(R.id.versionTextView))
                .setText(getString(R.string.version_number, UIUtils.getVersion(this)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_return) {
            // Only the return button is handled; it closes the screen.
            finish();
        }
    }
}
