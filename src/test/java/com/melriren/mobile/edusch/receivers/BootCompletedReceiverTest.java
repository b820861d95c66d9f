/*
 * Sends ACTION_BOOT_COMPLETED to the app and checks what follows: the link service starts and logs
 * in the saved account, a later app start adds no second reconnect loop, a device without mobile
 * data still gets online reports, and stopping the service releases the wake lock taken at
 * screen-off. Each test waits on the service, the fake server or a broadcast rather than asserting
 * right away.
 */
package com.melriren.mobile.edusch.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.melriren.AppTestBase;
import com.melriren.mobile.edusch.services.NetworkConnectionSevice;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

public class BootCompletedReceiverTest extends AppTestBase {

    @Test
    public void bootStartsServiceThatLogsInWithSavedSettings() {
        saveAccount(USER, PASSWORD);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitUntil("the link service", () -> isRunning(NetworkConnectionSevice.class));
        waitUntil("the saved account online", () -> server.isOnline(server.userId(USER)));
    }

    /** The threads running the service's reconnect loop. */
    private static long reconnectLoops() {
        // Counts live threads whose stack holds a frame of NetworkConnectionSevice$1, the
        // service's first anonymous class. One running loop gives 1, and a second loop started
        // alongside it gives 2.
        return Thread.getAllStackTraces().values().stream().filter(stack -> java.util.Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().equals(NetworkConnectionSevice.class.getName() + "$1"))).count();
    }

    @Test
    public void appStartedAfterBootKeepsOneReconnectLoop() {
        saveAccount(USER, PASSWORD);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitUntil("the link service", () -> isRunning(NetworkConnectionSevice.class));
        startLoggedIn(USER, PASSWORD);
        // The pause gives a second loop, if the app start created one, time to appear before the
        // count.
        settle(100);
        assertEquals(1, reconnectLoops());
    }

    @Test
    public void wifiOnlyDeviceKeepsReportingTheLink() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the TYPE_MOBILE network info leaves the device without mobile data, so only
        // Wi-Fi can carry the link.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        final int[] online = {0};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only broadcasts whose "flag" extra is 1 are counted; a missing extra reads as 0
                // and adds nothing.
                online[0] += intent.getIntExtra("flag", 0) == 1 ? 1 : 0;
            }
        }, new IntentFilter("com.hinew.kemi.network_state"));
        saveAccount(USER, PASSWORD);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitUntil("the link reported online", () -> online[0] > 0);
    }

    @Test
    public void stoppedServiceLetsTheDeviceSleep() {
        // No account is saved here; this test only needs the service to be running.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitUntil("the link service", () -> isRunning(NetworkConnectionSevice.class));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        waitUntil("the wake lock", () -> ShadowPowerManager.getLatestWakeLock() != null
                && ShadowPowerManager.getLatestWakeLock().isHeld());
        app.stopService(new Intent(app, NetworkConnectionSevice.class));
        waitUntil("the service stopped", () -> !isRunning(NetworkConnectionSevice.class));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
