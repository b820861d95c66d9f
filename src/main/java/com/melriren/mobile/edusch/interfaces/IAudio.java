/*
 * Start and stop calls for audio recording.
 */
package com.melriren.mobile.edusch.interfaces;

public interface IAudio {

    void startAudioRecord();
    void stopAudioRecord();

}
