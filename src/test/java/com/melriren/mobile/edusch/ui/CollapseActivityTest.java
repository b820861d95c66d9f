/*
 * Crashes a background thread and follows what happens next. A log file holding the exception is
 * written to the app's log directory and the process is killed. The crash screen then starts,
 * sends the log to the fake server and deletes it, and its restart button opens the splash screen.
 * The external storage root is first set to the parent of EMeetingApplication.LOG_DIR, so the log
 * lands where the test looks.
 */
package com.melriren.mobile.edusch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.google.gson.JsonObject;
import com.melriren.AppTestBase;
import com.melriren.EMeetingApplication;
import com.melriren.mobile.edusch.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CollapseActivityTest extends AppTestBase {

    @Test
    public void crashWritesLogOpensCrashScreenWhichUploadsLog() throws Exception {
        // The handler writes under the SD card path the app read when its class loaded; Robolectric
        // gives each test a new card, so this device keeps that one.
        File logDir = new File((String) ReflectionHelpers.getStaticField(EMeetingApplication.class, "LOG_DIR"));
        ShadowEnvironment.setExternalStorageDirectory(logDir.getParentFile().toPath());
        launch(SplashActivity.class);

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("课件解析失败");
        });
        worker.start();
        worker.join();
        File log = null;
        // Several files may end with the suffix; a file whose text holds this test's message is
        // the one taken.
        for (File f : logDir.listFiles()) {
            if (f.getName().endsWith("-云校.txt")
                    && new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("课件解析失败")) {
                log = f;
            }
        }
        assertTrue(log != null);
        // Robolectric records the kill instead of ending the test process, so the test can go on
        // to the crash screen.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        CollapseActivity crash = next(CollapseActivity.class);
        // A final copy of log, which the loop above reassigns, so the lambdas below can capture
        // it.
        File uploaded = log;
        waitUntil("the upload", () -> server.crashLogs().stream()
                .anyMatch(o -> o.get("name").getAsString().equals(uploaded.getName())));
        JsonObject sent = server.crashLogs().stream()
                .filter(o -> o.get("name").getAsString().equals(uploaded.getName())).findFirst().get();
        assertTrue(sent.get("text").getAsString().contains("java.lang.IllegalStateException: 课件解析失败"));
        waitUntil("the sent log is deleted", () -> !uploaded.exists());

        view(crash, R.id.collapse_restart).performClick();
        assertEquals(SplashActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
