package com.melriren.mobile.edusch.receivers;

import android.content.Intent;

import com.melriren.AppTestBase;
import com.melriren.mobile.edusch.services.NetworkConnectionSevice;

import org.junit.Test;

public class BootCompletedReceiverTest extends AppTestBase {

    @Test
    public void bootStartsServiceThatLogsInWithSavedSettings() {
        saveAccount(USER, PASSWORD);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitUntil("the link service", () -> isRunning(NetworkConnectionSevice.class));
        waitUntil("the saved account online", () -> server.isOnline(server.userId(USER)));
    }
}
