/*
 * Implements IAVCaptureNotify by turning each of the four start and stop callbacks into an empty
 * message with the matching CONSTANTS code. Every callback does only a log line and a send, so it
 * returns at once on whatever thread calls it, and the work happens later on the Handler's thread.
 */
package com.melriren.core;

import android.os.Handler;

import com.melriren.util.CONSTANTS;
import com.melriren.util.log.BaseLog;

/**
 * Forwards the media component's capture requests to the Handler as START/STOP_CAPTURE_VIDEO and
 * START/STOP_CAPTURE_AUDIO messages, so they are handled on the Handler's thread.
 */
public class AVCaptureNotifyImpl implements IAVCaptureNotify {

    /**
     * Set only in the constructor; a null handler makes every callback throw.
     */
    private Handler mHandler;

    public AVCaptureNotifyImpl(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void OnStartCaptureAudio() {
        BaseLog.print("AVCaptureNotifyImpl.OnStartCaptureAudio");
        // An empty message carries no data; its what code alone tells the receiver which capture
        // to act on.
        mHandler.sendEmptyMessage(CONSTANTS.START_CAPTURE_AUDIO);
    }

    @Override
    public void OnStartCaptureVideo() {
        BaseLog.print("AVCaptureNotifyImpl.OnStartCaptureVideo");
        mHandler.sendEmptyMessage(CONSTANTS.START_CAPTURE_VIDEO);
    }

    @Override
    public void OnStopCaptureAudio() {
        BaseLog.print("AVCaptureNotifyImpl.OnStopCaptureAudio");
        mHandler.sendEmptyMessage(CONSTANTS.STOP_CAPTURE_AUDIO);
    }

    @Override
    public void OnStopCaptureVideo() {
        BaseLog.print("AVCaptureNotifyImpl.OnStopCaptureVideo");
        mHandler.sendEmptyMessage(CONSTANTS.STOP_CAPTURE_VIDEO);
    }
}
