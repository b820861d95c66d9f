/*
 * Relays meeting-control callbacks to the rest of the app as broadcasts. Most callbacks that have
 * a body build an Intent on CONSTANTS.EMEETING_ACTION_MEETING, tag it with a "flag" extra naming
 * the event, add member or meeting IDs, and send it through the application context, so receivers
 * tell these events apart only by that flag. The member-leave and set-host callbacks first compare
 * the meeting ID with the application's current one and send nothing when they differ.
 * Video-player creation uses its own action string and carries no flag.
 */
package com.melriren.core;

import android.content.Intent;
import android.os.Handler;

import com.melriren.EMeetingApplication;
import com.melriren.util.CONSTANTS;
import com.melriren.util.log.BaseLog;

public class ConfControlNotifyImpl implements IConfControlNotify {

    private Handler mHandler;
    /**
     * Holds the intent most recently built by OnMemberLeaveMeeting; every other callback builds a
     * local Intent instead.
     */
    private Intent intent;

    public ConfControlNotifyImpl(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void OnMicMute(boolean bmute) {

    }

    @Override
    public void OnBroadCastAV(long memberid) {

    }

    @Override
    public void OnBroadCastA(long memberid) {


    }

    @Override
    public void OnBroadCastV(long memberid) {


    }

    @Override
    public void OnStopBroadCast(long memberid) {


    }

    @Override
    public void OnMicMute(long memberid) {


    }

    @Override
    public void OnMicOpen(long memberid) {


    }

    @Override
    public void OnRequestLocalVideoSeting(Object vs) {


    }

    @Override
    public void OnSetLocalVideoSeting(Object vs) {


    }

    @Override
    public void OnSetMemberUnicast(long ulMeetingID, long ulMemberID, int nUnicastType, int nUnicastCmd) {

    }

    @Override
    public void OnMemberLeaveMeeting(long ulMemberID, long ulMeetingID, long leaveType) {
        BaseLog.print("OnMemberLeaveMeeting....=" + ulMemberID + "..ulMeetingID=" + ulMeetingID);
        // Both tests must pass: the event must belong to the meeting held by EMeetingApplication
        // and be a logout departure. With current meeting 42, a callback for meeting 42 with
        // leaveType MEMBER_LEAVE_MEETING_LOGOUT broadcasts ACTION_MEMBER_LEAVE, while the same
        // member leaving meeting 43, or leaving 42 with any other type, is only logged.
        if (ulMeetingID == EMeetingApplication.getulMeetingID() && leaveType == CONSTANTS.MEMBER_LEAVE_MEETING_LOGOUT) {
            intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
            intent.putExtra("flag", CONSTANTS.ACTION_MEMBER_LEAVE);
            intent.putExtra("ulMemberID", ulMemberID);
            EMeetingApplication.getContext().sendBroadcast(intent);
        }

    }

    @Override
    public void OnApplySpokenMan(long ulMeetingID, long ulMemberID) {
        BaseLog.print("OnApplySpokenMan.............");
        // Receivers listen for EMEETING_ACTION_MEETING and switch on "flag"; the IDs travel as
        // long extras keyed "ulMeetingID" and "ulMemberID", so they must be read with
        // getLongExtra.
        Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
        intent.putExtra("flag", CONSTANTS.ACTION_APPLY_SPOKENMAN);
        intent.putExtra("ulMeetingID", ulMeetingID);
        intent.putExtra("ulMemberID", ulMemberID);
        EMeetingApplication.getContext().sendBroadcast(intent);

    }

    @Override
    public void OnReleaseSpokenMan(long ulMeetingID, long ulMemberID) {
        BaseLog.print("OnReleaseSpokenMan.............");
        Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
        intent.putExtra("flag", CONSTANTS.ACTION_RELEASE_SPOKENMAN);
        intent.putExtra("ulMemberID", ulMemberID);
        intent.putExtra("ulMeetingID", ulMeetingID);
        EMeetingApplication.getContext().sendBroadcast(intent);
    }

    @Override
    public void OnSetSpokenMan(long ulMeetingID, long ulMemberID) {
        BaseLog.print("OnSetSpokenMan.............");
        Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
        intent.putExtra("flag", CONSTANTS.ACTION_SET_SPOKENMAN);
        intent.putExtra("ulMeetingID", ulMeetingID);
        intent.putExtra("ulMemberID", ulMemberID);
        EMeetingApplication.getContext().sendBroadcast(intent);
    }

    @Override
    public void OnRejectSpokenMan(long ulMeetingID, long ulMemberID) {
        BaseLog.print("OnRejectSpokenMan.............");
        Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
        // Only the member ID is put in the intent, here and in OnAcceptSpokenMan, so the meeting
        // ID argument does not reach receivers.
        intent.putExtra("flag", CONSTANTS.ACTION_REJECT_SPOKENMAN);
        intent.putExtra("ulMemberID", ulMemberID);
        EMeetingApplication.getContext().sendBroadcast(intent);
    }

    @Override
    public void OnAcceptSpokenMan(long ulMeetingID, long ulMemberID) {
        BaseLog.print("OnAcceptSpokenMan.............");
        Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
        intent.putExtra("flag", CONSTANTS.ACTION_ACCEPT_SPOKENMAN);
        intent.putExtra("ulMemberID", ulMemberID);
        EMeetingApplication.getContext().sendBroadcast(intent);
    }

    @Override
    public void OnSetHostMan(long ulMemberID, long ulMeetingID) {
        BaseLog.print("OnSetHostMan.............");
        // Arguments arrive member first and meeting second, the reverse of the spokesman
        // callbacks; only the member ID is forwarded, and only for the current meeting.
        if (ulMeetingID == EMeetingApplication.getulMeetingID()) {
            Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
            intent.putExtra("flag", CONSTANTS.ACTION_SET_HOSTMAN);
            intent.putExtra("ulMemberID", ulMemberID);
            EMeetingApplication.getContext().sendBroadcast(intent);
        }

    }

    @Override
    public void OnReleaseHostMan(long memberid) {
        BaseLog.print("OnReleaseHostMan.............");
        // No meeting check here, because this callback receives only a member ID; every
        // release-host event is broadcast.
        Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
        intent.putExtra("flag", CONSTANTS.ACTION_RELEASE_HOSTMAN);
        intent.putExtra("ulMemberID", memberid);
        EMeetingApplication.getContext().sendBroadcast(intent);
    }

    @Override
    public void OnSetMeetingTMType(long TMType, long ulMeetingID) {
        BaseLog.print("OnSetMeetingTMType.............");
        Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
        intent.putExtra("flag", CONSTANTS.ACTION_SWITCH_DISPLAY);
        // TMType goes in as a long under "type"; Bundle extras are typed, so reading it with
        // getIntExtra returns the default instead.
        intent.putExtra("type", TMType);
        intent.putExtra("ulMeetingID", ulMeetingID);
        EMeetingApplication.getContext().sendBroadcast(intent);
    }

    @Override
    public void OnNetStatusChanged(long ulMemberID, int netStatus) {
        // Sent without a log line; netStatus travels as an int extra.
        Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
        intent.putExtra("flag", CONSTANTS.ACTION_UPDATE_NET_STATUS);
        intent.putExtra("ulMemberID", ulMemberID);
        intent.putExtra("netStatus", netStatus);
        EMeetingApplication.getContext().sendBroadcast(intent);
    }

    @Override
    public void OnVoiceRecordDisabled() {
        BaseLog.print("OnVoiceRecordDisabled.............");
        Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
        intent.putExtra("flag", CONSTANTS.ACTION_RECORD_DISABLED);
        EMeetingApplication.getContext().sendBroadcast(intent);
    }

    @Override
    public void OnVideoPlayerCreated(final long ulMemberID, final short ulWidth, final short ulHeight) {
        // Uses its own action string rather than the meeting action and adds no flag, so only
        // receivers registered for that action see it; width and height are short extras and must
        // be read with getShortExtra.
        Intent intent = new Intent("com.hinew.surface_create");
        intent.putExtra("width", ulWidth);
        intent.putExtra("height", ulHeight);
        intent.putExtra("memberID", ulMemberID);
        EMeetingApplication.getContext().sendBroadcast(intent);
    }

    @Override
    public void OnSetMeetingMode(long ulMeetingID, int nMode) {
        BaseLog.print("OnSetMeetingMode.............");
        Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
        intent.putExtra("flag", CONSTANTS.ACTION_SET_MT_MODE);
        intent.putExtra("ulMeetingID", ulMeetingID);
        // nMode is an int extra, unlike the long meeting ID beside it.
        intent.putExtra("nMode", nMode);
        EMeetingApplication.getContext().sendBroadcast(intent);
    }

}
