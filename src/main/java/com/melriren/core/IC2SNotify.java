/*
 * Lists every callback the native session code makes into Java: connection state, login, contacts,
 * departments, groups, friends, domains, meetings and their members, bulletins and errors. Object
 * parameters are untyped, so an implementation must cast each one to the bean that the call
 * delivers. Item callbacks such as OnFriendItem take one object each, while end callbacks such as
 * OnFetchAllFriendEnd carry no data.
 */
package com.melriren.core;

/**
 * Callbacks of the native client session library (see ClientSessMgr.CSMCreateEMClient).
 */
public interface IC2SNotify {
    /**
     * Here context is a long, unlike the Object context that is given to CSMCreateEMClient.
     */
    void OnRawMessage(long msgid, long param, long context);

    void OnConnected();

    void OnReconnect(long ulError);

    void OnDisconnected(int error);

    void OnCurNetState(long ulCurNetState);

    void OnGetUserInfo(Object userInfo, int nDomainID);

    /**
     * The error code is a Java short, so values above 32767 arrive as negative numbers.
     */
    void OnMemberLogin(short usErrCode, long ulMemberID);

    void OnDeleteMeetingMember(short usErrCode, long ulMeetingID, long ulMemberID);

    void OnGetMeetingBaseItem(Object oMeetingBase);

    void OnGetMeetingMemberBaseItem(Object oMemberBaseItem);

    void OnApplyJoinMeeting(short usErrCode, long ulMeetingID, long ulMemberID, String strNickName);

    void OnAcceptJoinMeeting(long ulMeetingID, long ulMemberID);

    void OnRejectJoinMeeting(long ulMeetingID, long ulMemberID, long ulError);

    void OnSelfJoinMeetingRoom(short usErrCode, long ulMeetingID);

    void OnOtherJoinMeetingRoom(short usErrCode, long uMemberid, long ulMeetingID);

    void Meeting_InviteUserJoinMeeting(long ulMeetingID, long ulUserID);

    void OnIEMMeetingInvite(long ulMeetingID, long ulUserID, long nType, String strNickName);

    void OnReceivedMeetingData(long uMemberid, Object rCmdPacket);

    void OnShowMessage(String str);

    void OnExitMeeting();

    /**
     * ucStatus arrives as a Java char, an unsigned 16-bit value; read it as a number, such as
     * (int) ucStatus.
     */
    void UpdateMeetingMemberStatus(long ulMeetingID, long ulMemberID, char ucStatus);

    void UpdateMeetingStatus(long ulMeetingID, char ucStatus);

    void OnDepartItem(Object departItem);

    void OnDepartMemberItem(Object departMemberItem);

    void OnGroupItem(Object groupItem);

    void OnGroupMemberItem(Object groupMemberItem);

    void OnUserListItem(Object userItem);

    void OnDeleteGroup(long ulGroupID);

    void OnAddGroup(Object group);

    void OnFriendItem(Object userItem);

    void OnFetchAllFriendEnd();

    void OnSearchFriend(Object userItem);

    void OnSearchFriendEnd();

    void OnAddFriend(Object userItem);

    void OnDeleteFriend(long ulUserID);

    void OnAddGroupMember(Object groupMemberItem);

    void OnDeleteGroupMember(long ulUserID, long ulGroupID);

    void OnFetchAllGroupMemberEnd(String type);

    void OnRoomMeetingCreateOver(Object meetingBaseItem);

    void OnAddMeetingMember(long ulErrCode, long ulMeetingID, long ulMemberID);

    /**
     * Overloads the two-argument OnUpdateUserStatus below; an implementation must override both,
     * and only this form carries the meeting id.
     */
    void OnUpdateUserStatus(long ulMeetingID, long ulUserID, long ucStatus);

    void OnUpdateUserStatus(long ulUserID, long ucStatus);

    void UpdateUserMeetingInfo(long ulUserID, long ulMeetingID, long ulState, long ulMeetingType);

    void OnDomainItem(String strDomain);

    void OnHeldMeetingBaseItem(Object meetingBaseItem);

    void OnMeetingMemberInfo(long ulMeetingID, long ulMemberID, String strmemberName, int nTheLastMember);

    void OnModifyMeeting(int usErrCode, long ulMemberID, Object meetingBaseItem);

    void OnFetchDomainEnd();

    void OnRegisiterUser(int ret);

    void OnModifyGroup(Object groupinfos);

    void OnMobileNOCheck(Object userInfo);

    void OnKickOutMeetingMember(long ulMeetingID, long ulMemberID);

    void OnEndMeeting(long ulMeetingID);

    void OnMeetingBaseItem(Object pMeetingBaseItem, long ulIntervalTime);

    void OnMemberBaseItem(Object pMemberBaseItem);

    void OnBrocastMember(long ulMeetingID, long uMemberid, long uBrocastState);

    void OnFirstBrocastSelect();

    void OnModifyUserInfo(int ret);

    void OnMemberVideoChannelPossessed(long ulMemberID, int nBrocasType, int nTotalFree);

    void OnSetRemarkName(int ret);

    void OnGetDesUserInfo(Object pUserInfo, int ret);

    void OnFetchAllUserEnd();

    void OnSetHostMan(long ulMemberID, long ulMeetingID);

    void OnShowErrorMessage(long nErrorCode);

    void OnDeleteMeetingRoom(short usErrCode, long ulMeetingID);

    void OnFetchBulletin(Object messageBean);

    void OnNewSysMsg(long ulSysMsgID);

    void OnCallMeetingNum(Object meetingBaseItem, String strMeetingNum, int nRet);
}
