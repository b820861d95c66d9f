/*
 * Manages up to four video slots for a meeting screen, each made of a SurfaceView, a CameraHelper,
 * a name TextView, a signal ImageView and an info layout. availableSurfaces records which user ID
 * (or ID plus "share" for a screen share) occupies which slot view. Once attached, the fragment
 * listens for one in-app action and dispatches on the intent's "flag" extra: status updates go to
 * the subclass's updateView, and other flags release a slot, update a signal icon, change video
 * quality or switch camera. On each resume it replays the application-wide share, broadcast and
 * receive states as intents of that same action, so the slots are rebuilt through the receiver.
 * validateSurfaces is the shared logic that turns one status change into adding, relabelling or
 * hiding a slot.
 */
package com.melriren.ui.video_conference;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.bean.UserInfo;
import com.melriren.core.CameraHelper;
import com.melriren.core.ConferenceMgr;
import com.melriren.core.VideoParam;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.module.UserBroadcastStatus;
import com.melriren.mobile.edusch.module.UserInfoStatus;
import com.melriren.util.CONSTANTS;
import com.melriren.util.log.BaseLog;

import java.util.Iterator;
import java.util.Map;

/**
 * Subclasses supply updateView and must assign availableSurfaces and the four sets of slot fields,
 * because this class only reads them and dereferences them without null checks.
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Keys are the decimal user ID, for example "42", or "42share" for that user's screen share.
	 * Values are always one of mSurfaceView to mSurfaceView3, so a key's slot index can be
	 * recovered from the view's id or tag.
	 */
	protected Map<String, SurfaceView> availableSurfaces;
	/**
	 * Slot 0 is the unsuffixed set of fields, and slots 1 to 3 carry the matching digit. Methods
	 * below pick a slot's helper, text view, signal icon and layout by matching the view's
	 * identity, id or tag.
	 */
	protected SurfaceView mSurfaceView;
	protected SurfaceView mSurfaceView1;
	protected SurfaceView mSurfaceView2;
	protected SurfaceView mSurfaceView3;
	protected CameraHelper cameraHelper;
	protected CameraHelper cameraHelper1;
	protected CameraHelper cameraHelper2;
	protected CameraHelper cameraHelper3;
	protected TextView mTextView;
	protected TextView mTextView1;
	protected TextView mTextView2;
	protected TextView mTextView3;
	protected ImageView mSignal;
	protected ImageView mSignal1;
	protected ImageView mSignal2;
	protected ImageView mSignal3;
	protected LinearLayout layout_infos;
	protected LinearLayout layout_infos1;
	protected LinearLayout layout_infos2;
	protected LinearLayout layout_infos3;
	/**
	 * These hold the values last copied out of a received intent. Every case of the receiver
	 * overwrites ulUserID before using it.
	 */
	private long ulMeetingID;
	private long ulUserID;
	private long preBroStatus;
	private long ulBrocastStatus;
	private boolean isPreview;
	private int netStatus;
	/**
	 * Incremented once per slot filled in setSurfaces and decremented in closeCamera(long) and
	 * when another user's status drops to none. Its only reader is setSurfaces, where a value of 0
	 * lets the logged-in user take slot 0 even if that slot is showing.
	 */
	private int videoCount = 0;
	/**
	 * Last resolved display name. When the lookup in setSurfaces throws, for example on a "share"
	 * key, the previous value stays until a later branch reassigns it.
	 */
	private String name = "";

	/**
	 * 根据不同自定义Fragment界面中选择高清/清晰分别设置  高清为1  清晰为0
	 * @param tag
	 */
    public void switchVideoQuality(int tag){
    	//切换之后遍历surface通过cameraHelper关闭视频采集
		if (cameraHelper != null && cameraHelper.getUlUserID() == EMeetingApplication.getUlUserID()) {
			// Only the first helper bound to the logged-in user is released, because of the
			// else-if chain. The same chain below reopens that same helper after the new quality
			// is applied.
			cameraHelper.realseCamera();
		} else if (cameraHelper1 != null && cameraHelper1.getUlUserID() == EMeetingApplication.getUlUserID()) {
			cameraHelper1.realseCamera();
		} else if (cameraHelper2 != null && cameraHelper2.getUlUserID() == EMeetingApplication.getUlUserID()) {
			cameraHelper2.realseCamera();
		} else if (cameraHelper3 != null && cameraHelper3.getUlUserID() == EMeetingApplication.getUlUserID()) {
			cameraHelper3.realseCamera();
		}
		//视频参数
		VideoParam vp = new VideoParam((byte) 3,
                (byte) 4,
                (byte) 2,
                (byte) 3, (byte)1, (byte)1);
		// Any tag other than 1 keeps the default parameters. Tag 1 changes only the first byte,
		// from 3 to 5.
		if (tag == 1) {
			// 高清只改变第一个参数
			vp = new VideoParam((byte) 5,
					(byte) 4,
					(byte) 2,
					(byte) 3, (byte)1, (byte)1);
		}
		// The quality is applied while the local camera is released, so the capture reopened below
		// starts with the new parameters.
		ConferenceMgr.SetVideoQuality(vp);
		//打开视频采集
		if (cameraHelper != null && cameraHelper.getUlUserID() == EMeetingApplication.getUlUserID()) {
			cameraHelper.openCameraOnly();
		} else if (cameraHelper1 != null && cameraHelper1.getUlUserID() == EMeetingApplication.getUlUserID()) {
			cameraHelper1.openCameraOnly();
		} else if (cameraHelper2 != null && cameraHelper2.getUlUserID() == EMeetingApplication.getUlUserID()) {
			cameraHelper2.openCameraOnly();
		} else if (cameraHelper3 != null && cameraHelper3.getUlUserID() == EMeetingApplication.getUlUserID()) {
			cameraHelper3.openCameraOnly();
		}
	}
	/**
	 * Called from onAttach. The receiver therefore gets intents for the whole time the fragment is
	 * attached, including before its views exist.
	 */
	private void registBroadcast(Activity activity) {
		BaseLog.print("BaseFragment.registBroadcast()");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CONSTANTS.EMEETING_ACTION_FRAGMENT_BROCAST);
		// From API 33 the receiver is registered as not exported. Intents sent by this app, such
		// as those from initBrocast, still reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(baseBro, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(baseBro, intentFilter);
		}
	}

	private void unRegistBroadcast(Activity activity) {
		BaseLog.print("BaseFragment.unRegistBroadcast()");
		// unregisterReceiver throws if baseBro is not registered, for example when onDestroy runs
		// without a matching onAttach. That case is only logged.
		try {
			activity.unregisterReceiver(baseBro);
		} catch (Exception e) {
			BaseLog.print("BaseFragment.unRegistBroadcast()  baseBro not registered");
		}
	}

	/**
	 * Last "flag" extra received. When the extra is absent it is -1, which falls to the default
	 * case and does nothing.
	 */
	private int flag;

	private BroadcastReceiver baseBro = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The flag selects the handler. Each case reads only the extras it needs, and a
			// missing extra falls back to -1, false or 0.
			flag = intent.getIntExtra("flag", -1);
			switch (flag) {
			case CONSTANTS.ACTION_BROCAST_BY_HOST:// 更新广播状态
				// Intents built by sendBroadcast and initRecvBrocast carry no "preBroStatus" or
				// "isPreview" extra. For those intents this field becomes -1 and isPreview becomes
				// false.
				preBroStatus = intent.getLongExtra("preBroStatus", -1);
				ulBrocastStatus = intent.getLongExtra("ulBrocastStatus", -1);
				ulMeetingID = intent.getLongExtra("ulMeetingID", -1);
				ulUserID = intent.getLongExtra("ulUserID", -1);
				isPreview = intent.getBooleanExtra("isPreview", false);
				updateView(flag, preBroStatus, ulBrocastStatus, ulMeetingID,
						ulUserID, isPreview);
				break;
			case CONSTANTS.ACTION_RELEASE_SURFACEVIEW:// 释放surface
				// Only the plain-ID slot is released here. A share slot keyed as ID plus "share"
				// does not match.
				ulUserID = intent.getLongExtra("ulUserID", -1);
				releaseSurface(ulUserID);
				break;
			case CONSTANTS.ACTION_UPDATE_NET_STATUS:// 网络状态
				ulUserID = intent.getLongExtra("ulUserID", -1);
				netStatus = intent.getIntExtra("netStatus", -1);
				updateNetStatus(ulUserID, netStatus);
				break;
			case CONSTANTS.ACTION_SWITCH_VQ:// 切换清晰度
				// The value goes straight to switchVideoQuality. A missing extra gives 0, which
				// selects the default quality.
				int VQTag = intent.getIntExtra("VQTag", 0);
				switchVideoQuality(VQTag);
				break;
			case CONSTANTS.ACTION_SWITCH_CAMERA:// 切换摄像头
				// Only the first helper whose user ID is the logged-in user's is switched.
				if (cameraHelper != null && cameraHelper.getUlUserID() == EMeetingApplication.getUlUserID()) {
					cameraHelper.SwitchCamera();
				} else if (cameraHelper1 != null && cameraHelper1.getUlUserID() == EMeetingApplication.getUlUserID()) {
					cameraHelper1.SwitchCamera();
				} else if (cameraHelper2 != null && cameraHelper2.getUlUserID() == EMeetingApplication.getUlUserID()) {
					cameraHelper2.SwitchCamera();
				} else if (cameraHelper3 != null && cameraHelper3.getUlUserID() == EMeetingApplication.getUlUserID()) {
					cameraHelper3.SwitchCamera();
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		registBroadcast(activity);
	}

	/**
	 * Receives every status intent with the flag passed through. Implementations can hand these
	 * values to validateSurfaces.
	 */
	public abstract void updateView(int flag, long precBroStatus,
			long ulBrocastStatus, long ulMeetingID, long ulUserID,
			boolean isPreview);

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the slots are re-derived from application state each time the
		// fragment returns to the foreground.
		BaseLog.print("BaseFragment.onResume()");
		/*
		 * BroCastStatus亮
		 */
		initBrocast();
		// 亮灯-接收状态
		initRecvBrocast();
	}

	/**
	 * Sends one status intent per entry, in this order: shares, then the speaker, then camera
	 * previews, then other members' video, then audio. The same member can be sent more than once;
	 * validateSurfaces turns a repeat into a label update rather than a second slot.
	 */
	private void initBrocast() {
		// 先处理共享
		for (int i = 0; i < EMeetingApplication.getUserShareStatus().size(); i++) {
			// The key is the sharing user's ID and the value is sent unchanged as ulBrocastStatus.
			long lUserIDShare = EMeetingApplication.getUserShareStatus().keyAt(i);//发起者id
			long lUserIDStatus = EMeetingApplication.getUserShareStatus().valueAt(i);
			sendBroadcast(lUserIDShare, lUserIDStatus);
		}
		// 先处理主讲人,
		for (int i = 0; i < EMeetingApplication.getMemberBaseItems().size(); i++) {
			MeetingMemberBaseItem meetingMemberBaseItem = EMeetingApplication.getMemberBaseItems().get(i);
			long ulUserID = meetingMemberBaseItem.getUlUserID();
			UserBroadcastStatus broStatus = meetingMemberBaseItem.getUserBroadcastStatus();
			/*
			 * 讨论模式
			 */
			if (MeetingActivity.fragmentFlag == 1 || MeetingActivity.fragmentFlag == 2) {
				// When MeetingActivity.fragmentFlag is 1 or 2, the speaker is sent only if the
				// speaker is not the logged-in user. In any other mode, the branch below also
				// sends the speaker when that is the logged-in user.
				if (ulUserID == EMeetingApplication.getSpeakerID() && ulUserID != EMeetingApplication.getUlUserID()) { // 不显示自己图像
					switch (broStatus) {
					case BROCAST_AUDIO_VIDEO:
						sendBroadcast(ulUserID, CONSTANTS.BROCAST_AUDIO_VIDEO);
						break;
					case BROCAST_VIDEO:
						sendBroadcast(ulUserID, CONSTANTS.BROCAST_VIDEO);
						break;
					case BROCAST_AUDIO:
						sendBroadcast(ulUserID, CONSTANTS.BROCAST_AUDIO);
						break;
					case BROCAST_NONE:
						sendBroadcast(ulUserID, CONSTANTS.BROCAST_NONE);
						break;
					default:
						break;
					}
				}
				/*
				 * 主讲模式
				 */
			} else {
				if (ulUserID == EMeetingApplication.getSpeakerID()) {
					switch (broStatus) {
					case BROCAST_AUDIO_VIDEO:
						sendBroadcast(ulUserID, CONSTANTS.BROCAST_AUDIO_VIDEO);
						break;
					case BROCAST_VIDEO:
						sendBroadcast(ulUserID, CONSTANTS.BROCAST_VIDEO);
						break;
					case BROCAST_AUDIO:
						sendBroadcast(ulUserID, CONSTANTS.BROCAST_AUDIO);
						break;
					case BROCAST_NONE:
						sendBroadcast(ulUserID, CONSTANTS.BROCAST_NONE);
						break;
					default:
						break;
					}
				}
			}

		}
		// 3.处理摄像头预览
		for (int i = 0; i < EMeetingApplication.getMemberBaseItems().size(); i++) {
			MeetingMemberBaseItem meetingMemberBaseItem = EMeetingApplication.getMemberBaseItems().get(i);
			long ulUserID = meetingMemberBaseItem.getUlUserID();
			UserBroadcastStatus broStatus = meetingMemberBaseItem.getUserBroadcastStatus();
			// Previews are sent for every member whose status is CAMERA_PREVIEW, the logged-in
			// user included.
			if (broStatus == UserBroadcastStatus.CAMERA_PREVIEW) {
				sendBroadcast(ulUserID, CONSTANTS.CAMERA_PREVIEW);
			}
		}
		// 4.处理其他视频
		for (int i = 0; i < EMeetingApplication.getMemberBaseItems().size(); i++) {
			MeetingMemberBaseItem meetingMemberBaseItem = EMeetingApplication.getMemberBaseItems().get(i);
			long ulUserID = meetingMemberBaseItem.getUlUserID();
			UserBroadcastStatus status = meetingMemberBaseItem.getUserBroadcastStatus();
			// This pass skips the logged-in user and members not in the room, and sends only
			// statuses that carry video.
			if (ulUserID != EMeetingApplication.getUlUserID()) {
				UserInfoStatus userStatus = meetingMemberBaseItem.getUserInfoStatus();
				if (userStatus == UserInfoStatus.USER_IN_ROOM) {
					switch (status) {
					case BROCAST_AUDIO_VIDEO:
						sendBroadcast(ulUserID, CONSTANTS.BROCAST_AUDIO_VIDEO);
						break;
					case BROCAST_VIDEO:
						sendBroadcast(ulUserID, CONSTANTS.BROCAST_VIDEO);
						break;
					default:
						break;
					}

				}
			}
		}
		// 5.处理其他音频，遇到第一个不在会议室的成员即停止
		for (int i = 0; i < EMeetingApplication.getMemberBaseItems().size(); i++) {
			MeetingMemberBaseItem meetingMemberBaseItem = EMeetingApplication.getMemberBaseItems().get(i);
			// Members listed after the first one not in the room get no status from this pass.
			// This pass does include the logged-in user.
			if (meetingMemberBaseItem.getUserInfoStatus() != UserInfoStatus.USER_IN_ROOM) {
				break;
			}
			long ulUserID = meetingMemberBaseItem.getUlUserID();
			UserBroadcastStatus broStatus = meetingMemberBaseItem.getUserBroadcastStatus();
			switch (broStatus) {
			case BROCAST_AUDIO_VIDEO:
				sendBroadcast(ulUserID, CONSTANTS.BROCAST_AUDIO_VIDEO);
				break;
			case BROCAST_VIDEO:
				sendBroadcast(ulUserID, CONSTANTS.BROCAST_VIDEO);
				break;
			case BROCAST_AUDIO:
				sendBroadcast(ulUserID, CONSTANTS.BROCAST_AUDIO);
				break;
			case BROCAST_NONE:
				sendBroadcast(ulUserID, CONSTANTS.BROCAST_NONE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends one intent per entry of the application's receive-status map, shaped exactly like the
	 * intents from sendBroadcast.
	 */
	private void initRecvBrocast() {
		for (int i = 0; i < EMeetingApplication.getUserRecvStatus().size(); i++) {
			long ulUserID = EMeetingApplication.getUserRecvStatus().keyAt(i);
			long status = EMeetingApplication.getUserRecvStatus().valueAt(i);
			Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_FRAGMENT_BROCAST);
			intent.putExtra("ulBrocastStatus", status);
			intent.putExtra("ulMeetingID", EMeetingApplication.getulMeetingID());
			intent.putExtra("ulUserID", ulUserID);
			intent.putExtra("flag", CONSTANTS.ACTION_BROCAST_BY_HOST);
			EMeetingApplication.getContext().sendBroadcast(intent);
		}
	}

	/**
	 * Each intent carries the flag ACTION_BROCAST_BY_HOST, so the receiver handles it in its first
	 * case and passes it to updateView.
	 */
	private void sendBroadcast(long ulUserID, long status) {
		Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_FRAGMENT_BROCAST);
		intent.putExtra("ulBrocastStatus", status);
		intent.putExtra("ulMeetingID", EMeetingApplication.getulMeetingID());
		intent.putExtra("ulUserID", ulUserID);
		intent.putExtra("flag", CONSTANTS.ACTION_BROCAST_BY_HOST);
		EMeetingApplication.getContext().sendBroadcast(intent);
	}

	/**
	 * Compares each key with the ID's decimal string. Only the matching plain-ID slot is released
	 * in the conference manager, has its label cleared and is hidden.
	 */
	private void releaseSurface(long ulUserID) {
		Iterator<Map.Entry<String, SurfaceView>> iterator = availableSurfaces.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, SurfaceView> entry = iterator.next();
			BaseLog.print("BaseFragment.releaseSurface() surfaceCreated  entry.getKey()="+ entry.getKey()+"=="+entry.getValue());
			if (entry.getKey().equals(ulUserID + "")) {
				ConferenceMgr.ReleaseMeetingSurface(ulUserID);
				SurfaceView surfaceView = entry.getValue();
				removeTextView(surfaceView);
				surfaceView.setVisibility(View.GONE);
				// Removing through the iterator keeps the loop valid while the map changes under
				// it.
				iterator.remove();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters and resets videoCount. The keys in availableSurfaces are left as they are.
		unRegistBroadcast(getActivity());
		videoCount = 0;
	}

	/**
	 * Forgets every user-to-slot mapping without hiding any view or closing any camera.
	 */
	public void release() {
		availableSurfaces.clear();
	}

	/**
	 * Assumes the logged-in user's capture belongs in slot 0. Adding the helper as a holder
	 * callback lets it react when that surface is created or changes.
	 */
	protected void initSurface() {
		mSurfaceView.setVisibility(View.VISIBLE);
		cameraHelper.SelectVideoCapture(1);
		mSurfaceView.getHolder().addCallback(cameraHelper);
	}

	/**
	 * 主讲关闭视频
	 */
	protected void closeCamera() {
		// Acts on slot 0 only and leaves availableSurfaces unchanged.
		cameraHelper.closeCameraOnly();
		mSurfaceView.setVisibility(View.GONE);
	}

	/**
	 * Does nothing unless the user holds a slot. It closes the camera helper of the slot the user
	 * held.
	 */
	protected void closeCamera(long ulUserID) {
		// Returns early with no change when the ID holds no slot, so videoCount is decremented
		// only for a slot that is actually removed.
		SurfaceView surfaceView = availableSurfaces.get(ulUserID + "");
		if (surfaceView != null) {
			// The helper is chosen by comparing view identity. For example, a user in
			// mSurfaceView2 closes cameraHelper2, while slot 0 or any other view falls back to
			// cameraHelper.
			videoCount--;
			surfaceView.setVisibility(View.GONE);
			availableSurfaces.remove(ulUserID + "");
			(surfaceView == mSurfaceView1 ? cameraHelper1 : surfaceView == mSurfaceView2 ? cameraHelper2
					: surfaceView == mSurfaceView3 ? cameraHelper3 : cameraHelper).closeCameraOnly();
			removeTextView(surfaceView);
		}
	}

	/**
	 * Chooses the label by the view's resource id, clears its text and end icon, and hides the
	 * info row. A view with any other id is ignored.
	 */
	protected void removeTextView(SurfaceView surfaceView) {
		switch (surfaceView.getId()) {
		case R.id.mSurfaceView:
			mTextView.setText("");
			mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			layout_infos.setVisibility(View.GONE);//影藏，不显示小箭头和信号图标
			break;
		case R.id.mSurfaceView1:
			mTextView1.setText("");
			mTextView1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			layout_infos1.setVisibility(View.GONE);
			break;
		case R.id.mSurfaceView2:
			mTextView2.setText("");
			mTextView2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			layout_infos2.setVisibility(View.GONE);
			break;
		case R.id.mSurfaceView3:
			mTextView3.setText("");
			mTextView3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			layout_infos3.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false both for another user's ID and for a string that does not parse. For example,
	 * "42share" fails to parse and gives false.
	 */
	private boolean isLoginUser(String ulUserID) {
		boolean flag = false;
		try {
			if (Long.parseLong(ulUserID) == EMeetingApplication.getUlUserID()) {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * 把用户的视频放到第一个未显示的 SurfaceView 上
	 * @param ulUserID
	 * @param surfaceStatus
	 * @param brocast
	 * @param isPreview
	 */
	protected synchronized void setSurfaces(String ulUserID, int surfaceStatus, boolean brocast, boolean isPreview) {
		// For a share key such as "42share" the parse throws. Only a log line is written and name
		// keeps its previous value until the share branch looks it up again.
		try {
			name = EMeetingApplication.getMemberNameByID(Long.parseLong(ulUserID));
		} catch (Exception e) {
			BaseLog.print("共享");
		}
		//针对加入会议时自己在列表的最上面而显示在最后面问题
		if ((mSurfaceView != null && !mSurfaceView.isShown())
				||  (isLoginUser(ulUserID) && videoCount == 0)) {
			// Slot 0 is taken when it is not shown, or when the logged-in user arrives while
			// videoCount is 0. Otherwise the next slot whose view is not shown is used. isShown is
			// false whenever the view or an ancestor is not visible.
			availableSurfaces.put(ulUserID, mSurfaceView);
			if (surfaceStatus == CONSTANTS.SURFACE_FOR_CAMERA) {
				cameraHelper.SelectVideoCapture(1);
				cameraHelper.setBIfPreview(isPreview);
			}
			if (surfaceStatus == CONSTANTS.SURFACE_FOR_SHARE) {
				// The map key keeps its "share" suffix. Only the name lookup uses the bare ID, and
				// in this slot the logged-in user's own share is labelled "自己".
				String userID = ulUserID.replace("share", "");
				name = EMeetingApplication.getMemberNameByID(Long.parseLong(userID)) ;
				if (Long.parseLong(userID) == EMeetingApplication.getUlUserID()) {
					name = "自己";
				}
				mTextView.setText(name +  "[共享]");
			} else {
				if (Long.parseLong(ulUserID) == EMeetingApplication.getUlUserID()) {
					name = "自己";
				}
				mTextView.setText(name);
				// The helper's user ID is set only for non-share slots. It is what
				// switchVideoQuality and the camera-switch case compare against the logged-in
				// user.
				cameraHelper.setUlUserID(Long.parseLong(ulUserID));
			}
			if (brocast) {
				mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.on, 0);
			} else {
				mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
			}
			// The status tells the helper whether this slot is for camera capture, display or a
			// share. After that it is registered as the surface's callback and the slot is made
			// visible.
			cameraHelper.setSurfaceStatus(surfaceStatus);
			mSurfaceView.getHolder().addCallback(cameraHelper);
			mSurfaceView.setVisibility(View.VISIBLE);
			layout_infos.setVisibility(View.VISIBLE);
			videoCount++;
			BaseLog.print("setSurfaces. mSurfaceView");
		} else if (mSurfaceView1 != null && !mSurfaceView1.isShown()) {
			// Slots 1 to 3 repeat slot 0's steps for their own fields. Unlike slot 0, they have no
			// login-user override, and a share here is labelled with the member's name even when
			// it is the logged-in user's.
			availableSurfaces.put(ulUserID, mSurfaceView1);
			if (surfaceStatus == CONSTANTS.SURFACE_FOR_CAMERA) {
				cameraHelper1.SelectVideoCapture(1);
				cameraHelper1.setBIfPreview(isPreview);
			}
			if (surfaceStatus == CONSTANTS.SURFACE_FOR_SHARE) {
				// ulUserID is reassigned only after it was used as the map key, so the key still
				// holds "share".
				ulUserID = ulUserID.replace("share", "");
				name = EMeetingApplication.getMemberNameByID(Long.parseLong(ulUserID));
				mTextView1.setText(name + "[共享]");
			} else {
				if (Long.parseLong(ulUserID) == EMeetingApplication.getUlUserID()) {
					name = "自己";
				}
				mTextView1.setText(name);
				cameraHelper1.setUlUserID(Long.parseLong(ulUserID));
			}
			if (brocast) {
				mTextView1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.on, 0);
			} else {
				mTextView1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
			}
			cameraHelper1.setSurfaceStatus(surfaceStatus);
			mSurfaceView1.getHolder().addCallback(cameraHelper1);
			mSurfaceView1.setVisibility(View.VISIBLE);
			layout_infos1.setVisibility(View.VISIBLE);
			videoCount++;
			BaseLog.print("setSurfaces. mSurfaceView1");
		} else if (mSurfaceView2 != null && !mSurfaceView2.isShown()) {
			availableSurfaces.put(ulUserID, mSurfaceView2);
			if (surfaceStatus == CONSTANTS.SURFACE_FOR_CAMERA) {
				cameraHelper2.SelectVideoCapture(1);
				cameraHelper2.setBIfPreview(isPreview);
			}
			if (surfaceStatus == CONSTANTS.SURFACE_FOR_SHARE) {
				ulUserID = ulUserID.replace("share", "");
				name = EMeetingApplication.getMemberNameByID(Long.parseLong(ulUserID));
				mTextView2.setText(name + "[共享]");
			} else {
				if (Long.parseLong(ulUserID) == EMeetingApplication.getUlUserID()) {
					name = "自己";
				}
				mTextView2.setText(name);
				cameraHelper2.setUlUserID(Long.parseLong(ulUserID));
			}
			if (brocast) {
				mTextView2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.on, 0);
			} else {
				mTextView2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
			}
			cameraHelper2.setSurfaceStatus(surfaceStatus);
			mSurfaceView2.getHolder().addCallback(cameraHelper2);
			mSurfaceView2.setVisibility(View.VISIBLE);
			layout_infos2.setVisibility(View.VISIBLE);
			videoCount++;
			BaseLog.print("setSurfaces. mSurfaceView2");
		} else if (mSurfaceView3 != null && !mSurfaceView3.isShown()) {
			availableSurfaces.put(ulUserID, mSurfaceView3);
			if (surfaceStatus == CONSTANTS.SURFACE_FOR_CAMERA) {
				cameraHelper3.SelectVideoCapture(1);
				cameraHelper3.setBIfPreview(isPreview);
			}
			if (surfaceStatus == CONSTANTS.SURFACE_FOR_SHARE) {
				ulUserID = ulUserID.replace("share", "");
				name = EMeetingApplication.getMemberNameByID(Long.parseLong(ulUserID));
				mTextView3.setText(name + "[共享]");
			} else {
				if (Long.parseLong(ulUserID) == EMeetingApplication.getUlUserID()) {
					name = "自己";
				}
				mTextView3.setText(name );
				cameraHelper3.setUlUserID(Long.parseLong(ulUserID));
			}
			if (brocast) {
				mTextView3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.on, 0);
			} else {
				mTextView3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
			}
			cameraHelper3.setSurfaceStatus(surfaceStatus);
			mSurfaceView3.setVisibility(View.VISIBLE);
			mSurfaceView3.getHolder().addCallback(cameraHelper3);
			layout_infos3.setVisibility(View.VISIBLE);
			videoCount++;
			BaseLog.print("setSurfaces. mSurfaceView3");
		}
	}

	/**
	 * Maps 0 to 4 onto the icons from good to dropped. Any other value, such as -1 from a missing
	 * extra, leaves the current image unchanged.
	 */
	protected void setNSImage(ImageView mSignal, int netStatus) {
		switch (netStatus) {
		case 0:
			mSignal.setImageResource(R.drawable.ns_good);
			break;
		case 1:
			mSignal.setImageResource(R.drawable.ns_normal);
			break;
		case 2:
			mSignal.setImageResource(R.drawable.ns_bad);
			break;
		case 3:
			mSignal.setImageResource(R.drawable.ns_worse);
			break;
		case 4:
			mSignal.setImageResource(R.drawable.ns_dropped);
			break;
		default:
			break;
		}
	}

	/**
	 * Finds the slot by plain user ID, then picks the signal icon from the view's tag.
	 */
	protected synchronized void updateNetStatus(long ulUserID, int netStatus) {
		SurfaceView surfaceView = availableSurfaces.get(ulUserID + "");
		if (surfaceView != null) {
			// Each slot view must carry a tag whose string is its slot index, "0" to "3"; the tag
			// is not set in this class.
			if (surfaceView.getTag().toString().equals("0")) {
				setNSImage(mSignal, netStatus);
			} else if (surfaceView.getTag().toString().equals("1")) {
				setNSImage(mSignal1, netStatus);
			} else if (surfaceView.getTag().toString().equals("2")) {
				setNSImage(mSignal2, netStatus);
			} else if (surfaceView.getTag().toString().equals("3")) {
				setNSImage(mSignal3, netStatus);
			}
		}
	}

	/**
	 * Switches the label's end icon between the on and off drawables for an occupied slot,
	 * choosing the slot by its tag as updateNetStatus does. The callers shown reach this only
	 * after containsKey is true.
	 */
	protected synchronized void updateTextView(String ulUserID, boolean isOn) {
		SurfaceView surfaceView = availableSurfaces.get(ulUserID + "");
		// As in updateNetStatus, the branch taken depends on the tag strings "0" to "3".
		if (surfaceView.getTag().toString().equals("0")) {
			if (isOn) {
				mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.on, 0);
			} else {
				mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
			}
		} else if (surfaceView.getTag().toString().equals("1")) {
			if (isOn) {
				mTextView1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.on, 0);
			} else {
				mTextView1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
			}
		} else if (surfaceView.getTag().toString().equals("2")) {
			if (isOn) {
				mTextView2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.on, 0);
			} else {
				mTextView2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
			}
		} else if (surfaceView.getTag().toString().equals("3")) {
			if (isOn) {
				mTextView3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.on, 0);
			} else {
				mTextView3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
			}
		}
	}

	/**
	 * 根据情况 自动 添加（setSurfaces(...)用法） 或者 修改availableSurfaces中surface的状态（updateTextView用法）
	 * 
	 * @param flag
	 * @param preBroStatus
	 *            广播状态值 0-音视频 1-视频 2-音频 3-无音视频
	 * @param ulBrocastStatus
	 * @param ulUserID
	 */
	protected synchronized void validateSurfaces(int flag, long preBroStatus,
			long ulBrocastStatus, long ulMeetingID, long ulUserID,
			boolean isPreview) {
		// The receiver and onResume replays can deliver the same status repeatedly. The
		// containsKey checks below turn a repeat into a label update instead of a second slot.
		UserInfo curUser = EMeetingApplication.getUserInfo();// 也是自己
		if (ulUserID != curUser.getUlUserID()) {
			
			
			// Hides the slot only on a drop from audio-and-video to audio. Replayed intents carry
			// preBroStatus -1, so they never take this branch.
			if (ulBrocastStatus == CONSTANTS.BROCAST_AUDIO
					&& preBroStatus == CONSTANTS.BROCAST_AUDIO_VIDEO) { // 音视频降为音频时隐藏surfaceview

				SurfaceView surfaceView = availableSurfaces
						.get(ulUserID + "");
				if (surfaceView != null) {
					surfaceView.setVisibility(View.GONE);
					availableSurfaces.remove(ulUserID + "");
					removeTextView(surfaceView);
				}
			}
			// Video alone shows the slot with the off icon and audio plus video with the on icon.
			// Either one relabels an existing slot instead of adding one.
			if (ulBrocastStatus == CONSTANTS.BROCAST_VIDEO) {
				
				if (!availableSurfaces.containsKey(ulUserID + "")) {
					setSurfaces(ulUserID + "", CONSTANTS.SURFACE_FOR_DISPLAY, false, false);
				} else {
					updateTextView(ulUserID + "", false);
				}
			} else if (ulBrocastStatus == CONSTANTS.BROCAST_AUDIO_VIDEO) {
				
				if (!availableSurfaces.containsKey(ulUserID + "")) {
					setSurfaces(ulUserID + "", CONSTANTS.SURFACE_FOR_DISPLAY, true, false);
				} else {
					updateTextView(ulUserID + "", true);
				}
			} else if (ulBrocastStatus == CONSTANTS.BROCAST_NONE) {
				// This is the only branch for another user that also decrements videoCount when it
				// frees the slot.
				SurfaceView surfaceView = availableSurfaces
						.get(ulUserID + "");
				if (surfaceView != null) {
					videoCount--;
					surfaceView.setVisibility(View.GONE);
					availableSurfaces.remove(ulUserID + "");
					removeTextView(surfaceView);
				}
			}
			// This check is separate from the chain above and uses the "share" key, so one user
			// can hold a camera slot and a share slot at once.
			if (ulBrocastStatus == CONSTANTS.BROCAST_SHARE_SCREEN) {
				BaseLog.print("BaseFragment: CONSTANTS.BROCAST_SHARE_SCREEN ");
				if (!availableSurfaces.containsKey(ulUserID + "share")) {
					setSurfaces(ulUserID + "share", CONSTANTS.SURFACE_FOR_SHARE, false, false);
				}
			} else if (ulBrocastStatus == CONSTANTS.BROCAST_STOP_SHARE_SCREEN) {
				SurfaceView surfaceView = availableSurfaces
						.get(ulUserID + "share");
				if (surfaceView != null) {
					surfaceView.setVisibility(View.GONE);
					availableSurfaces.remove(ulUserID + "share");
					removeTextView(surfaceView);
				}
			}
		} else if (ulUserID == curUser.getUlUserID()) {
			// For the logged-in user, slots are created with SURFACE_FOR_CAMERA so the helper
			// captures locally instead of displaying a remote stream.
			if (ulBrocastStatus == CONSTANTS.BROCAST_AUDIO) {
				BaseLog.print("ACTION_BROCAST_BY_HOST: 主持人广播你 BROCAST_AUDIO");
				if (preBroStatus == CONSTANTS.BROCAST_AUDIO_VIDEO) {
					closeCamera(ulUserID);
				}
			} else if (ulBrocastStatus == CONSTANTS.BROCAST_VIDEO) {
				if (!availableSurfaces.containsKey(ulUserID + "")) {
					setSurfaces(ulUserID + "", CONSTANTS.SURFACE_FOR_CAMERA, false, false);
				} else {
					updateTextView(ulUserID + "", false);
				}
			} else if (ulBrocastStatus == CONSTANTS.BROCAST_AUDIO_VIDEO) {
				if (!availableSurfaces.containsKey(ulUserID + "")) {
					setSurfaces(ulUserID + "", CONSTANTS.SURFACE_FOR_CAMERA, true, false);
				} else {
					updateTextView(ulUserID + "", true);
				}
			} else if (ulBrocastStatus == CONSTANTS.BROCAST_NONE) {
				// A status of none closes the user's own capture, and so does stopping the preview
				// below.
				closeCamera(ulUserID);
			} else if (ulBrocastStatus == CONSTANTS.CAMERA_PREVIEW) {
				if (!availableSurfaces.containsKey(ulUserID + "")) {
					setSurfaces(ulUserID + "", CONSTANTS.SURFACE_FOR_CAMERA, false, true);
				}
			} else if (ulBrocastStatus == CONSTANTS.CAMERA_STOP_PREVIEW) {
				// 关闭自己的预览界面
				closeCamera(ulUserID);
				// Recorded on MeetingActivity as well, because this branch ends the preview the
				// activity tracks.
				MeetingActivity.isCameraOpen = false;
			}
		}
	}
}
