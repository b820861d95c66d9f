/*
 * Base activity for meeting screens that keeps the screen on, wakes the device and shows up to two
 * video surfaces whose contents follow broadcast-status changes. validateSurfaces maps each status
 * change to attaching a surface through setSurfaces or hiding one through closeCamera or direct
 * removal, with availableSurfaces as the shared record of which user key owns which view. Each of
 * the two views is driven by its own CameraHelper, which setSurfaces registers as the view's
 * holder callback. onDestroy resets the application-wide meeting state and unregisters the
 * receiver that onCreate registered. Exit dialogs, call-record saving, tones and notifications sit
 * on top for subclasses to use.
 */
package com.melriren.mobile.edusch.ui.meeting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.bean.UserInfo;
import com.melriren.core.CameraHelper;
import com.melriren.core.ClientSessMgr;
import com.melriren.core.ConferenceMgr;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.model.ContactsModel;
import com.melriren.mobile.edusch.model.RecentModel;
import com.melriren.mobile.edusch.module.RecenListItem;
import com.melriren.mobile.edusch.notifiycation.NotificationExtend;
import com.melriren.ui.video_conference.MeetingActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;
import com.melriren.util.log.BaseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 会议界面的基类.
 */
public class BaseFragmentActivity extends FragmentActivity {

	protected RecenListItem recorder;
	/**
	 * Static, so the selection is shared by every instance of this activity and its subclasses and
	 * survives a single activity's destruction.
	 */
	public static List<MeetingMemberBaseItem> selected = new ArrayList<MeetingMemberBaseItem>();
	HomeKeyEventBroadCastReceiver receiver;
	protected long ulError;
	protected long ulMeetingID;
	protected long ulMeetingType;
	protected long ulMemberID;
	protected long ulBrocastStatus;
	protected long ucStatus;
	protected long preUcStatus;
	protected long preBroStatus;
	protected static boolean isAccepted = false;
	protected String strNickName;
	protected Context mContext;
	protected Chronometer chronometer;
	protected TextView tv_share;
	SurfaceView mSurfaceView;
	SurfaceView mSurfaceView1;
	GridView mulGridView;
	/**
	 * Maps a key to the view showing it: a user id in decimal for camera or display video, or the
	 * id followed by "share" for a shared screen, so one user can hold both entries at once.
	 */
	Map<String, SurfaceView> availableSurfaces;
	/**
	 * cameraHelper always serves mSurfaceView and cameraHelper1 serves mSurfaceView1; closeCamera
	 * and switchCamera rely on that pairing.
	 */
	CameraHelper cameraHelper;
	CameraHelper cameraHelper1;
	protected MediaPlayer player;
	/**
	 * Kept so that applySpeaker can tell whether a request dialog is already on screen.
	 */
	private Dialog applySpeakerDialog;
	private RelativeLayout.LayoutParams linearParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake for the whole meeting, since this flag is set before any
		// subclass layout is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		receiver = new HomeKeyEventBroadCastReceiver();
		// Registered here and unregistered in onDestroy; the two calls must stay paired, or
		// unregisterReceiver throws on a receiver that was never registered.
		registerReceiver(receiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		cameraHelper = new CameraHelper();
		cameraHelper.setVoiceMeeting(true);
		cameraHelper1 = new CameraHelper();
		cameraHelper1.setVoiceMeeting(true);
		availableSurfaces = new HashMap<String, SurfaceView>();
		 
		mContext = BaseFragmentActivity.this;
		UIUtils.wakeAndUnlock(this);

	}

	 
	protected void onResume() {
		super.onResume();

	}

	 
	protected void onDestroy() {
		BaseLog.print("EMEETING_ACTION_MEETING_INVITATION  onDestroy");
		super.onDestroy();
		// Clears the application-wide meeting fields (ids, member list, per-user status maps) so
		// that a later meeting starts from empty state instead of this one's data.
		MeetingActivity.fragmentFlag = 2;
		EMeetingApplication.setIsRoomOwner(false);
		EMeetingApplication.setulMeeetingID(0);
		EMeetingApplication.setHostID(0);
		EMeetingApplication.setSpeakerID(0);
		EMeetingApplication.setCreatorID(0);
		EMeetingApplication.getMemberBaseItems().clear();
		EMeetingApplication.getUserBroStatus().clear();
		EMeetingApplication.getUserRecvStatus().clear();
		EMeetingApplication.getUserShareStatus().clear();
		this.unregisterReceiver(receiver);
		CONSTANTS.ISMEETING = false;

	}
 
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey"; // home key
		static final String SYSTEM_RECENT_APPS = "recentapps"; // long home key
		 
		/**
		 * Only logs a home press or a recent-apps press; a null reason or any other reason is
		 * ignored.
		 */
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {// home key处理点
						Log.e(SYSTEM_HOME_KEY, "home键被点击");
					} else if (reason.equals(SYSTEM_RECENT_APPS)) {
						Log.e(SYSTEM_HOME_KEY, "长按home键");
					}
				}
			}
		}

	}

	 
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Returning true consumes the home key event here, so the superclass never handles it.
		if (keycode == KeyEvent.KEYCODE_HOME) {
			return true;
		}

		return super.onKeyDown(keycode, event);
	}

	NotificationExtend notification;
	String state, title, text;

	/**
	 * Relies on state, title and text set by initNotificationDetail; without that call they are
	 * null when passed on. The task then moves to the background while the notification stays up.
	 */
	public void showNotification() {
		notification = new NotificationExtend(this);
		notification.initNotificationData(state, title, text);
		notification.showNotification();
		this.moveTaskToBack(true);
	}

	public void closeNotification() {
		if (notification != null) {
			notification.cancelNotification();
		}
	}

	public void initNotificationDetail(String sta, String nickName) {
		// For example, sta "S" and nickName "N" give state "S:N", title "N" and text "S".
		state = sta + ":" + nickName;
		title = nickName;
		text = sta;
	}

	@Override
	public void onBackPressed() {
	}

	/**
	 * Synchronized with setSurfaces, so status changes for different users are applied one at a
	 * time against availableSurfaces. preBroStatus is the user's previous status, and it matters
	 * only when it was audio-video and the new status is audio, which tears the video down. The
	 * first half handles other members with display surfaces; the second handles the local user
	 * with camera surfaces.
	 */
	protected synchronized void validateSurfaces(long preBroStatus,
			long ulBrocastStatus, long ulMeetingID, long ulUserID,
			boolean verified, Handler mHandler, int count) {
		BaseLog.print("validateSurfaces ulUserID=" + ulUserID);
		BaseLog.print("validateSurfaces preBroStatus=" + preBroStatus);
		BaseLog.print("validateSurfaces ulBrocastStatus=" + ulBrocastStatus);
		UserInfo userInfo = EMeetingApplication.getUserInfo();
		// 除自己外的状态
		if (ulUserID != userInfo.getUlUserID()) {
			// 自己广播其他与会者，若状态设置，则设置之前记住广播状态变化
			if (ulBrocastStatus == CONSTANTS.BROCAST_AUDIO) {
				if (preBroStatus == CONSTANTS.BROCAST_AUDIO_VIDEO) {
					SurfaceView surfaceView = availableSurfaces
							.get(ulUserID + "");
					if (null != surfaceView) {
						surfaceView.setVisibility(View.GONE);
						availableSurfaces.remove(ulUserID + "");
						mHandler.sendEmptyMessage(CONSTANTS.ACTION_RELEASE_SURFACEVIEW);
					}
				}
				EMeetingApplication.setUserBrocastStatus(ulUserID,
						ulBrocastStatus);
			}

			if (ulBrocastStatus == CONSTANTS.BROCAST_VIDEO) {
				// The containsKey check keeps a repeated status from claiming a second view for
				// the same user.
				if (!availableSurfaces.containsKey(ulUserID + "")) {
					setSurfaces(ulUserID + "", CONSTANTS.SURFACE_FOR_DISPLAY, false, count);
				}
			} else if (ulBrocastStatus == CONSTANTS.BROCAST_AUDIO_VIDEO) {
				if (!availableSurfaces.containsKey(ulUserID + "")) {
					setSurfaces(ulUserID + "", CONSTANTS.SURFACE_FOR_DISPLAY, true, count);
				}
			} else if (ulBrocastStatus == CONSTANTS.BROCAST_NONE) {
				BaseLog.print("ACTION_BROCAST_BY_HOST: 主持人取消广播他人 ");
				SurfaceView surfaceView = availableSurfaces
						.get(ulUserID + "");
				if (null != surfaceView) {
					surfaceView.setVisibility(View.GONE);
					availableSurfaces.remove(ulUserID + "");
					mHandler.sendEmptyMessage(CONSTANTS.ACTION_RELEASE_SURFACEVIEW);
					// Once the other user's view is gone, a first view that is still visible is
					// stretched back to full size, undoing the 360x480 corner layout that
					// setSurfaces applies when a second view is used.
					if (mSurfaceView.isShown()) {
						mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
					}
				}
			}

			if (ulBrocastStatus == CONSTANTS.BROCAST_SHARE_SCREEN) {
				BaseLog.print("BaseFragment: CONSTANTS.BROCAST_SHARE_SCREEN ");

				// Shared screens use the "share" key, so a member can show a camera feed and a
				// shared screen in the two views at the same time.
				if (!availableSurfaces.containsKey(ulUserID + "share")) {
					setSurfaces(ulUserID + "share", CONSTANTS.SURFACE_FOR_SHARE, false, count);
				}
			} else if (ulBrocastStatus == CONSTANTS.BROCAST_STOP_SHARE_SCREEN) {
				BaseLog.print("BaseFragment: CONSTANTS.BROCAST_STOP_SHARE_SCREEN ");
				SurfaceView surfaceView = availableSurfaces
						.get(ulUserID + "share");
				if (null != surfaceView) {
					surfaceView.setVisibility(View.GONE);
					availableSurfaces.remove(ulUserID + "share");
					mHandler.sendEmptyMessage(CONSTANTS.ACTION_RELEASE_SURFACEVIEW);

				}

			}
		}// 给自己广播
		else if (ulUserID == userInfo.getUlUserID()) {

			if (ulBrocastStatus == CONSTANTS.BROCAST_AUDIO) {
				BaseLog.print("ACTION_BROCAST_BY_HOST: 主持人广播你 BROCAST_AUDIO");
				if (preBroStatus == CONSTANTS.BROCAST_AUDIO_VIDEO) {
					// Only an audio-video to audio change closes the local camera; plain audio
					// leaves whatever is open.
					closeCamera(ulUserID);
				}
				EMeetingApplication.setUserBrocastStatus(ulUserID,
						ulBrocastStatus);
			} else if (ulBrocastStatus == CONSTANTS.BROCAST_VIDEO) {
				BaseLog.print("ACTION_BROCAST_BY_HOST: 主持人广播你 BROCAST_VIDEO..BROCAST_AUDIO_VIDEO");
				if (!availableSurfaces.containsKey(ulUserID + "")) {
					setSurfaces(ulUserID + "", CONSTANTS.SURFACE_FOR_CAMERA, false, count);
				}
			} else if (ulBrocastStatus == CONSTANTS.BROCAST_AUDIO_VIDEO) {
				BaseLog.print("ACTION_BROCAST_BY_HOST: 主持人广播你 BROCAST_VIDEO..BROCAST_AUDIO_VIDEO");
				if (!availableSurfaces.containsKey(ulUserID + "")) {
					setSurfaces(ulUserID + "", CONSTANTS.SURFACE_FOR_CAMERA, true, count);
				}
			} else if (ulBrocastStatus == CONSTANTS.BROCAST_NONE) {
				closeCamera(ulUserID);
				mHandler.sendEmptyMessage(CONSTANTS.ACTION_RELEASE_SURFACEVIEW);
			} else if (ulBrocastStatus == CONSTANTS.CAMERA_PREVIEW) {
				if (!availableSurfaces.containsKey(ulUserID + "")) {
					setSurfaces(ulUserID + "", CONSTANTS.SURFACE_FOR_CAMERA, false, count);
				}
			} else if (ulBrocastStatus == CONSTANTS.CAMERA_STOP_PREVIEW) {
				// Besides closing the camera, this marks the camera as closed in MeetingActivity's
				// static flag before asking the handler to release the surface.
				closeCamera(ulUserID);
				MeetingActivity.isCameraOpen = false;
				mHandler.sendEmptyMessage(CONSTANTS.ACTION_RELEASE_SURFACEVIEW);
			}

		}

	}

	/**
	 * Closes the camera only when a surface is mapped under the plain user key, through the helper
	 * of that surface. Without one, this call does nothing.
	 */
	protected void closeCamera(long ulUserID) {
		SurfaceView surfaceView = availableSurfaces.get(ulUserID
				+ "");
		// The camera is closed through the helper paired with the removed view, found by comparing
		// it with mSurfaceView1.
		if (null != surfaceView) {
			surfaceView.setVisibility(View.GONE);
			availableSurfaces.remove(ulUserID + "");
			(surfaceView == mSurfaceView1 ? cameraHelper1 : cameraHelper).closeCameraOnly();
		}
	}

	/**
	 * @param ulUserID
	 *            //用户id
	 * @param status
	 *            //视频状态
	 * @param closed
	 *            //是否关闭了
	 * @category 设置当前surfaceView显示对象
	 */

	protected synchronized void setSurfaces(String ulUserID, int status,
			boolean closed, int count) {
		// For a share key such as "42share", parseLong throws; the exception is caught and only
		// logged, so share keys go on to the code below.
		try {
			String nickName = EMeetingApplication.getMemberNameByID(Long
					.parseLong(ulUserID));
		} catch (Exception e) {
			BaseLog.print("共享");
		}
		if (mSurfaceView != null
				&& !mSurfaceView.isShown()) {
			linearParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
			// The mapping and the tag are set before the view becomes visible, so the key is
			// recorded by the time the holder callback runs.
			availableSurfaces.put(ulUserID, mSurfaceView);
			mSurfaceView.setTag(ulUserID);

			if (status == CONSTANTS.SURFACE_FOR_CAMERA) {
				this.cameraHelper.SelectVideoCapture(1);
			}

			// 显示会议成员昵称
			if (status == CONSTANTS.SURFACE_FOR_SHARE) {
				// The suffix is stripped to get the numeric user id, for example "42share" becomes
				// "42".
				String userid1 = ulUserID.replace("share", "");
				String nickName = EMeetingApplication.getMemberNameByID(Long
						.parseLong(userid1));
			} else {
				// Only non-share keys reach this line, so parseLong gets a plain number here.
				this.cameraHelper.setUlUserID(Long.parseLong(ulUserID));
			}

			this.cameraHelper.setSurfaceStatus(status);
			// The helper is added as the holder's callback, so surface creation and destruction
			// for this view are handled by cameraHelper with the status and user set just above.
			mSurfaceView.getHolder().addCallback(this.cameraHelper);
			mSurfaceView.setVisibility(View.VISIBLE);
			mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			BaseLog.print("setSurfaces. mSurfaceView");
		} else if (mSurfaceView1 != null && !mSurfaceView1.isShown()) {

			// With a second view in use, the first is shrunk to a 360 by 480 box aligned to the
			// parent's right edge.
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(360, 480);
			rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.LayoutParams.FILL_PARENT);
			mSurfaceView.setLayoutParams(rl);


			mSurfaceView1.setTag(ulUserID);
			// The same steps as the first branch, but with cameraHelper1; this view keeps its
			// existing layout.
			availableSurfaces.put(ulUserID, mSurfaceView1);
			if (status == CONSTANTS.SURFACE_FOR_CAMERA) {
				this.cameraHelper1.SelectVideoCapture(1);
			}

			// 显示会议成员昵称
			if (status == CONSTANTS.SURFACE_FOR_SHARE) {
				String userid1 = ulUserID.replace("share", "");
				String nickName = EMeetingApplication.getMemberNameByID(Long
						.parseLong(userid1));
			} else {
				this.cameraHelper1.setUlUserID(Long.parseLong(ulUserID));
			}
 
			this.cameraHelper1.setSurfaceStatus(status);
			mSurfaceView1.getHolder().addCallback(this.cameraHelper1);
			mSurfaceView1.setVisibility(View.VISIBLE);
			BaseLog.print("setSurfaces. mSurfaceView1");
		}
 
	}

	public void releaseSurface(long ulUserID) {
		Iterator<Map.Entry<String, SurfaceView>> iter = availableSurfaces
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, SurfaceView> entry = iter.next();
			// entry.getKey() 为用户ID
			BaseLog.print("BaseFragment.releaseSurface() surfaceCreated  entry.getKey()="
							+ entry.getKey() + "==" + entry.getValue());
			// Matches only the plain id key, so a "share" entry for the same user stays mapped.
			// iter.remove is used so the map can shrink during the loop without a
			// ConcurrentModificationException.
			if (entry.getKey().equals(ulUserID+"")) {
				ConferenceMgr.ReleaseMeetingSurface(ulUserID);
				entry.getValue().setVisibility(View.GONE);
				iter.remove();
			}
		}
	}

	
	public void releaseAllSurface() {
		Iterator<Map.Entry<String, SurfaceView>> iter = availableSurfaces
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, SurfaceView> entry = iter.next();
			// entry.getKey() 为用户ID
			BaseLog.print("BaseFragment.releaseSurface() surfaceCreated  entry.getKey()="
							+ entry.getKey() + "==" + entry.getValue());
			// Share entries release the desktop-share surface and all other keys are parsed as
			// user ids; every entry is hidden and removed, leaving the map empty.
			if (entry.getKey().contains("share")) {
				ConferenceMgr.ReleaseShareDeskTopSurface();
			} else {
				ConferenceMgr.ReleaseMeetingSurface(Long.parseLong(entry
						.getKey()));
			}

			entry.getValue().setVisibility(View.GONE);
			iter.remove();
		}
	}

	// 开始计时
	public void timeStart(long a) {
		Log.d("MYDEBUG", "timeStart ::  a=" + a);
		if (a > 0) {
			// a is the time already elapsed in milliseconds. Moving the base back by a makes the
			// display start there: a = 90000 shows 01:30. chronometer must be assigned by a
			// subclass before this is called.
			chronometer.setBase(SystemClock.elapsedRealtime() - a);
		} else {
			chronometer.setBase(SystemClock.elapsedRealtime());
		}
		chronometer.start();
	}

	protected void exitMeeting(boolean isCreator) {
		// While the application reports sharing, the call does nothing and no dialog appears.
		if (!EMeetingApplication.isSharing()) {
			if (isCreator) {
				confirmEndMeeting();
			} else {
				confirmLeaveMeeting();
			}
		}
	}

	protected void confirmEndMeeting() {
		// Not cancelable, so only the two buttons close it; "yes" leaves the meeting through exit
		// and then finishes.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.str_exit_title))
				.setMessage(getString(R.string.str_end))
				.setNegativeButton(getString(R.string.str_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton(getString(R.string.str_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								exit(EMeetingApplication.getulMeetingID());
								finish();
							}
						}).setCancelable(false).show();
	}

	protected void confirmLeaveMeeting() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.str_invite_title))
				.setMessage(getString(R.string.str_exit))
				.setNegativeButton(getString(R.string.str_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton(getString(R.string.str_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								exit(EMeetingApplication.getulMeetingID());
								finish();
							}
						}).setCancelable(false).show();
	}

	protected void saveCallRecords(RecenListItem recorder) {

		// An empty member list writes nothing. The three arrays are sized to the member count and
		// filled by ContactsModel in the same order as the list, so index i in each array refers
		// to member i.
		if (EMeetingApplication.getMemberBaseItems().size() != 0) {

			String[] names = new String[EMeetingApplication.getMemberBaseItems()
					.size()];
			String[] phones = new String[EMeetingApplication.getMemberBaseItems()
					.size()];
			long[] userid = new long[EMeetingApplication.getMemberBaseItems()
					.size()];

			ContactsModel.getUsrInfoNamesAndUserId(
					EMeetingApplication.getMemberBaseItems(), names, phones, userid);

			for (int i = 0; i < names.length; i++) {
				// Skips the local user. For each other member the same recorder object is updated
				// with the end time and that member's details and then passed to addCallRecord.
				if (EMeetingApplication.getUlUserID() != EMeetingApplication
						.getMemberBaseItems().get(i).getUlUserID()) {
					recorder.setEnd(System.currentTimeMillis());
					recorder.setPeople(names[i]);
					recorder.setUserPhoneNumber(phones[i]);
					recorder.setUlUserID(String.valueOf(userid[i]));
					new RecentModel().addCallRecord(recorder);
				}
			}
		}
	}

	protected void saveCallRecord(RecenListItem recorder) {
		// Unlike saveCallRecords, this keeps the people fields already set on recorder and only
		// stamps the end time.
		recorder.setEnd(System.currentTimeMillis());
		new RecentModel().addCallRecord(recorder);
	}

	public void exit(long ulMeetingID) {
		// Leaves the conference first and then exits the session for the given id; the
		// application's meeting id is then zeroed before the activity finishes.
		ConferenceMgr.LeaveMeeting();
		ClientSessMgr.ExitMeeting(ulMeetingID);
		EMeetingApplication.setulMeeetingID(0);
		this.finish();
	}

	public void applySpeaker(String strNickName, long ulMeetingID,
			final long ulUserID, final Handler mHandler) {

		// A new dialog is built only if none exists or the last one was dismissed, so requests
		// that arrive while one is showing are ignored.
		if (applySpeakerDialog == null || !applySpeakerDialog.isShowing()) {
			applySpeakerDialog = new AlertDialog.Builder(mContext)
					.setTitle(R.string.title_hint)
					.setMessage(
							strNickName + getString(R.string.str_apply_speaker))
					.setPositiveButton(
							getString(R.string.str_accept),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Message msg = new Message();
									msg.what = CONSTANTS.ACTION_SET_SPOKENMAN;
									// ulUserID is boxed into a Long for msg.obj, so the handler
									// must unbox it as Long, not Integer.
									msg.obj = ulUserID;
									mHandler.sendMessage(msg);
								}
							})
					.setNegativeButton(getString(R.string.know),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
	}

	public void meetingTones(int raw) {
		try {
			// Any exception from creating or starting the player is caught and printed, so a tone
			// that fails to play does not interrupt the meeting.
			player = MediaPlayer.create(this, raw);
			player.start();

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Releases the player of the tone that ended; the field is cleared if it still
					// holds that player.
					mp.release();
					// A newer tone may have replaced the field since this one started; the check
					// keeps that newer player from being cleared.
					if (player == mp) {
						player = null;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void switchCamera() {
		// Switches the camera on whichever helper is bound to the local user, checking
		// cameraHelper first; if neither is bound to that user, nothing happens.
		if (cameraHelper != null
				&& cameraHelper.getUlUserID() == EMeetingApplication
						.getUlUserID()) {
			cameraHelper.SwitchCamera();
		} else if (cameraHelper1 != null
				&& cameraHelper1.getUlUserID() == EMeetingApplication
						.getUlUserID()) {
			cameraHelper1.SwitchCamera();
		}
	}

}
