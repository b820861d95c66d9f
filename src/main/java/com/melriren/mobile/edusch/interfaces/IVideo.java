/*
 * Starts and stops sending the local camera, and reports each Action outcome back through
 * VideoListener.videoAction.
 */
package com.melriren.mobile.edusch.interfaces;

/**
 * Starts and stops sending the local camera; each stop ends the preceding start.
 */
public interface IVideo {

    void startVideoRecord();
    void stopVideoRecord();

    /**
     * Outcome of opening or closing the camera, reported to a VideoListener.
     */
    enum Action {
        OPEN_SUCCESS,
        OPEN_FAILURE,
        CLOSE_SUCCESS
    }

    public interface VideoListener {
        void videoAction(Action action);
    }

}
