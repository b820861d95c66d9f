/*
 * Overrides only getFlag, so all picking, filtering and result handling comes from InviteActivity;
 * the returned 3 is the only thing that sets this screen apart from it.
 */
package com.melriren.mobile.edusch.ui.meeting;

import com.melriren.mobile.edusch.ui.contacts.InviteActivity;

/**
 * 邀请加入视频会议: the contact picker that MeetingActivity opens (request 1053) to invite more
 * people into a running video meeting. It is InviteActivity with the video-meeting flag: on
 * "add", the people not yet in the meeting go into BaseFragmentActivity.selected (at most 15
 * people in all) and the result is RESULT_OK.
 */
public class InvitedJoinMeetingActivity extends InviteActivity {

    /** InviteActivity's flag for this screen, next to CONSTANTS.FROM_VOICE_MEETING (0) etc. */
    public static final int FROM_VIDEO_MEETING = 3;

    @Override
    protected int getFlag() {
        return FROM_VIDEO_MEETING;
    }
}
