/*
 * Logs, on the main thread, each message that the native notifier classes post, identified by its
 * what code; nothing else is done with them. Senders such as AVCaptureNotifyImpl send empty
 * messages with CONSTANTS codes, and any code without its own case falls to the default branch,
 * which logs the number together with the Bundle.
 */
package com.melriren;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melriren.util.CONSTANTS;
import com.melriren.util.log.BaseLog;

/**
 * Application-wide handler on the main thread. The native notifiers post to it: raw native
 * messages (RAW_MSG), the JNI timer tick (CSM_JNI_TIMER), capture start/stop from
 * AVCaptureNotifyImpl and whiteboard changes from WBNotifyImpl. Nothing in the app acts on these
 * yet, so each one is only logged with its data.
 */
public class MainHandler extends Handler {

    public MainHandler() {
        // Binding to the main looper makes handleMessage run on the UI thread, whichever thread
        // constructs this handler.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case CONSTANTS.RAW_MSG:
                // getData creates an empty Bundle when none was attached, so the log line shows
                // that Bundle rather than null.
                BaseLog.print("MainHandler RAW_MSG " + msg.getData());
                break;
            case CONSTANTS.CSM_JNI_TIMER:
                // Periodic tick; not logged so it does not flood the log.
                break;
            case CONSTANTS.START_CAPTURE_VIDEO:
                BaseLog.print("MainHandler START_CAPTURE_VIDEO");
                break;
            case CONSTANTS.STOP_CAPTURE_VIDEO:
                BaseLog.print("MainHandler STOP_CAPTURE_VIDEO");
                break;
            case CONSTANTS.START_CAPTURE_AUDIO:
                BaseLog.print("MainHandler START_CAPTURE_AUDIO");
                break;
            case CONSTANTS.STOP_CAPTURE_AUDIO:
                BaseLog.print("MainHandler STOP_CAPTURE_AUDIO");
                break;
            // An unlisted code is not treated as an error; it is logged like the whiteboard
            // messages.
            default:
                // Whiteboard messages 1058-1063 carry int extras such as "pageid" and "objid".
                BaseLog.print("MainHandler what=" + msg.what + " " + msg.getData());
                break;
        }
    }
}
