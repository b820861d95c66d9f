// Stand-in for the native client library `clientsess` behind com.melriren.core.ConferenceMgr: a
// Robolectric shadow. Meeting control goes to the stand-in meeting server (StandInServer) through
// NativeLink; media (surfaces, capture, frames) has no device here and is only kept as state, apart
// from reporting a video player for a member who broadcasts video once their surface is set.
package com.melriren.standin.shadows;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.melriren.core.ConferenceMgr;
import com.melriren.core.IConfControlNotify;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Shadow of ConferenceMgr. The natives that no app code calls keep their state or do nothing.
 */
@Implements(ConferenceMgr.class)
public class ShadowConferenceMgr {

    /** Size reported by OnVideoPlayerCreated. */
    private static final short VIDEO_WIDTH = 320;
    private static final short VIDEO_HEIGHT = 240;

    private static Object captureNotify;
    private static IConfControlNotify controlNotify;
    private static Object wbNotify;
    private static Object connectParam;
    private static Object videoQuality;
    private static boolean localVideoCapturing;
    private static boolean localAudioCapturing;
    private static boolean cameraFront;
    private static int framesTaken;
    private static Object shareSurface;
    private static int shareType;
    private static boolean shareDeskTop;
    /** Remote video surfaces by member id. */
    private static final Map<Long, Surface> surfaces = new HashMap<Long, Surface>();
    /** Last broadcast state heard for each member (OnBrocastMember). */
    private static final Map<Long, Long> brocastStates = new HashMap<Long, Long>();
    private static final Set<Long> receiving = new HashSet<Long>();

    /** Skips System.loadLibrary("clientsess"). */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Forgets the notifies and all media state. */
    public static void reset() {
        captureNotify = null;
        controlNotify = null;
        wbNotify = null;
        videoQuality = null;
        shareDeskTop = false;
        cameraFront = false;
        framesTaken = 0;
        dropMedia();
    }

    /** The IConfControlNotify the app registered, or null. */
    static IConfControlNotify controlNotify() {
        return controlNotify;
    }

    /** Called after OnBrocastMember: a member now broadcasting video with a surface set gets a player. */
    static void brocastChanged(long memberId, long state) {
        brocastStates.put(memberId, state);
        if (isVideo(state) && surfaces.containsKey(memberId) && controlNotify != null) {
            controlNotify.OnVideoPlayerCreated(memberId, VIDEO_WIDTH, VIDEO_HEIGHT);
        }
    }

    /** Media of the current meeting: surfaces, broadcast states heard, reception, capture. */
    public static Map<Long, Surface> getSurfaces() {
        return surfaces;
    }

    public static Set<Long> getReceiving() {
        return receiving;
    }

    public static boolean isLocalVideoCapturing() {
        return localVideoCapturing;
    }

    public static boolean isMeetingConnected() {
        return connectParam != null;
    }

    /** The VideoParam of MeetingConnect, or null when not connected. */
    public static Object getConnectParam() {
        return connectParam;
    }

    private static boolean isVideo(Long state) {
        return state != null && (state == 0 || state == 1);
    }

    private static void dropMedia() {
        connectParam = null;
        localVideoCapturing = false;
        localAudioCapturing = false;
        shareSurface = null;
        surfaces.clear();
        brocastStates.clear();
        receiving.clear();
    }

    // ---- meeting session ----

    @Implementation
    protected static void MeetingSetCaptureAndControlNotify(Object capture, Object control, Object wb) {
        captureNotify = capture;
        controlNotify = (IConfControlNotify) control;
        wbNotify = wb;
    }

    @Implementation
    protected static void MeetingConnect(Object cconfParam) {
        connectParam = cconfParam;
    }

    @Implementation
    protected static void LeaveMeeting() {
        dropMedia();
    }

    @Implementation
    protected static boolean MeetingIsMyMeeting() {
        return false;
    }

    @Implementation
    protected static void SetVideoQuality(Object vs) {
        videoQuality = vs;
    }

    // ---- meeting control: requests to the server ----

    /** The app passes (member id, state): 0 audio+video, 1 video, 2 audio, 3 none. */
    @Implementation
    protected static void SetBrocastMember(long mulMeetingID, long MemberID) {
        NativeLink.send("SetBrocastMember", mulMeetingID, MemberID);
    }

    /** No app code calls this overload. */
    @Implementation
    protected static void SetBrocastMember(long ulMeetingID, int ispen) {
    }

    /** The app passes (own user id, 0, mode, channel limit). */
    @Implementation
    protected static void JudgeFreeChannel(long ulMeetingID, int nChannelType, int nVideoType, int nAudioType) {
        NativeLink.send("JudgeFreeChannel", ulMeetingID, nChannelType, nVideoType, nAudioType);
    }

    @Implementation
    protected static void ApplyMeetingSpokenMan(long ulMeetingID, long ulMemberID) {
        NativeLink.send("ApplyMeetingSpokenMan", ulMeetingID, ulMemberID);
    }

    @Implementation
    protected static void SetMeetingSpokenMan(long ulMeetingID, long ulMemberID) {
        NativeLink.send("SetMeetingSpokenMan", ulMeetingID, ulMemberID);
    }

    @Implementation
    protected static void ReleaseMeetingSpokenMan(long ulMeetingID, long ulMemberID) {
        NativeLink.send("ReleaseMeetingSpokenMan", ulMeetingID, ulMemberID);
    }

    /** The app passes (type, meeting id). */
    @Implementation
    protected static void SetMeetingTMType(long ulMeetingID, long TMType) {
        NativeLink.send("SetMeetingTMType", ulMeetingID, TMType);
    }

    @Implementation
    protected static void SetMeetingHostMan(long ulMeetingID, long MemberID, int On) {
        NativeLink.send("SetMeetingHostMan", ulMeetingID, MemberID, On);
    }

    @Implementation
    protected static void SetMeetingMode(long ulMeetingID, int nMode) {
        NativeLink.send("SetMeetingMode", ulMeetingID, nMode);
    }

    /** No app code calls this. */
    @Implementation
    protected static void RejectJoinMeeting(long ulMeetingID, long ulMemberID) {
    }

    /** No app code calls this. */
    @Implementation
    protected static void AcceptJoinMeeting(long ulMeetingID, long ulMemberID) {
    }

    // ---- media ----

    @Implementation
    protected static boolean ReceiveMemberAV(long memberid) {
        receiving.add(memberid);
        return true;
    }

    @Implementation
    protected static boolean StopReceiveMemberAV(long memberid) {
        receiving.remove(memberid);
        return true;
    }

    @Implementation
    protected static void StartLocalVideoCap() {
        localVideoCapturing = true;
    }

    @Implementation
    protected static void StopLocalVideoCap() {
        localVideoCapturing = false;
    }

    @Implementation
    protected static void StartLocalAudioCap() {
        localAudioCapturing = true;
    }

    /** Keeps the surface; a member already broadcasting video then gets OnVideoPlayerCreated. */
    @Implementation
    protected static void MeetingSetSurface(Surface surface, final long memberid) {
        surfaces.put(memberid, surface);
        if (isVideo(brocastStates.get(memberid))) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (controlNotify != null && surfaces.containsKey(memberid)) {
                        controlNotify.OnVideoPlayerCreated(memberid, VIDEO_WIDTH, VIDEO_HEIGHT);
                    }
                }
            });
        }
    }

    @Implementation
    protected static void ReleaseMeetingSurface(long memberid) {
        surfaces.remove(memberid);
    }

    @Implementation
    protected static void MeetingSetIsCameraFront(boolean isFront) {
        cameraFront = isFront;
    }

    /** The app passes (frame, its length, 1 in voice meetings); the frame goes nowhere. */
    @Implementation
    protected static void MTAVVideoCaptureNotifyFrame(byte[] yuv420, int nWidth, int nHeight) {
        framesTaken++;
    }

    @Implementation
    protected static void SetShareDeskTopSurface(Object surface, int nType) {
        shareSurface = surface;
        shareType = nType;
    }

    @Implementation
    protected static void ReleaseShareDeskTopSurface() {
        shareSurface = null;
    }

    // ---- natives no app code calls ----

    @Implementation
    protected static void SetGamaProcess(int gama) {
    }

    @Implementation
    protected static void SetShareDeskTopStatus(boolean nType) {
        shareDeskTop = nType;
    }

    @Implementation
    protected static boolean GetShareDeskTopStatus() {
        return shareDeskTop;
    }

    @Implementation
    protected static boolean IsShareDeskTopCreator() {
        return false;
    }

    @Implementation
    protected static int InitShareDeskTopEnv(Object surface) {
        return 0;
    }

    @Implementation
    protected static int MTAVCreateAVChanel(Object audioparam, Object videoparam, int IsAVQuality) {
        return 0;
    }

    @Implementation
    protected static void MTAVBrocastMemberAV(long MeetingID, long memberID) {
    }

    @Implementation
    protected static void MTAVBrocastMemberAudio(long MeetingID, long memberID) {
    }

    @Implementation
    protected static void MTAVBrocastMemberVideo(long MeetingID, long memberID) {
    }

    @Implementation
    protected static void MTWBOpenMeetingWB(Object vs) {
    }

    @Implementation
    protected void MTWB_SendAddObject(int nPageID, Object wbobject) {
    }

    @Implementation
    protected void MTAVAudioCaptureNotifyFrame(byte[] frameData, int length) {
    }

    @Implementation
    protected void MTWB_SendPageCmd(byte nType, int nPageNum) {
    }

    @Implementation
    protected void MTWB_SendPageCmd(char nType, int nPageNum) {
    }

    @Implementation
    protected void MTWB_SendDelObject(int nPageNum, Object dateByte) {
    }

    @Implementation
    protected void MTWB_SendDelAll(int nDataSize) {
    }

    @Implementation
    protected void MTWB_SendPointerCmd(char nDataSize, int inteDataA, int inteDataB) {
    }

    @Implementation
    protected void MTWB_SendScroll(int nHorV, int nValue) {
    }

    @Implementation
    protected void MTAV_BrocastMemberAV(long MeetingID, long memberID) {
    }

    @Implementation
    protected void MTAV_BrocastMemberVideo(long MeetingID, long memberID) {
    }

    @Implementation
    protected void MTAV_BrocastMemberAudio(long MeetingID, long memberID) {
    }

    @Implementation
    protected void MTWB_CloseMeetingWB() {
    }

    @Implementation
    protected boolean Meeting_SetRemoteVideoSeting(int nMemberID, Object vs) {
        return false;
    }

    @Implementation
    protected boolean Meeting_GetRemoteVideoSeting(int nMemberID, Object vs) {
        return false;
    }
}
