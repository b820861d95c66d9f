/*
 * Connects a meeting screen to the native conference layer (ConferenceMgr for media, ClientSessMgr
 * for sessions) and keeps the shared member list held by EMeetingApplication up to date. The
 * activity passed in must implement IMeetingNotify. Meeting events come in as app broadcasts to
 * MeetingBroadCastReceiver. Each one updates the member list or the meeting, host and speaker IDs,
 * then calls back into that activity or posts to its Handler. UI actions such as invite, kick,
 * broadcast toggles and speaker changes go the other way, from the activity straight into the
 * native managers. Receiver registration follows either the LifeFragment lifecycle or manual
 * registerBroadCast/unregisterBroadCast calls.
 */
package com.melriren.mobile.edusch.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingBaseItem;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.bean.MeetingRoomMember;
import com.melriren.core.ClientSessMgr;
import com.melriren.core.ConferenceMgr;
import com.melriren.core.VideoParam;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.interfaces.IMeetingManager;
import com.melriren.mobile.edusch.interfaces.IMeetingNotify;
import com.melriren.mobile.edusch.interfaces.IVideo;
import com.melriren.mobile.edusch.module.HistoryRecord;
import com.melriren.mobile.edusch.module.LifeFragment;
import com.melriren.mobile.edusch.module.UserBroadcastStatus;
import com.melriren.mobile.edusch.module.UserInfoStatus;
import com.melriren.mobile.edusch.ui.login.LoginActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.StringUtils;
import com.melriren.util.UIUtils;
import com.melriren.util.log.BaseLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

// Broadcast type codes passed to ConferenceMgr: 0 = audio+video, 1 = video, 2 = audio, 3 = none
public class MeetingModel implements IMeetingManager, IVideo, LifeFragment.Life {
	private final static String TAG = MeetingModel.class.getSimpleName();
	private final static String TAG_LIFE_FRAGMENT = TAG + ".TAG_LIFE_FRAGMENT";
	// The app's own signature permission: only broadcasts from this app reach the meeting and login receivers.
	public final static String BROADCAST_PERMISSION = "com.melriren.mobile.edusch.permission.BROADCAST";
	/**
	 * Always the constructing FragmentActivity, so the Activity cast in promptDialog holds and
	 * dialogs and toasts use an activity context.
	 */
	private final Context mContext;
	/**
	 * Null whenever no receiver is registered; both unregister paths check it and then clear it,
	 * so a second unregister call does nothing instead of making Android throw for an unknown
	 * receiver.
	 */
	private MeetingBroadCastReceiver receiver;
	private final IMeetingNotify listener;
	private AudioManager am;
	/**
	 * Handler owned by the activity; this class only posts message codes to it
	 * (REFRESH_MEMBER_LIST, delayed ACTION_RESEND_INVITATION) and never handles them itself.
	 */
	private Handler mHandler;

	/**
	 * False by default, so a room owner who gets SELF_JOIN_MT_SUCCESS invites every listed member;
	 * setJoin(true) turns that off when joining a meeting that already exists.
	 */
	private boolean isJoin = false;

	/**
	 * Does not attach a LifeFragment, so with this constructor the caller must call
	 * registerBroadCast and unregisterBroadCast itself. Throws ClassCastException if the activity
	 * does not implement IMeetingNotify.
	 */
	public MeetingModel(FragmentActivity activity, Handler handler) {
		try {
			listener = (IMeetingNotify) activity;
		} catch (Exception e) {
			throw new ClassCastException("ooooops ..activity must implement DialingStatus");
		}
		mContext = activity;
		am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		mHandler = handler;

	}

	public MeetingModel(FragmentActivity activity, Handler handler, PackageManager pm) {
		try {
			listener = (IMeetingNotify) activity;
		} catch (Exception e) {
			throw new ClassCastException("ooooops ..activity must implement DialingStatus");
		}
		mContext = activity;
		am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		mHandler = handler;
		// The headless LifeFragment forwards its lifecycle to this object, so onCreate registers
		// the receiver and onDestroy unregisters it without the activity doing anything.
		// commitAllowingStateLoss lets the add go through even after the activity has saved its
		// state.
		LifeFragment lifeFragment = new LifeFragment(this);
		activity.getSupportFragmentManager().beginTransaction().add(lifeFragment, TAG_LIFE_FRAGMENT)
				.commitAllowingStateLoss();
	}

	public void setJoin(boolean isJoin) {
		this.isJoin = isJoin;
	}

	public void getAudioFocus() {
		// Requests transient focus on the music stream, so other apps' playback pauses while the
		// meeting runs; releaseAudioFocus must be called with the same listener instance to give
		// it back.
		am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}

	public void releaseAudioFocus() {
		am.abandonAudioFocus(afChangeListener);
	}

	AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				// On a permanent loss, focus is abandoned at once so the system stops sending this
				// listener further changes.
				am.abandonAudioFocus(afChangeListener);
			}
		}
	};

	@Override
	public void onCreate() {
		// Unlike registerBroadCast, this filter also takes EMEETING_ACTION_LOGIN, so only the
		// LifeFragment path reacts to server-disconnect login events.
		receiver = new MeetingBroadCastReceiver();
		IntentFilter filter = new IntentFilter(CONSTANTS.EMEETING_ACTION_MEETING);
		filter.addAction(CONSTANTS.EMEETING_ACTION_DISCONNECT);
		filter.addAction(CONSTANTS.EMEETING_ACTION_LOGIN);
		mContext.registerReceiver(receiver, filter, BROADCAST_PERMISSION, null);

	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void startVideoRecord() {

		// Asks ConferenceMgr about a free channel for the logged-in user, with the same argument
		// order as getChannelCount; nothing is returned here.
		ConferenceMgr.JudgeFreeChannel(EMeetingApplication.getUserInfo().getUlUserID(), 0, 0, 2);

	}

	@Override
	public void stopVideoRecord() {
		// Toggles only the video part of the user's own broadcast through brocastVideo, for
		// example AUDIO_VIDEO becomes AUDIO.
		brocastVideo(EMeetingApplication.getUlUserID());
	}

	public void mute() {
		// Flips the audio bit of the user's own broadcast state, which the code reads from the
		// local member list, and keeps video as it is: AUDIO_VIDEO goes to VIDEO, VIDEO to
		// AUDIO_VIDEO, AUDIO to NONE, NONE to AUDIO. An unlisted user counts as NONE, so the first
		// call starts audio. SHARE_SCREEN and CAMERA_PREVIEW send nothing.
		UserBroadcastStatus status = getMemberBroadcastStatus(EMeetingApplication.getUlUserID());
		BaseLog.print("mute...status=" + status);
		if (status == UserBroadcastStatus.BROCAST_AUDIO_VIDEO)
			ConferenceMgr.SetBrocastMember(EMeetingApplication.getUlUserID(), CONSTANTS.BROCAST_VIDEO);
		else if (status == UserBroadcastStatus.BROCAST_VIDEO)
			ConferenceMgr.SetBrocastMember(EMeetingApplication.getUlUserID(), CONSTANTS.BROCAST_AUDIO_VIDEO);
		else if (status == UserBroadcastStatus.BROCAST_AUDIO)
			ConferenceMgr.SetBrocastMember(EMeetingApplication.getUlUserID(), CONSTANTS.BROCAST_NONE);
		else if (status == UserBroadcastStatus.BROCAST_NONE)
			ConferenceMgr.SetBrocastMember(EMeetingApplication.getUlUserID(), CONSTANTS.BROCAST_AUDIO);

	}

	public void registerBroadCast() {
		// Overwrites the receiver field without unregistering the old one, so call this only when
		// nothing is registered.
		receiver = new MeetingBroadCastReceiver();
		IntentFilter filter = new IntentFilter(CONSTANTS.EMEETING_ACTION_MEETING);
		filter.addAction(CONSTANTS.EMEETING_ACTION_DISCONNECT);
		mContext.registerReceiver(receiver, filter, BROADCAST_PERMISSION, null);
	}

	public void unregisterBroadCast() {
		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public void createMeeting(long mtType) {

		// The owner flag and meeting type are stored before the server call, because
		// SELF_JOIN_MT_SUCCESS later reads both to connect media and send the first invitations.
		EMeetingApplication.setIsRoomOwner(true);
		EMeetingApplication.setMeetingType(mtType);

		MeetingBaseItem baseItem = new MeetingBaseItem();
		baseItem.setStrMeetingName(StringUtils.getDateTime());
		// The type is narrowed to a byte, so any value above 127 wraps; meeting types must fit in
		// one byte.
		baseItem.setUcMeetingType((byte) mtType);
		ClientSessMgr.CreateRoomMetting(baseItem);
	}

	@Override
	public void meetingConnect(long mType) {
		// The choice of quality comes from the "VQTag" int in the "VIDEO_QUALITY" preferences. Any
		// value other than 1, including a missing key that reads 0, takes the second branch. Only
		// the first VideoParam byte changes among the four cases; the audio-type meeting has its
		// own pair.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("VIDEO_QUALITY", 0);
		int vqTag = sharedPreferences.getInt("VQTag", 0);
		if (mType == CONSTANTS.MEETING_TYPE_AUDIO) {
			if (vqTag == 1) {
				ConferenceMgr.MeetingConnect(new VideoParam((byte) 9, (byte) 4, (byte) 2, (byte) 3, (byte) 1, (byte) 1));
			} else {
				ConferenceMgr.MeetingConnect(new VideoParam((byte) 10, (byte) 4, (byte) 2, (byte) 3, (byte) 1, (byte) 1));
			}
		} else {
			if (vqTag == 1) {
				ConferenceMgr.MeetingConnect(new VideoParam((byte) 5, (byte) 4, (byte) 2, (byte) 3, (byte) 1, (byte) 1));
			} else {
				ConferenceMgr.MeetingConnect(new VideoParam((byte) 3, (byte) 4, (byte) 2, (byte) 3, (byte) 1, (byte) 1));
			}
		}
	}

	@Override
	public void endMeeting() {
	}

	@Override
	public void exitMeeting() {
		// Order matters: the media session ends first, then the session manager is told using the
		// current meeting ID, and only after that is the ID reset to 0. Resetting first would send
		// ID 0.
		ConferenceMgr.LeaveMeeting();
		ClientSessMgr.ExitMeeting(EMeetingApplication.getulMeetingID());
		EMeetingApplication.setulMeeetingID(0);
	}

	@Override
	public void updateMeetingMemberStatus(long ulMemberID, byte ucStatus) {

		// Updates every entry with this ID, so duplicates all change; an unknown ID changes
		// nothing. The status bytes are the ones used elsewhere here, such as 2 on accept.
		for (MeetingMemberBaseItem baseItem : EMeetingApplication.getMemberBaseItems()) {
			if (baseItem.getUlUserID() == ulMemberID) {
				baseItem.setUcStatus(ucStatus);
			}
		}
	}

	@Override
	public void updateMeetingMemberNetStatus(long ulMemberID, int ntStatus) {
		for (MeetingMemberBaseItem baseItem : EMeetingApplication.getMemberBaseItems()) {
			if (baseItem.getUlUserID() == ulMemberID) {
				baseItem.setUserNetSttaus(ntStatus);
			}
		}

	}

	@Override
	public boolean isHost() {
		// Compares the logged-in user with the host ID held in the application, which
		// ACTION_SET_HOSTMAN and ACTION_RELEASE_HOSTMAN keep current.
		return EMeetingApplication.getUlUserID() == EMeetingApplication.getHostID();
	}

	@Override
	public boolean isHost(long ulUserID) {

		return ulUserID == EMeetingApplication.getHostID();
	}

	@Override
	public boolean isSpeaker() {

		return EMeetingApplication.getUlUserID() == EMeetingApplication.getSpeakerID();

	}

	@Override
	public boolean isSpeaker(long ulUserID) {

		return ulUserID == EMeetingApplication.getSpeakerID();
	}

	@Override
	public boolean isSharer(long ulUserID) {
		// Any exception from the share-status lookup or comparison is swallowed and the result
		// stays false, so an unknown user reads as not sharing.
		boolean isShare = false;
		try {
			isShare = EMeetingApplication.getUserShareStatus().get(ulUserID) == CONSTANTS.BROCAST_SHARE_SCREEN;
		} catch (Exception e) {
		}
		return isShare;

	}

	public boolean isLoginUser(long ulUserID) {
		return EMeetingApplication.getUlUserID() == ulUserID;

	}

	@Override
	public int meetingMemberInRoomCount() {
		int count = 0;

		for (MeetingMemberBaseItem baseItem : EMeetingApplication.getMemberBaseItems()) {

			// Uses the UserInfoStatus enum of each item, while isInMeeting compares the separate
			// ucStatus byte with CONSTANTS.USER_IN_ROOM; the two can differ for the same member.
			if (baseItem.getUserInfoStatus() == UserInfoStatus.USER_IN_ROOM) {

				count++;
			}

		}

		return count;
	}

	@Override
	public int meetingBroAVCount() {
		int count = 0;

		// Counts members whose state includes video, then adds one per entry in the share-status
		// map that is screen sharing. Example: two VIDEO members, one AUDIO member and one sharer
		// give 2 + 1 = 3.
		for (MeetingMemberBaseItem baseItem : EMeetingApplication.getMemberBaseItems()) {

			if (baseItem.getUserBroadcastStatus() == UserBroadcastStatus.BROCAST_VIDEO
					|| baseItem.getUserBroadcastStatus() == UserBroadcastStatus.BROCAST_AUDIO_VIDEO) {

				count++;
			}

		}
		for (int i = 0; i < EMeetingApplication.getUserShareStatus().size(); i++) {
			if (EMeetingApplication.getUserShareStatus().valueAt(i) == CONSTANTS.BROCAST_SHARE_SCREEN)
				count++;
		}

		return count;
	}

	@Override
	public int meetingMemberCount() {
		return EMeetingApplication.getMemberBaseItems().size();
	}

	@Override
	public int meetingBrocastCount() {
		int count = 0;
		// Counts from member items only: AUDIO_VIDEO, VIDEO and SHARE_SCREEN each add one, and
		// audio-only or NONE add nothing.
		for (MeetingMemberBaseItem baseItem : EMeetingApplication.getMemberBaseItems()) {
			if (baseItem.getUserBroadcastStatus() == UserBroadcastStatus.BROCAST_AUDIO_VIDEO
					|| baseItem.getUserBroadcastStatus() == UserBroadcastStatus.BROCAST_VIDEO
					|| baseItem.getUserBroadcastStatus() == UserBroadcastStatus.BROCAST_SHARE_SCREEN) {
				count++;
			}
		}
		return count;
	}
	
	
	

	@Override
	public boolean isInMeeting(long ulMemberID) {

		for (MeetingMemberBaseItem baseItem : EMeetingApplication.getMemberBaseItems()) {

			if (baseItem.getUlUserID() == ulMemberID && baseItem.getUcStatus() == CONSTANTS.USER_IN_ROOM) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void deleteMeetingMember(long getulMeetingID, long userID) {
		ClientSessMgr.DeleteMeetingMember(getulMeetingID, userID);

	}

	@Override
	public void updateMeetingMembers(long ulMemberID) {

		// Holds the shared list's monitor across both lookup and removal, so no other locked
		// access can change the list between them; the nested lock taken in
		// getMeetingMemberBaseItem is the same monitor and is reentrant. Only the first match is
		// removed.
		synchronized (EMeetingApplication.getMemberBaseItems()) {
			MeetingMemberBaseItem userInfo = getMeetingMemberBaseItem(ulMemberID);
			if (userInfo != null) {
				EMeetingApplication.getMemberBaseItems().remove(userInfo);
				BaseLog.print("getMemberBaseItems.size()===" + EMeetingApplication.getMemberBaseItems().size());
			}
		}

	}

	@Override
	public MeetingMemberBaseItem getMeetingMemberBaseItem(long ulMemberID) {
		// Returns the first item whose ID matches, or null. Callers such as the broadcast-status
		// helpers treat null as a member with no broadcast.
		synchronized (EMeetingApplication.getMemberBaseItems()) {
			for (MeetingMemberBaseItem baseItem : EMeetingApplication.getMemberBaseItems()) {
				if (baseItem.getUlUserID() == ulMemberID) {
					return baseItem;
				}
			}
		}
		return null;
	}

	@Override
	public String getMeetingMemberName(MeetingMemberBaseItem item) {
		// Preference order is remark name, then nickname, then user name; TextUtils.isEmpty treats
		// null and "" alike. The last fallback is returned unchecked, and item must be non-null.
		String memberName = "";
		if (!TextUtils.isEmpty(item.getRemarkName())) {
			memberName = item.getRemarkName();
		} else if (!TextUtils.isEmpty(item.getStrNickName())) {
			memberName = item.getStrNickName();
		} else {
			memberName = item.getStrUserName();
		}
		return memberName;
	}

	@Override
	public void rejectInvitation(long ulError, long ulUserID) {
		// A rejection by hand removes the member from the meeting on the server. Timeout and any
		// unknown code both set local status 4, and being in another call sets 3.
		if (ulError == CONSTANTS.REJECT_BY_HAND) {
			deleteMeetingMember(EMeetingApplication.getulMeetingID(), ulUserID);

		} else if (ulError == CONSTANTS.REJECT_BY_TIME_OUT) {
			updateMeetingMemberStatus(ulUserID, (byte) 4);
		} else if (ulError == CONSTANTS.REJECT_BY_IN_A_CALL) {
			updateMeetingMemberStatus(ulUserID, (byte) 3);

		} else {
			updateMeetingMemberStatus(ulUserID, (byte) 4);

		}

	}

	@Override
	public void acceptInvitation(long ulMeetingID, long ulMemberID) {
		ClientSessMgr.CSMAcceptInvitation(0, ulMeetingID, ulMemberID);

	}

	@Override
	public void rejectInvitationByHand(long ulMeetingID, long ulUserID) {
		ClientSessMgr.CSMRejectInvitation(0, ulMeetingID, ulUserID, 0);

	}

	@Override
	public void inviteToMeeting(long ulUserID) {
		// Self is skipped, so looping over the whole member list, as SELF_JOIN_MT_SUCCESS does,
		// never invites the inviter. The member is added to the meeting before the invitation is
		// sent.
		if (ulUserID != EMeetingApplication.getUlUserID()) {
			ClientSessMgr.AddMeetingMember(EMeetingApplication.getulMeetingID(), ulUserID, 3);
			ClientSessMgr.InviteMemberToMeeting(EMeetingApplication.getulMeetingID(), ulUserID);
		}
	}

	@Override
	public void reInvite(long ulUserID) {
		ClientSessMgr.InviteMemberToMeeting(EMeetingApplication.getulMeetingID(), ulUserID);

	}

	@Override
	public void kickOut(long ulUserID) {
		ClientSessMgr.KickOutMeetingMember(EMeetingApplication.getulMeetingID(), ulUserID);
	}

	@Override
	public void switchDisplay() {

	}

	@Override
	public void broadcast(long ulMemberID, long broType) {
		ConferenceMgr.SetBrocastMember(ulMemberID, broType);
	}

	public void broadcast(long ulMemberID, UserBroadcastStatus status) {
		// Only AUDIO, VIDEO and AUDIO_VIDEO map to a command; NONE, SHARE_SCREEN and
		// CAMERA_PREVIEW send nothing.
		if (status == UserBroadcastStatus.BROCAST_AUDIO)
			ConferenceMgr.SetBrocastMember(ulMemberID, CONSTANTS.BROCAST_AUDIO);
		else if (status == UserBroadcastStatus.BROCAST_VIDEO)
			ConferenceMgr.SetBrocastMember(ulMemberID, CONSTANTS.BROCAST_VIDEO);
		else if (status == UserBroadcastStatus.BROCAST_AUDIO_VIDEO)
			ConferenceMgr.SetBrocastMember(ulMemberID, CONSTANTS.BROCAST_AUDIO_VIDEO);
	}

	@Override
	public void brocastAudio(long ulMemberID) {

		// Flips the audio part and keeps video, based on the member's locally known state: NONE to
		// AUDIO, AUDIO to NONE, VIDEO to AUDIO_VIDEO, AUDIO_VIDEO to VIDEO. The new state is only
		// sent; the local list changes when updateMeetingMemberBroStatus is called with the
		// result.
		UserBroadcastStatus status = getMemberBroadcastStatus(ulMemberID);
		if (status == UserBroadcastStatus.BROCAST_NONE)
			ConferenceMgr.SetBrocastMember(ulMemberID, CONSTANTS.BROCAST_AUDIO);
		else if (status == UserBroadcastStatus.BROCAST_AUDIO)
			ConferenceMgr.SetBrocastMember(ulMemberID, CONSTANTS.BROCAST_NONE);
		else if (status == UserBroadcastStatus.BROCAST_VIDEO)
			ConferenceMgr.SetBrocastMember(ulMemberID, CONSTANTS.BROCAST_AUDIO_VIDEO);
		else if (status == UserBroadcastStatus.BROCAST_AUDIO_VIDEO)
			ConferenceMgr.SetBrocastMember(ulMemberID, CONSTANTS.BROCAST_VIDEO);

	}

	@Override
	public void brocastVideo(long ulMemberID) {
		// Mirror of brocastAudio on the video part: NONE to VIDEO, VIDEO to NONE, AUDIO to
		// AUDIO_VIDEO, AUDIO_VIDEO to AUDIO.
		UserBroadcastStatus status = getMemberBroadcastStatus(ulMemberID);
		if (status == UserBroadcastStatus.BROCAST_NONE)
			ConferenceMgr.SetBrocastMember(ulMemberID, CONSTANTS.BROCAST_VIDEO);
		else if (status == UserBroadcastStatus.BROCAST_VIDEO)
			ConferenceMgr.SetBrocastMember(ulMemberID, CONSTANTS.BROCAST_NONE);
		else if (status == UserBroadcastStatus.BROCAST_AUDIO)
			ConferenceMgr.SetBrocastMember(ulMemberID, CONSTANTS.BROCAST_AUDIO_VIDEO);
		else if (status == UserBroadcastStatus.BROCAST_AUDIO_VIDEO)
			ConferenceMgr.SetBrocastMember(ulMemberID, CONSTANTS.BROCAST_AUDIO);

	}

	@Override
	public void updateMeetingMemberBroStatus(long ulMemberID, long uBrocastState) {
		// Turns a numeric code back into the enum; an unknown code leaves the stored state as it
		// is, and an unknown member is ignored.
		MeetingMemberBaseItem userInfo = getMeetingMemberBaseItem(ulMemberID);
		if (userInfo != null) {
			if (uBrocastState == CONSTANTS.BROCAST_AUDIO)
				userInfo.setUserBroadcastStatus(UserBroadcastStatus.BROCAST_AUDIO);
			else if (uBrocastState == CONSTANTS.BROCAST_VIDEO)
				userInfo.setUserBroadcastStatus(UserBroadcastStatus.BROCAST_VIDEO);
			else if (uBrocastState == CONSTANTS.BROCAST_AUDIO_VIDEO)
				userInfo.setUserBroadcastStatus(UserBroadcastStatus.BROCAST_AUDIO_VIDEO);
			else if (uBrocastState == CONSTANTS.BROCAST_NONE)
				userInfo.setUserBroadcastStatus(UserBroadcastStatus.BROCAST_NONE);
			else if (uBrocastState == CONSTANTS.CAMERA_PREVIEW)
				userInfo.setUserBroadcastStatus(UserBroadcastStatus.CAMERA_PREVIEW);
		}
	}

	@Override
	public void resendInVitation(long ulMemberID, long ulState) {

		// Acts only for the host, for a member already in the local list, and only when the
		// reported state is USER_ONLINE. It records that state, then posts
		// ACTION_RESEND_INVITATION carrying the member ID, to be handled 4000 ms later on the
		// activity's Handler.
		if (isHost()) {

			MeetingMemberBaseItem item = getMeetingMemberBaseItem(ulMemberID);

			if (item == null) {
				return;
			}
			if (ulState == CONSTANTS.USER_ONLINE) {
				updateMeetingMemberStatus(ulMemberID, (byte) ulState);
				this.ulMemberID = ulMemberID;
				Message msg = new Message();
				msg.what = CONSTANTS.ACTION_RESEND_INVITATION;
				msg.obj = ulMemberID;
				mHandler.sendMessageDelayed(msg, 4000);
			}
		}
	}

	@Override
	public UserBroadcastStatus getMemberBroadcastStatus(long ulMemberID) {
		MeetingMemberBaseItem userInfo = getMeetingMemberBaseItem(ulMemberID);
		if (userInfo != null) {
			return userInfo.getUserBroadcastStatus();
		} else
			return UserBroadcastStatus.BROCAST_NONE;
	}

	@Override
	public long getMemberBroadcastStatusByID(long ulMemberID) {
		// Inverse of updateMeetingMemberBroStatus for the four broadcast states. SHARE_SCREEN,
		// CAMERA_PREVIEW and unknown members all give BROCAST_NONE.
		long result = CONSTANTS.BROCAST_NONE;
		MeetingMemberBaseItem userInfo = getMeetingMemberBaseItem(ulMemberID);
		if (userInfo != null) {
			UserBroadcastStatus status = userInfo.getUserBroadcastStatus();
			if (status == UserBroadcastStatus.BROCAST_NONE)
				result = CONSTANTS.BROCAST_NONE;
			else if (status == UserBroadcastStatus.BROCAST_AUDIO)
				result = CONSTANTS.BROCAST_AUDIO;
			else if (status == UserBroadcastStatus.BROCAST_VIDEO)
				result = CONSTANTS.BROCAST_VIDEO;
			else if (status == UserBroadcastStatus.BROCAST_AUDIO_VIDEO)
				result = CONSTANTS.BROCAST_AUDIO_VIDEO;
		}
		return result;
	}

	@Override
	public void recvAVFromOthers(long ulUserID) {

		UserBroadcastStatus status = getMemberBroadcastStatus(ulUserID);
		// Receiving is toggled only for a member who broadcasts nothing; otherwise a toast says
		// the member is already broadcasting.
		if (status != UserBroadcastStatus.BROCAST_NONE) {
			UIUtils.ToastLong(mContext, mContext.getString(R.string.str_broadcasting_av));
		} else {
			boolean isRecvAV = false;
			try {
				// A 0L entry in the receive-status map marks a member being received. A missing
				// entry or a failed lookup reads as not receiving, so the next step starts
				// receiving.
				isRecvAV = EMeetingApplication.getUserRecvStatus().get(ulUserID) == 0L;
			} catch (Exception e) {

			}
			if (isRecvAV) {

				boolean isSuc = ConferenceMgr.StopReceiveMemberAV(ulUserID);
				if (isSuc) {

					EMeetingApplication.getUserRecvStatus().remove(ulUserID);
					// The intent uses EMEETING_ACTION_FRAGMENT_BROCAST, which this class's
					// receiver does not register for. It carries the current preBroStatus field
					// and the new state NONE.
					Intent myI = new Intent(CONSTANTS.EMEETING_ACTION_FRAGMENT_BROCAST);
					myI.putExtra("preBroStatus", preBroStatus);
					myI.putExtra("ulBrocastStatus", CONSTANTS.BROCAST_NONE);
					myI.putExtra("ulMeetingID", EMeetingApplication.getulMeetingID());
					myI.putExtra("ulUserID", ulUserID);
					myI.putExtra("flag", CONSTANTS.ACTION_BROCAST_BY_HOST);

					mContext.sendBroadcast(myI);

				}
			} else {
				boolean isAvailable = ConferenceMgr.ReceiveMemberAV(ulUserID);
				if (isAvailable) {

					// The map entry is written only after ConferenceMgr reports success, so a
					// failed start leaves the member marked as not receiving and shows an error
					// toast.
					EMeetingApplication.getUserRecvStatus().put(ulUserID, 0L);

					Intent myI = new Intent(CONSTANTS.EMEETING_ACTION_FRAGMENT_BROCAST);
					myI.putExtra("preBroStatus", preBroStatus);
					myI.putExtra("ulBrocastStatus", CONSTANTS.BROCAST_AUDIO_VIDEO);
					myI.putExtra("ulMeetingID", EMeetingApplication.getulMeetingID());
					myI.putExtra("ulUserID", ulUserID);
					myI.putExtra("flag", CONSTANTS.ACTION_BROCAST_BY_HOST);

					mContext.sendBroadcast(myI);

					
				} else {
					UIUtils.ToastShort(mContext, "系统错误");
				}
			}
		}
	}

	@Override
	public void stopRecvAVFromOthers(long ulMemberID) {
		try {
			// Only drops the local receive marker; unlike recvAVFromOthers it does not tell
			// ConferenceMgr to stop. Exceptions are logged and ignored.
			if (EMeetingApplication.getUserRecvStatus().size() != 0) {
				EMeetingApplication.getUserRecvStatus().remove(ulMemberID);
			}
		} catch (Exception e) {
			BaseLog.print("stopRecvAV Exception");
		}
	}

	@Override
	public void shareUrScreen(boolean status) {

	}

	@Override
	public void initShareDeskTopEnv() {

	}

	@Override
	public void setHost(long ulUserID) {
		// After host rights go to the user, the user is told to broadcast audio and video through
		// the numeric broadcast overload.
		ConferenceMgr.SetMeetingHostMan(EMeetingApplication.getulMeetingID(), ulUserID, 1);
		broadcast(ulUserID, CONSTANTS.BROCAST_AUDIO_VIDEO);
	}

	@Override
	public void setSpkeaer(long ulUserID) {
		// The current speaker is released first, even when it is the same user or ID 0, so at most
		// one speaker is broadcasting before the new one is set to AUDIO_VIDEO.
		releaseSpkeaer(EMeetingApplication.getSpeakerID());
		ConferenceMgr.SetMeetingSpokenMan(EMeetingApplication.getulMeetingID(), ulUserID);
		ConferenceMgr.SetBrocastMember(ulUserID, CONSTANTS.BROCAST_AUDIO_VIDEO);

	}

	@Override
	public void releaseSpkeaer(long ulUserID) {
		ConferenceMgr.ReleaseMeetingSpokenMan(EMeetingApplication.getulMeetingID(), ulUserID);
		// Releasing a speaker also stops all of that member's broadcasting.
		ConferenceMgr.SetBrocastMember(ulUserID, CONSTANTS.BROCAST_NONE);
	}

	@Override
	public void switchSyncDisplay(long type, long ulMeetingID) {
		ConferenceMgr.SetMeetingTMType(type, ulMeetingID);

	}

	@Override
	public void getChannelCount(long ulMemberID, int broType, int nMicType, int totalCount) {
		ConferenceMgr.JudgeFreeChannel(ulMemberID, broType, nMicType, totalCount);

	}

	/**
	 * One random 32-character hex ID per MeetingModel instance (the UUID without hyphens). It is
	 * shared by every record createHistoryRecord builds, so rows from the same meeting can be
	 * grouped.
	 */
	private String recordId = UUID.randomUUID().toString().replace("-", "");

	public void createHistoryRecord() {

		// Builds one video history row for each member other than the logged-in user, then saves
		// them in one call. An owner's rows get call_out_cancel and a guest's rows get
		// call_in_accpet; an empty member list saves an empty list.
		List<MeetingRoomMember> memebers = EMeetingApplication.getMeetingMember();

		List<HistoryRecord> records = new ArrayList<HistoryRecord>();

		for (MeetingRoomMember member : memebers) {
			if (member.getUlMemberID() != EMeetingApplication.getUlUserID()) {
				HistoryRecord hRecord = new HistoryRecord();
				hRecord.setPeople(member.getStrmemberName());
				hRecord.setUserId(EMeetingApplication.getUlUserID());
				hRecord.setUlUserID(member.getUlMemberID() + "");
				if (EMeetingApplication.getIsRoomOwner()) {
					hRecord.setTalKState(RecentModel.TalkState.call_out_cancel);
				} else {
					hRecord.setTalKState(RecentModel.TalkState.call_in_accpet);
				}
				hRecord.setTalkType(RecentModel.TalkType.video);
				hRecord.setRecordId(recordId);
				records.add(hRecord);
			}
		}
		RecentModel model = new RecentModel();
		model.addHistoryRecord(records);

	}

	public class MeetingBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every handled intent must carry extras: getExtras() is dereferenced directly, and a
			// missing "flag" reads 0.
			if (intent.getAction().equals(CONSTANTS.EMEETING_ACTION_MEETING)) {
				int flag = intent.getExtras().getInt("flag");
				switch (flag) {
					case CONSTANTS.ACTION_UPDATE_NET_STATUS:
						listener.OnNetStatusChangedNOtify(intent.getLongExtra("ulMemberID", -1),
								intent.getIntExtra("netStatus", -1));
						break;
					case CONSTANTS.ACTION_VIDEO_MEETING_ADD:
						BaseLog.print("MeetingggggggggggggggActivty.CONSTANTS.ACTION_VIDEO_MEETING_ADD: 邀请人员加入");
						mHandler.sendEmptyMessage(CONSTANTS.REFRESH_MEMBER_LIST);
						break;
					case CONSTANTS.REFRESH_MEMBER_LIST:
						BaseLog.print("MeetingggggggggggggggActivty.CONSTANTS.REFRESH_MEMBER_LIST:");
						mHandler.sendEmptyMessage(CONSTANTS.REFRESH_MEMBER_LIST);
						break;
					case CONSTANTS.UPDATE_USER_STATUS:
						// Writes go to the shared fields below, so the last parsed values stay
						// there for later use. The listener is told only when the event belongs to
						// the current meeting.
						ulMemberID = intent.getLongExtra("ulUserID", 0);
						ucStatus = intent.getLongExtra("ucStatus", 0);
						preUcStatus = intent.getLongExtra("preUcStatus", 0);
						ulMeetingID = intent.getLongExtra("ulMeetingID", 0);
						if (ulMeetingID == EMeetingApplication.getulMeetingID())
							listener.onUpdateUserStatusNotify(ulMemberID, ucStatus);
						break;
					case CONSTANTS.ACTION_END_MEETING_BY_FOUNDER:
						BaseLog.print("MeetingActivty.CONSTANTS.ACTION_END_MEETING_BY_FOUNDER: 创建者结束会议 ");
						ulMeetingID = intent.getLongExtra("ulMeetingID", 0);
						// exitMeeting runs before the callback, so the meeting ID is already 0
						// when the activity reacts.
						exitMeeting();
						listener.onEndMeetingNotify();
						break;
					case CONSTANTS.ACTION_KICKOUT_BY_FOUNDER:
						BaseLog.print("MeetingggggggggggggggActivty.CONSTANTS.ACTION_KICKOUT_BY_FOUNDER: 被踢出会议 ");
						exitMeeting();
						
						listener.onKickOutMeetingMemberNotify();
						break;
					case CONSTANTS.ACTION_MEMBER_LEAVE:
						BaseLog.print("ACTION_MEMBER_LEAVE");
						ulMemberID = intent.getLongExtra("ulMemberID", -1);
						// The member is removed from the shared list before the callback, so the
						// listener sees the updated list. The speaker ID is cleared only after the
						// callback, so isSpeaker during the callback still reflects the leaver.
						updateMeetingMembers(ulMemberID);
						listener.OnMemberLeaveMeetingNotity(ulMemberID);
						if (isSpeaker(ulMemberID))
							EMeetingApplication.setSpeakerID(0);
						break;
					case CONSTANTS.ACTION_RESEND_INVITATION:
						resendInVitation(intent.getLongExtra("ulMemberID", -1), intent.getLongExtra("ucStatus", -1));
						break;
					case CONSTANTS.REJECT_INVITATION:
						ulMemberID = intent.getExtras().getLong("ulMemberID");
						ulError = intent.getExtras().getLong("ulError");
						rejectInvitation(ulError, ulMemberID);
						addRecord(ulMemberID, RecentModel.TalkState.call_out_reject,
								RecentModel.TalkType.video, -1);
						listener.OnRejectJoinMeetingNotify(ulError, ulMemberID);
						break;
					case CONSTANTS.ACCEPT_INVITIATION:
						ulMemberID = intent.getExtras().getLong("ulMemberID");
						updateMeetingMemberStatus(ulMemberID, (byte) 2);
						listener.OnAcceptJoinMeetingNotify(ulMemberID);
						break;
					case CONSTANTS.SELF_JOIN_MT_SUCCESS:
						// Marks self with the accepted status byte 2, the same value
						// ACCEPT_INVITIATION uses, then connects media with the type stored by
						// createMeeting.
						updateMeetingMemberStatus(EMeetingApplication.getUserInfo().getUlUserID(),
								(byte) 2);
						
						

						meetingConnect(EMeetingApplication.getMeetingType());

						// Only a room owner that created the meeting, not one that joined with
						// setJoin(true), sends invitations here, once for every listed member.
						if (!isJoin) {
							if (EMeetingApplication.getIsRoomOwner()) {
								for (MeetingMemberBaseItem user : EMeetingApplication.getMemberBaseItems()) {
									inviteToMeeting(user.getUlUserID());
								}

							}
						}
						EMeetingApplication.setRecieveInviteNow(1);
						
						listener.OnSelfJoinMeetingRoomNotify();
						break;
					case CONSTANTS.ACTION_SET_TIME:
						listener.onMeetingBaseItemNotify(intent.getLongExtra("ulIntervalTime", 0));
						break;
					case CONSTANTS.ACTION_ON_MEMBERBASEITEM:
						long newMemberId = intent.getLongExtra("newMemberId", -1);
						addRecord(newMemberId, RecentModel.TalkState.call_out_accept,
								RecentModel.TalkType.video, -1);
						listener.onMemberBaseItemNotify();
						break;
					case CONSTANTS.ACTION_NEW_ROOM_OWNER:
						ulMemberID = intent.getLongExtra("ulMemberID", -1);
						listener.onNewHostIDNotify(ulMemberID);
						break;
					case CONSTANTS.ACTION_GET_CHANNEL_COUNT:
						listener.onMemberVideoChannelPossessedNotify(intent.getIntExtra("nTotalFree", 0));
						break;
					case CONSTANTS.ACTION_FIRST_BROCAST:
						BaseLog.print("MeetingggggggggggggggActivty.CONSTANTS.ACTION_FIRST_BROCAST: 创建者 进来后广播音频");
						listener.onFirstBrocastSelectNotify();
						break;
					case CONSTANTS.SHOW_APPLY_JOIN_MT:
						BaseLog.print(
								"MeetingggggggggggggggActivty.CONSTANTS.SHOW_APPLY_JOIN_MT: 有人申请加入");
						ulMeetingID = intent.getLongExtra("ulMeetingID", 0);
						ulMemberID = intent.getLongExtra("ulMemberID", 0);
						strNickName = intent.getStringExtra("strNickName");
						break;
					case CONSTANTS.ACTION_SET_HOSTMAN:
						BaseLog.print("ACTION_SET_HOSTMAN");
						ulMemberID = intent.getLongExtra("ulMemberID", -1);
						ulMeetingID = intent.getLongExtra("ulMeetingID", -1);
						// The host ID held by the application changes before the callback, so
						// isHost() inside the callback already gives the new answer.
						EMeetingApplication.setHostID(ulMemberID);
						listener.onSetHostManNotify(ulMemberID);
						break;
					case CONSTANTS.ACTION_RELEASE_HOSTMAN:
						BaseLog.print("ACTION_RELEASE_HOSTMAN");
						// Host rights go back to the creator, and the member list is refreshed
						// through the activity Handler.
						EMeetingApplication.setHostID(EMeetingApplication.getCreatorID());
						mHandler.sendEmptyMessage(CONSTANTS.REFRESH_MEMBER_LIST);
						break;
					case CONSTANTS.ACTION_BROCAST_BY_HOST:
						BaseLog.print("ACTION_BROCAST_BY_HOST:音视频=0，视频=1，音频=2，NONE=3  ");
						ulMeetingID = intent.getLongExtra("ulMeetingID", -1);
						ulMemberID = intent.getLongExtra("ulMemberID", -1);
						// The new state comes from the "uBrocastState" extra. The previous state
						// passed on is the preBroStatus field, not a value from this intent.
						ulBrocastStatus = intent.getLongExtra("uBrocastState", -1);
						listener.onBrocastMemberNotity(ulMemberID, preBroStatus, ulBrocastStatus);
						break;
					case CONSTANTS.ACTION_APPLY_SPOKENMAN:
						BaseLog.print("ACTION_APPLY_SPOKESMAN");
						ulMeetingID = intent.getLongExtra("ulMeetingID", -1);
						ulMemberID = intent.getLongExtra("ulMemberID", -1);
						if (ulMeetingID == EMeetingApplication.getulMeetingID())
							listener.onApplySpokenManNotify(ulMemberID);
						break;
					case CONSTANTS.ACTION_ACCEPT_SPOKENMAN:
						BaseLog.print("ACTION_ACCEPT_SPOKESMAN");
						ulMemberID = intent.getLongExtra("ulMemberID", -1);
						// When a speaker request is accepted, that member is set to broadcast
						// audio and video right away.
						ConferenceMgr.SetBrocastMember(ulMemberID, CONSTANTS.BROCAST_AUDIO_VIDEO);
						break;
					case CONSTANTS.ACTION_REJECT_SPOKENMAN:
						BaseLog.print("ACTION_REJECT_SPOKESMAN");
						ulMemberID = intent.getLongExtra("ulMemberID", -1);
						break;
					case CONSTANTS.ACTION_DELETE_MEMBER:
						ulMemberID = intent.getLongExtra("ulMemberID", 0);
						listener.onDeleteMeetingMemberNotify(ulMemberID);
						break;
					case CONSTANTS.ACTION_RELEASE_SPOKENMAN:
						BaseLog.print("ACTION_RELEASE_SPOKENMAN");
						ulMemberID = intent.getLongExtra("ulMemberID", -1);
						ulMeetingID = intent.getLongExtra("ulMeetingID", -1);
						if (ulMeetingID == EMeetingApplication.getulMeetingID())
							listener.onReleaseSpokenManNotify(ulMemberID);
						break;
					case CONSTANTS.ACTION_SET_SPOKENMAN:
						BaseLog.print("ACTION_SET_SPOKENMAN");
						ulMeetingID = intent.getLongExtra("ulMeetingID", -1);
						if (ulMeetingID == EMeetingApplication.getulMeetingID()) {
							ulMemberID = intent.getLongExtra("ulMemberID", -1);
							listener.onSetSpokenManNotify(ulMemberID);
						}
						break;
					case CONSTANTS.ACTION_SET_MT_MODE:
						listener.OnSetMeetingModeNotify(intent.getLongExtra("ulMeetingID", -1),
								intent.getIntExtra("nMode", -1));
						break;
					case CONSTANTS.ACTION_SWITCH_DISPLAY:
						BaseLog.print("ACTION_SWITCH_DISPLAY");
						ulMeetingID = intent.getLongExtra("ulMeetingID", 0);
						// The host sent the display switch, so only non-host members in the same
						// meeting apply it.
						if (ulMeetingID == EMeetingApplication.getulMeetingID() && !isHost()) {
							long type = intent.getLongExtra("type", 0);
							listener.onSetMeetingTMType(type);
						}
						break;
					case CONSTANTS.ACTION_RECORD_DISABLED:
						listener.OnVoiceRecordDisabledNotify();
						break;
				}

			} else if (intent.getAction().equals(CONSTANTS.EMEETING_ACTION_DISCONNECT)) {
				// A dropped meeting connection always ends the meeting locally: toast, leave,
				// clear the meeting ID, then notify.
				UIUtils.ToastLong(context, mContext.getString(R.string.str_end_by_net_error));
				exitMeeting();
				listener.onEndMeetingNotify();

			} else if (intent.getAction().equals(CONSTANTS.EMEETING_ACTION_LOGIN)) {
				int flag = intent.getExtras().getInt("flag");
				switch (flag) {
					case CONSTANTS.DISCONNECT_SERVER:
						int error = intent.getExtras().getInt("error", 0);
						// Only error code 2 shows the dialog; other errors are ignored. Pressing
						// OK opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and ends the meeting
						// screen through the listener.
						if (error == 2) {
							new AlertDialog.Builder(context).setTitle(R.string.abc_hint)
									.setMessage(R.string.abc_log_out)
									.setPositiveButton(R.string.abc_ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											Intent it = new Intent(mContext, LoginActivity.class);
											it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											mContext.startActivity(it);
											listener.onEndMeetingNotify();
										}
									}).show();
						}
						break;
				}
			}

		}
	}

	/**
	 * Last values parsed by the receiver, plus ulMemberID from resendInVitation. They are shared
	 * across cases and overwritten by each event, so they show only the most recent one.
	 */
	protected long ulMeetingID;
	protected long ulError;
	protected long ulMemberID;
	protected String strNickName;
	protected long ulBrocastStatus;
	protected long ucStatus;
	protected String strUserName;
	protected long preBroStatus;
	protected long preUcStatus;

	public void addRecord(long userID, RecentModel.TalkState state, RecentModel.TalkType type, long recordId) {
	}

	private static final long timeBase = 1432721981636L;

	private void updateHistoryRecord(long ulMemberID, long meetingId) {
	}

	public void updateAllRecord(long meetingId) {
	}

	public void promptDialog(String btnStr, String detailStr) {

		// mContext is always the constructing activity, which makes the cast in the click handler
		// valid; the button closes that activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(detailStr);
		builder.setPositiveButton(btnStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((Activity) mContext).finish();
				dialog.dismiss();
			}
		}).show();

	}

	@Override
	public boolean isDirector() {
		// The director is the meeting creator, which can differ from the host because host rights
		// can be handed over with setHost.
		return EMeetingApplication.getUlUserID() == EMeetingApplication.getCreatorID();
	}

	@Override
	public boolean isDirector(long ulUserID) {
		return ulUserID == EMeetingApplication.getCreatorID();
	}

	@Override
	public void setMeetingMode(int mode) {
		ConferenceMgr.SetMeetingMode(EMeetingApplication.getulMeetingID(), mode);
	}

	@Override
	public void setVideoQuality(Object videoParam) {
		ConferenceMgr.SetVideoQuality(videoParam);
	}

	@Override
	public void selfJoinMeeting(long meetingID) {
		// Joins with the meeting number held by the application, which must be set before this
		// call.
		ClientSessMgr.CSMJoinMeetingRoom(meetingID, EMeetingApplication.getMeetingNum());

	}

	public Long getCreatorId() {

		// Boxes the creator ID into a Long.
		return EMeetingApplication.getCreatorID();
	}

	public String getCreatorNameById(long uid) {

		// Returns the nickname of the first matching member, or "" if none matches. It does not
		// lock the shared list, unlike getMeetingMemberBaseItem.
		List<MeetingMemberBaseItem> items = EMeetingApplication.getMemberBaseItems();
		for (MeetingMemberBaseItem item : items) {
			if (item.getUlUserID() == uid) {
				return item.getStrNickName();
			}
		}
		return "";
	}

}
