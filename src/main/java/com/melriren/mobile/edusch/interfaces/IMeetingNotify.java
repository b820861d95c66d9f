package com.melriren.mobile.edusch.interfaces;

import com.melriren.bean.MeetingMemberBaseItem;

import java.util.List;

/**
 * Callbacks a meeting listener receives. They fire when members join, leave, are invited, kicked
 * out or deleted; when host, speaker and broadcast roles change; and when the meeting mode,
 * network status or desktop sharing changes. Most pass only the id of the member the event
 * concerns. onEndMeetingNotify is overloaded: one form takes no arguments and the other passes a
 * list of MeetingMemberBaseItem.
 */
public interface IMeetingNotify {
    // 其他人进入会议
    void OnAcceptJoinMeetingNotify(
            long ulMemberID);

    /**
     * 会议基本信息改变
     *
     * @param ulIntervalTime
     */
    void onMeetingBaseItemNotify(long ulIntervalTime);

    void onRoomMeetingCreateOverNotify();

    void onEndMeetingNotify();

    void OnRejectJoinMeetingNotify(
            long ulError, long ulMemberID);

    /**
     * Reports the member whose broadcast changed, with its previous and its new broadcast type.
     */
    void onBrocastMemberNotity(long ulMemberID, long preBroStatus, long ulBrocastStatus);

    void onKickOutMeetingMemberNotify();

    void onMemberBaseItemNotify();

    void onIEMMeetingInviteNotify(long ulMeetingID);

    /**
     * 其他人离开会议
     *
     * @param ulMemberID
     */
    void OnMemberLeaveMeetingNotity(long ulMemberID);

    void onLeaveRoomNotify(long ulMemberID);

    /**
     * 自己进入会议室
     */
    void OnSelfJoinMeetingRoomNotify();

    void OnSetMeetingModeNotify(long ulMeetingID, int uiMode);

    // 设置会议召集人
    void onSetHostManNotify(long ulMemberID);

    void OnVoiceRecordDisabledNotify();

    void onApplyHostNotify(long ulMemberID);

    void onApplyJoinMeetingNotify(long ulMemberID);

    void onApplySpokenManNotify(long ulMemberID);

    void onDeleteMeetingMemberNotify(long ulMemberID);

    void onMemberVideoChannelPossessedNotify(int nTotalFree);

    void onNewHostIDNotify(long ulNewHostID);

    void onReleaseHostNotify(long ulMemberID);

    void onReleaseSpokenManNotify(long ulMemberID);

    void onSetSpokenManNotify(long ulMemberID);

    /**
     * The status arrives as a long here, though IMeetingManager.updateMeetingMemberStatus takes a
     * byte.
     */
    void onUpdateUserStatusNotify(long ulMemberID, long ucStatus);

    void onSetMeetingTMType(long type);

    void onInitShareDeskTopEnvNotify(int iTMType, long ulMemberID);

    void onEndMeetingNotify(List<MeetingMemberBaseItem> list);

    /**
     * The network status is an int, the same type IMeetingManager.updateMeetingMemberNetStatus
     * takes.
     */
    void OnNetStatusChangedNOtify(long ulMemberID, int iStatus);

    void onFirstBrocastSelectNotify();

    /**
     * 分享桌面
     */
    void onSetShareDeskTopStatusNotify();
}
