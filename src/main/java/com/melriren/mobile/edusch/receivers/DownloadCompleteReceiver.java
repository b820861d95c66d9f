/*
 * Filters first by action and then by download id against the static downId. Only for a match does
 * it build an install intent for the package file in the public Downloads directory.
 */
package com.melriren.mobile.edusch.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * When the update package that AppUpdateManager enqueued has been downloaded, opens it for
 * installation. Other downloads are ignored.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    /**
     * DownloadManager id of the update package, set by AppUpdateManager.startUpdate.
     */
    public static long downId;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        // A broadcast without the id extra yields -1.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (id != downId) {
            return;
        }
        // The file path is fixed rather than read from the download's record, so it must match the
        // destination AppUpdateManager gave the request.
        File apkFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "heycall.apk");
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // NEW_TASK is required because a receiver's Context is not an activity.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(install);
    }
}
