/*
 * Handles meeting invitation broadcasts. When no invitation is already being handled, it records
 * the inviting user, the meeting id and the meeting type in application-wide state. It then opens
 * the dialing screen for audio meetings, or the meeting screen for any other type, forwarding all
 * invitation extras.
 */
package com.melriren.mobile.edusch.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melriren.EMeetingApplication;
import com.melriren.mobile.edusch.ui.meeting.DialingActivity;
import com.melriren.ui.video_conference.MeetingActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.log.BaseLog;

public class CallInReceiver extends BroadcastReceiver {
	private static final String TAG = CallInReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		BaseLog.print(TAG + ".CONSTANTS.EMEETING_ACTION_MEETING_INVITATION=="
				+ EMeetingApplication.getRecieveInviteNow());
		if (intent.getAction().equals(CONSTANTS.EMEETING_ACTION_MEETING_INVITATION)
				&& intent.getExtras().getInt("flag") == CONSTANTS.MEETING_INVITE) {
			Bundle bundle = intent.getExtras();
			// A nonzero stored inviter id means an invitation is already in progress, so every
			// later invitation is ignored while that value stays nonzero.
			if (EMeetingApplication.getRecieveInviteNow() == 0) {
				long meetingType = bundle.getLong("meetingType");
				// The inviter id is stored before any screen starts, so a second invitation
				// arriving meanwhile already sees a nonzero value.
				EMeetingApplication.setRecieveInviteNow(bundle.getLong("ulUserID"));
				EMeetingApplication.setulMeeetingID(bundle.getLong("ulMeetingID"));
				EMeetingApplication.setMeetingType(meetingType);
				if (meetingType == CONSTANTS.MEETING_TYPE_AUDIO) {
					// 跳转到拨号界面
					Intent aIntent = new Intent(context, DialingActivity.class);
					aIntent.putExtras(intent.getExtras());
					// A receiver's context is not an activity, so the new-task flag is required to
					// start an activity from here.
					aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(aIntent);

				} else {
					// 跳转到视频会议界面
					Intent vIntent = new Intent(context, MeetingActivity.class);
					vIntent.putExtras(intent.getExtras());
					vIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(vIntent);
				}
			}

		}
	}
}
