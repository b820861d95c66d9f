/*
 * On creation it wires the two buttons and at once hands every file in the crash directory to
 * EMeetingApplication.uploadLog, which does the sending. The screen then waits for the user:
 * restart starts SplashActivity in a fresh task, and exit just finishes.
 */
package com.melriren.mobile.edusch.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.melriren.EMeetingApplication;
import com.melriren.mobile.edusch.R;

import java.io.File;

/**
 * Crash screen, started by the application's uncaught-exception handler after it wrote the crash
 * log to /kemi/. It sends the crash logs to the server and lets the user restart the app or leave.
 * It runs in its own process, since the crashed one is killed right after starting it.
 */
public class CollapseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_collapse_activity);
        findViewById(R.id.collapse_restart).setOnClickListener(this);
        findViewById(R.id.collapse_exit).setOnClickListener(this);
        uploadCrashLogs();
    }

    /** Uploads every log in the crash directory; each one is deleted once the upload succeeds. */
    private void uploadCrashLogs() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/kemi/");
        File[] logs = dir.listFiles();
        // listFiles returns null when the directory does not exist or cannot be read, for example
        // when no crash log was ever written; then there is nothing to upload.
        if (logs == null) {
            return;
        }
        EMeetingApplication application = (EMeetingApplication) getApplication();
        for (File log : logs) {
            // Subdirectories are skipped; only plain files go to uploadLog.
            if (log.isFile()) {
                application.uploadLog(log);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collapse_restart:
                Intent intent = new Intent(this, SplashActivity.class);
                // CLEAR_TASK together with NEW_TASK removes any activities left in the task before
                // SplashActivity starts, so the app begins again from its launch screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            case R.id.collapse_exit:
                finish();
                break;
            default:
                break;
        }
    }
}
