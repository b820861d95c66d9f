package com.melriren.mobile.edusch.interfaces;

import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.mobile.edusch.module.UserBroadcastStatus;

/**
 * Commands and queries for a video meeting. They cover creating, joining and leaving it; inviting,
 * accepting, rejecting and kicking out members; and setting host, speaker, director and broadcast
 * roles. Several queries come in two forms, one for the local user and one taking a member id,
 * such as isHost, isSpeaker and isDirector. Ids, meeting types and states are all passed as long
 * values.
 */
public interface IMeetingManager {
    // 进入视频会议
    void createMeeting(long mtType);

    /**
     * 加入主会场
     */
    void meetingConnect(long mType);

    void inviteToMeeting(long ulMember);

    /**
     * 接受入会邀请
     *
     * @param ulMeetingID
     * @param ulMemberID
     */
    void acceptInvitation(long ulMeetingID, long ulMemberID);

    /**
     * Takes an error code and a user id, while rejectInvitationByHand takes the meeting id and the
     * member.
     */
    void rejectInvitation(long ulError, long ulUserID);

    void rejectInvitationByHand(long ulMeetingID, long member);

    boolean isHost(long id);

    boolean isHost();


    int meetingMemberInRoomCount();

    int meetingMemberCount();

    /**
     * Takes the status as a byte, while IMeetingNotify.onUpdateUserStatusNotify reports it as a
     * long.
     */
    void updateMeetingMemberStatus(long ulUserID, byte ucStatus);

    void updateMeetingMemberNetStatus(long ulUserID, int iNetStat);

    /**
     * 判断是不是演讲者 .
     */
    boolean isSpeaker();

    /**
     * Returns a member's broadcast state as a raw long; getMemberBroadcastStatus gives it as a
     * UserBroadcastStatus instead.
     */
    long getMemberBroadcastStatusByID(long id);

    void getChannelCount(long bizCode, int channelType, int panelType, int displayType);

    /**
     * The quality is typed Object, so each implementation decides which value type it accepts.
     */
    void setVideoQuality(Object quality);

    void initShareDeskTopEnv();

    void setMeetingMode(int meetingmode);

    public void updateMeetingMembers(long ulMemberID);

    void updateMeetingMemberBroStatus(long ulMemberID, long uBrocastState);

    int meetingBrocastCount();

    int meetingBroAVCount();

    public boolean isDirector(long ulMemberID);

    /**
     * 取消会议
     */
    void exitMeeting();

    public void resendInVitation(long ulMemberID, long ulState);

    void endMeeting();

    void reInvite(long ulMemberID);

    String getMeetingMemberName(MeetingMemberBaseItem member);

    public MeetingMemberBaseItem getMeetingMemberBaseItem(long ulMemberID);

    // 踢人
    void kickOut(long member);

    void brocastAudio(long ulMemberID);

    void brocastVideo(long ulMemberID);

    void selfJoinMeeting(long ulMeetingID);

    public void deleteMeetingMember(long ulMeetingID, long ulMemberID);

    public void setSpkeaer(long ulMemberID);

    public void releaseSpkeaer(long ulMemberID);

    public UserBroadcastStatus getMemberBroadcastStatus(long ulMemberID);

    public boolean isInMeeting(long ulMemberID);

    public void setHost(long ulMemberID);

    void switchDisplay();

    public void shareUrScreen(boolean ifBrocast);

    public void switchSyncDisplay(long type, long ulMeetingID);

    public boolean isSharer(long ulMemberID);

    public boolean isDirector();

    public boolean isSpeaker(long ulMemberID);

    /**
     * Sets what the member broadcasts, one of the CONSTANTS.BROCAST_* types, the same codes
     * IMeetingNotify.onBrocastMemberNotity delivers.
     */
    public void broadcast(long ulMemberID, long broType);

    void stopRecvAVFromOthers(long ulMemberID);

    void recvAVFromOthers(long ulMemberID);
}
