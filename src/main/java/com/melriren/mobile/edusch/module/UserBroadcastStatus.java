/*
 * Ordinals 0 to 4 equal the native codes, but CAMERA_PREVIEW has ordinal 5 against code 6, so
 * values()[code] cannot map the camera preview code.
 */
package com.melriren.mobile.edusch.module;

/**
 * What a meeting member is broadcasting. The declaration order follows the native broadcast codes
 * (CONSTANTS.BROCAST_*): 0 audio and video, 1 video, 2 audio, 3 none, 4 screen sharing; the camera
 * preview is native code 6. Callers translate the codes themselves (MeetingModel).
 */
public enum UserBroadcastStatus {
    BROCAST_AUDIO_VIDEO,
    BROCAST_VIDEO,
    BROCAST_AUDIO,
    BROCAST_NONE,
    BROCAST_SHARE_SCREEN,
    CAMERA_PREVIEW
}
