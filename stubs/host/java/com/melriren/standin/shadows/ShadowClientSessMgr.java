// Stand-in for the native client library `clientsess` behind com.melriren.core.ClientSessMgr: a
// Robolectric shadow whose natives send the calls to the stand-in meeting server (StandInServer)
// through NativeLink; the answers come back to the IC2SNotify given to CSMCreateEMClient.
package com.melriren.standin.shadows;

import com.melriren.bean.MeetingBaseItem;
import com.melriren.bean.UserInfo;
import com.melriren.core.ClientSessMgr;
import com.melriren.core.IC2SNotify;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Shadow of ClientSessMgr. Each native becomes a request named after it, with its arguments (the
 * handle left out).
 */
@Implements(ClientSessMgr.class)
public class ShadowClientSessMgr {

    private static int lastHandle;

    /** Skips System.loadLibrary("clientsess"). */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * Closes the connection to the server and forgets the notify and ShadowConferenceMgr's state.
     * Robolectric does not call this by itself: tests call it when they finish.
     */
    public static void reset() {
        NativeLink.reset();
        ShadowConferenceMgr.reset();
    }

    @Implementation
    protected static int CSMCreateEMClient(IC2SNotify notify, Object context) {
        NativeLink.setNotify(notify);
        return ++lastHandle;
    }

    @Implementation
    protected static void CSMConnect(int hMgr, String ip, short port) {
        NativeLink.connect(ip, port & 0xFFFF);
    }

    @Implementation
    protected static void CSMLogin(int hMgr, String user, String password, String domain, String version) {
        NativeLink.send("CSMLogin", user, password, domain, version);
    }

    @Implementation
    protected static void CSMLogout() {
        NativeLink.send("CSMLogout");
    }

    @Implementation
    protected static void CSMRegisiterUser(String userName, String password) {
        NativeLink.send("CSMRegisiterUser", userName, password);
    }

    @Implementation
    protected static void CSMGetBulletinMsg(long ulUserID) {
        NativeLink.send("CSMGetBulletinMsg", ulUserID);
    }

    @Implementation
    protected static void CSMGetUserInfo(String userName) {
        NativeLink.send("CSMGetUserInfo", userName);
    }

    @Implementation
    protected static void CallMeetingNum(String meetingNum) {
        NativeLink.send("CallMeetingNum", meetingNum);
    }

    @Implementation
    protected static void CSMModifyUserInfo(UserInfo userInfo) {
        NativeLink.send("CSMModifyUserInfo", userInfo);
    }

    @Implementation
    protected static void CSMFetchAllUser() {
        NativeLink.send("CSMFetchAllUser");
    }

    @Implementation
    protected static void CSMAddFriend(long ulUserID, String msg) {
        NativeLink.send("CSMAddFriend", ulUserID, msg);
    }

    @Implementation
    protected static void CSMDeleteFriend(long ulUserID) {
        NativeLink.send("CSMDeleteFriend", ulUserID);
    }

    @Implementation
    protected static void CSMSetRemarkName(long ulUserID, String remarkName) {
        NativeLink.send("CSMSetRemarkName", ulUserID, remarkName);
    }

    @Implementation
    protected static void CSMAcceptFriend(long ulFromUID, String msg) {
        NativeLink.send("CSMAcceptFriend", ulFromUID, msg);
    }

    @Implementation
    protected static void CSMRejectFriend(long ulFromUID, String msg) {
        NativeLink.send("CSMRejectFriend", ulFromUID, msg);
    }

    @Implementation
    protected static void CSMApplyJoinDomain(String domain) {
        NativeLink.send("CSMApplyJoinDomain", domain);
    }

    @Implementation
    protected static void CSMGetHeldMeeting(long ulUserID) {
        NativeLink.send("CSMGetHeldMeeting", ulUserID);
    }

    @Implementation
    protected static void CSMGetMeetingMembersByMeetingID(long ulMeetingID) {
        NativeLink.send("CSMGetMeetingMembersByMeetingID", ulMeetingID);
    }

    @Implementation
    protected static void CreateRoomMetting(MeetingBaseItem meetingBaseItem) {
        NativeLink.send("CreateRoomMetting", meetingBaseItem);
    }

    @Implementation
    protected static void CSMUpdataMeetingRoom(MeetingBaseItem meetingBaseItem) {
        NativeLink.send("CSMUpdataMeetingRoom", meetingBaseItem);
    }

    @Implementation
    protected static void DeleteMeetingRoom(long ulMeetingID) {
        NativeLink.send("DeleteMeetingRoom", ulMeetingID);
    }

    @Implementation
    protected static void CSMJoinMeetingRoom(long ulMeetingID, String meetingNum) {
        NativeLink.send("CSMJoinMeetingRoom", ulMeetingID, meetingNum);
    }

    @Implementation
    protected static void AddMeetingMember(long ulMeetingID, long ulUserID, int memberType) {
        NativeLink.send("AddMeetingMember", ulMeetingID, ulUserID, memberType);
    }

    @Implementation
    protected static void InviteMemberToMeeting(long ulMeetingID, long ulUserID) {
        NativeLink.send("InviteMemberToMeeting", ulMeetingID, ulUserID);
    }

    @Implementation
    protected static void DeleteMeetingMember(long ulMeetingID, long ulUserID) {
        NativeLink.send("DeleteMeetingMember", ulMeetingID, ulUserID);
    }

    @Implementation
    protected static void KickOutMeetingMember(long ulMeetingID, long ulUserID) {
        NativeLink.send("KickOutMeetingMember", ulMeetingID, ulUserID);
    }

    @Implementation
    protected static void CSMAcceptInvitation(int nType, long ulMeetingID, long ulInviterID) {
        NativeLink.send("CSMAcceptInvitation", nType, ulMeetingID, ulInviterID);
    }

    @Implementation
    protected static void CSMRejectInvitation(int nType, long ulMeetingID, long ulInviterID, long reason) {
        NativeLink.send("CSMRejectInvitation", nType, ulMeetingID, ulInviterID, reason);
    }

    @Implementation
    protected static void ExitMeeting(long ulMeetingID) {
        NativeLink.send("ExitMeeting", ulMeetingID);
    }
}
