/*
 * Gives feedback for a finished scan by playing R.raw.beep through a new MediaPlayer each time and
 * then vibrating. Each call is independent, and each player releases itself when its sound ends.
 */
package com.melriren.luo.projection.camera;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.melriren.mobile.edusch.R;

/**
 * Signals a scanned code: the beep sound (only when the ringer is on normal) and a short vibration.
 */
public final class BeepManager {

    private static final long VIBRATE_DURATION = 200L;

    /**
     * Supplies the audio and vibrator services and serves as the context for each player.
     */
    private final Activity activity;

    public BeepManager(Activity activity) {
        this.activity = activity;
        // The volume keys set the volume of the beep while the scanner is open.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void playBeepSoundAndVibrate() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // In silent and vibrate modes the sound is skipped, but the vibration below still runs.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            MediaPlayer player = MediaPlayer.create(activity, R.raw.beep);
            // create gives null when the sound cannot be prepared.
            if (player != null) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Releasing here frees the player once playback ends; no other reference
                        // to it is kept.
                        mp.release();
                    }
                });
                player.start();
            }
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 200 ms on every call, whatever the ringer mode.
        vibrator.vibrate(VIBRATE_DURATION);
    }
}
