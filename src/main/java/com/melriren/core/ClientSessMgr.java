/*
 * Declares the static native entry points of the clientsess library. Each call hands its arguments
 * to native code and returns void, so any outcome arrives later as an IC2SNotify callback.
 * CSMCreateEMClient must run first, because its handle is what CSMConnect and CSMLogin take. The
 * other calls take user and meeting ids directly.
 */
package com.melriren.core;

import com.melriren.bean.MeetingBaseItem;
import com.melriren.bean.UserInfo;

/**
 * Java side of the native client session library: connection, login, contacts and meeting rooms.
 * Results come back through the IC2SNotify given to CSMCreateEMClient.
 */
public class ClientSessMgr {

    static {
        // Runs once, when the class is first initialised. If the library cannot be loaded this
        // throws UnsatisfiedLinkError, and every later use of the class fails with
        // NoClassDefFoundError.
        System.loadLibrary("clientsess");
    }

    /**
     * Creates the client session and keeps the callback sink.
     *
     * @return the handle passed back to CSMConnect and CSMLogin
     */
    public static native int CSMCreateEMClient(IC2SNotify notify, Object context);

    /**
     * The port is a Java short, so ports above 32767 are passed in their wrapped form; for
     * example, 40000 becomes (short) 40000, which is -25536.
     */
    public static native void CSMConnect(int hMgr, String ip, short port);

    public static native void CSMLogin(int hMgr, String user, String password, String domain, String version);

    /**
     * Takes no handle, unlike CSMConnect and CSMLogin.
     */
    public static native void CSMLogout();

    /**
     * Registers a new account; the answer is OnRegisiterUser (0 registered, otherwise refused).
     */
    public static native void CSMRegisiterUser(String userName, String password);

    public static native void CSMGetBulletinMsg(long ulUserID);

    public static native void CSMGetUserInfo(String userName);

    public static native void CallMeetingNum(String meetingNum);

    /**
     * The UserInfo object itself is passed, so the native side reads its fields directly.
     */
    public static native void CSMModifyUserInfo(UserInfo userInfo);

    public static native void CSMFetchAllUser();

    public static native void CSMAddFriend(long ulUserID, String msg);

    public static native void CSMDeleteFriend(long ulUserID);

    public static native void CSMSetRemarkName(long ulUserID, String remarkName);

    public static native void CSMAcceptFriend(long ulFromUID, String msg);

    public static native void CSMRejectFriend(long ulFromUID, String msg);

    public static native void CSMApplyJoinDomain(String domain);

    public static native void CSMGetHeldMeeting(long ulUserID);

    public static native void CSMGetMeetingMembersByMeetingID(long ulMeetingID);

    /**
     * The meeting is described entirely by the fields of the MeetingBaseItem passed in.
     */
    public static native void CreateRoomMetting(MeetingBaseItem meetingBaseItem);

    public static native void CSMUpdataMeetingRoom(MeetingBaseItem meetingBaseItem);

    public static native void DeleteMeetingRoom(long ulMeetingID);

    /**
     * Takes both the meeting id and the meeting number.
     */
    public static native void CSMJoinMeetingRoom(long ulMeetingID, String meetingNum);

    /**
     * @param memberType CONSTANTS.MEMBER_TYPE_FOUNDER / APPLICANT / INVITER
     */
    public static native void AddMeetingMember(long ulMeetingID, long ulUserID, int memberType);

    public static native void InviteMemberToMeeting(long ulMeetingID, long ulUserID);

    public static native void DeleteMeetingMember(long ulMeetingID, long ulUserID);

    public static native void KickOutMeetingMember(long ulMeetingID, long ulUserID);

    /**
     * Inviter and meeting ids are Java long, while nType stays an int.
     */
    public static native void CSMAcceptInvitation(int nType, long ulMeetingID, long ulInviterID);

    /**
     * @param reason CONSTANTS.REJECT_BY_HAND / REJECT_BY_TIME_OUT / REJECT_BY_IN_A_CALL
     */
    public static native void CSMRejectInvitation(int nType, long ulMeetingID, long ulInviterID, long reason);

    public static native void ExitMeeting(long ulMeetingID);
}
