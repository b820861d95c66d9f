/*
 * initNotificationData sets the data and showNotification then builds the notification from
 * whatever the three fields hold at that moment. Calling show before init leaves the ticker, title
 * and text null. Every notification uses the same id, so each show replaces the one before and
 * cancelNotification removes it.
 */
package com.melriren.mobile.edusch.notifiycation;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melriren.mobile.edusch.R;

/**
 * The ongoing status-bar notification shown while a call runs in the background. Tapping it
 * brings the call activity that showed it back to the front.
 */
public class NotificationExtend {

    private static final int NOTIFICATION_ID = 0x4d45;

    private final Activity activity;
    private final NotificationManager manager;
    private String state;
    private String title;
    private String text;

    public NotificationExtend(Activity activity) {
        this.activity = activity;
        this.manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * @param state ticker text, e.g. "正在通话:nick"
     * @param title the other party
     * @param text  the call state
     */
    public void initNotificationData(String state, String title, String text) {
        this.state = state;
        this.title = title;
        this.text = text;
    }

    public void showNotification() {
        Intent intent = new Intent(activity, activity.getClass());
        // REORDER_TO_FRONT brings a running instance of the activity forward instead of stacking a
        // new one, and SINGLE_TOP keeps it from being re-created when it is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent is reused
        // and its extras are replaced on each show.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(activity)
                .setSmallIcon(R.drawable.ic_launcher1)
                .setTicker(state)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    public void cancelNotification() {
        manager.cancel(NOTIFICATION_ID);
    }
}
