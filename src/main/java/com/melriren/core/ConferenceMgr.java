/*
 * Gathers the Java entry points into the native library loaded in the static initializer. Most are
 * static natives covering meeting connection, capture, surfaces, spokesman, host and broadcast
 * members, and desktop sharing. The remaining natives are instance methods, mainly whiteboard
 * sends plus some broadcast and frame calls, and these need the object returned by getInstance.
 * Callback objects are handed to the native side through MeetingSetCaptureAndControlNotify.
 */
package com.melriren.core;

import android.view.Surface;

public class ConferenceMgr {
    private static ConferenceMgr conferenceMgr = null;

    /**
     * Created on the first call and reused afterwards; the non-static natives below must be called
     * on this instance.
     */
    public static ConferenceMgr getInstance() {
        if (conferenceMgr == null) {
            conferenceMgr = new ConferenceMgr();
        }
        return conferenceMgr;
    }

    static {
        // Runs once when the class is initialized, so touching any member, static natives
        // included, loads the library first; if it cannot be found, initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("clientsess");
    }

    /**
     * Object parameters here and below let any value compile; the native code alone decides what
     * it accepts.
     */
    public static native void MeetingConnect(Object cconfParam);

    public static native boolean MeetingIsMyMeeting();

    public static native void SetVideoQuality(Object vs);

    public static native boolean ReceiveMemberAV(long memberid);

    public static native boolean StopReceiveMemberAV(long memberid);

    public static native void StartLocalVideoCap();

    public static native void StopLocalVideoCap();

    public static native void StartLocalAudioCap();


    /**
     * Attaches a Surface for one member ID; ReleaseMeetingSurface takes the same ID.
     */
    public static native void MeetingSetSurface(Surface surface, long memberid);

    public static native void ReleaseMeetingSurface(long memberid);

    /**
     * 设置摄像头前置回调，后置回调
     *
     * @param isFront true 前置，false 后置
     */
    public static native void MeetingSetIsCameraFront(boolean isFront);

    public static native void JudgeFreeChannel(long ulMeetingID, int nChannelType, int nVideoType, int nAudioType);

    /**
     * 底层回调函数
     *
     * @param captureNotify
     * @param controlNotify
     * @param wbNotify
     */
    public static native void MeetingSetCaptureAndControlNotify(Object captureNotify, Object controlNotify, Object wbNotify);

    public static native void LeaveMeeting();

    public static native void ApplyMeetingSpokenMan(long ulMeetingID, long ulMemberID);


    public static native void RejectJoinMeeting(long ulMeetingID, long ulMemberID);

    public static native void AcceptJoinMeeting(long ulMeetingID, long ulMemberID);

    public static native void SetMeetingSpokenMan(long ulMeetingID, long ulMemberID);

    public static native void ReleaseMeetingSpokenMan(long ulMeetingID, long ulMemberID);

    public static native void SetGamaProcess(int gama);

    public static native void SetShareDeskTopStatus(boolean nType);

    /**
     * 获取桌面共享是否开启。
     */
    public static native boolean GetShareDeskTopStatus();

    public static native boolean IsShareDeskTopCreator();

    public static native int InitShareDeskTopEnv(Object surface);

    public static native void ReleaseShareDeskTopSurface();

    public static native void SetShareDeskTopSurface(Object surface, int nType);

    /**
     * Overloaded with SetBrocastMember(long, long) further down: SetBrocastMember(id, 1) picks
     * this int version, while a long second argument such as 1L picks the other.
     */
    public static native void SetBrocastMember(long ulMeetingID, int ispen);

    public native void MTWB_SendAddObject(int nPageID, Object wbobject);

    public static native void SetMeetingTMType(long ulMeetingID, long TMType);

    public static native void SetMeetingHostMan(long ulMeetingID, long MemberID, int On);

    public static native void SetMeetingMode(long ulMeetingID, int nMode);

    public static native void SetBrocastMember(long mulMeetingID, long MemberID);

    public native void MTAVAudioCaptureNotifyFrame(byte[] frameData, int length);

    public static native void MTAVVideoCaptureNotifyFrame(byte[] yuv420, int nWidth, int nHeight);

    public native void MTWB_SendPageCmd(byte nType, int nPageNum);

    /**
     * The two MTWB_SendPageCmd overloads differ only by byte versus char, so a plain int literal
     * matches neither and the caller must cast, e.g. (byte) 1 or (char) 1.
     */
    public native void MTWB_SendPageCmd(char nType, int nPageNum);

    public native void MTWB_SendDelObject(int nPageNum, Object dateByte);

    public native void MTWB_SendDelAll(int nDataSize);

    public native void MTWB_SendPointerCmd(char nDataSize, int inteDataA, int inteDataB);

    public native void MTWB_SendScroll(int nHorV, int nValue);

    // AV
    public static native int MTAVCreateAVChanel(Object audioparam, Object videoparam, int IsAVQuality);

    public static native void MTAVBrocastMemberAV(long MeetingID, long memberID);

    public static native void MTAVBrocastMemberAudio(long MeetingID, long memberID);

    public static native void MTAVBrocastMemberVideo(long MeetingID, long memberID);

    /**
     * Instance counterparts of the static MTAVBrocastMember methods above, taking the same
     * arguments but called through getInstance.
     */
    public native void MTAV_BrocastMemberAV(long MeetingID, long memberID);

    public native void MTAV_BrocastMemberVideo(long MeetingID, long memberID);

    @Deprecated
    public native void MTAV_BrocastMemberAudio(long MeetingID, long memberID);

    //WB
    public static native void MTWBOpenMeetingWB(Object vs);

    public native void MTWB_CloseMeetingWB();

    /**
     * The member ID is an int here and in Meeting_GetRemoteVideoSeting, not the long used
     * elsewhere, so a long ID must be cast down.
     */
    public native boolean Meeting_SetRemoteVideoSeting(int nMemberID, Object vs);

    public native boolean Meeting_GetRemoteVideoSeting(int nMemberID, Object vs);
}
