/*
 * Follows an update from offer to install. The fake server publishes a newer release, the
 * logged-in app shows a dialog containing "发现新版本", and its positive button enqueues a
 * DownloadManager request. The matching download-complete broadcast then starts the package
 * installer. DownloadCompleteReceiver.downId ties the request to the broadcast, and a completion
 * for any other id must start nothing. A second test expects no offer when the server publishes no
 * release.
 */
package com.melriren.mobile.edusch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.melriren.AppTestBase;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.receivers.DownloadCompleteReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;

public class AppUpdateTest extends AppTestBase {

    /** The "发现新版本" dialog on screen, or null. */
    private static Dialog updateOffer() {
        // getShownDialogs lists every dialog shown so far, so isShowing filters out the dismissed
        // ones; the text is gathered from the whole decor view.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && screenText(d.getWindow().getDecorView()).contains("发现新版本")) {
                return d;
            }
        }
        return null;
    }

    private void startLoggedIn() {
        saveAccount(USER, PASSWORD);
        launch(SplashActivity.class);
        next(MainActivity.class);
    }

    @Test
    public void newerReleaseIsDownloadedBySystemAndOpenedForInstall() throws Exception {
        server.releaseApp("1.1");
        startLoggedIn();
        waitUntil("the update offer", () -> updateOffer() != null);
        updateOffer().findViewById(R.id.buttonPositive).performClick();

        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // downId holds the id of the request the click enqueued, and the shadow hands back that
        // request so its source and destination can be checked.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(DownloadCompleteReceiver.downId));
        assertEquals("http://127.0.0.1:8888/download/Comi.apk", request.getUri().toString());
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "heycall.apk");
        assertEquals(Uri.fromFile(apk), request.getDestination());

        // The system fetches the package and announces the finished download; others are ignored.
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), httpGet(request.getUri().toString()));
        // Clearing drops the starts of the splash and main screens, so the checks below see only
        // starts caused by the two broadcasts.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DownloadCompleteReceiver.downId + 1));
        settle(50);
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DownloadCompleteReceiver.downId));
        settle(50);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void sameVersionOffersNoUpdate() {
        startLoggedIn();
        // The wait gives the version check time to finish, so a missing dialog isn't just a late
        // one.
        settle(1500);
        assertNull(updateOffer());
    }
}
