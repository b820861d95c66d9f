/*
 * Drives a one-to-one voice call screen that can grow into a multi-member audio and video meeting.
 * onCreate reads the "isDial" extra: an outgoing call goes through DiaLingModel.dial, which loops
 * a dial tone and creates the meeting, while an incoming call goes through inComing, which rings
 * with RingSing and shows the accept and reject buttons. Both paths post a HANGUPB message that
 * ends the call after HANGUP_DELAY_MILLIS unless accepting, inviting or hanging up removes it
 * first. Meeting events arrive through the IMeetingNotify callbacks, update MeetingModel and the
 * member list shared through EMeetingApplication, and trigger grid refreshes through mHandler. Up
 * to two floating SurfaceViews are given to broadcasting members by validateSurfaces and
 * setSurfaces, and tapping one enlarges it or shrinks it back.
 */
package com.melriren.mobile.edusch.ui.meeting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.bean.UserInfo;
import com.melriren.core.ClientSessMgr;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.adapter.DialAdapter;
import com.melriren.mobile.edusch.interfaces.IMeetingNotify;
import com.melriren.mobile.edusch.interfaces.IVideo;
import com.melriren.mobile.edusch.model.ContactsModel;
import com.melriren.mobile.edusch.model.MeetingModel;
import com.melriren.mobile.edusch.model.RecentModel;
import com.melriren.mobile.edusch.module.RecenListItem;
import com.melriren.mobile.edusch.module.UserInfoStatus;
import com.melriren.mobile.edusch.ui.contacts.InviteActivity;
import com.melriren.ui.video_conference.MeetingActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.ScreenSensorHelper;
import com.melriren.util.UIUtils;
import com.melriren.util.log.BaseLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 单聊通话界面控制器
 */
@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class DialingActivity extends BaseFragmentActivity implements
		IMeetingNotify, IVideo.VideoListener, AdapterView.OnItemClickListener {

	public static final String CALL_NUMBER = DialingActivity.class
			.getSimpleName() + ".CALL_NUMBER";
	public static final String TAG = DialingActivity.class.getSimpleName();
	// Message code for the no-answer timeout. dial and inComing post it with a delay, and accept,
	// endDial and a successful invite with more than two members remove it.
	private static final int HANGUPB = 1000;

	// Speaker choice made with the hands-free buttons. endDial, onResume and the headset receiver
	// read it to restore the speaker after the audio route has been changed elsewhere.
	private boolean speakerPhone = false;

	@InjectView(R.id.avatarImageView)ImageView avatarImageView;
	@InjectView(R.id.call_hint)TextView call_hint;
	@InjectView(R.id.acceptBtn)Button acceptBtn;
	@InjectView(R.id.rejectBtn)Button rejectBtn;
	@InjectView(R.id.hangUpButton)ImageButton hangUpButton;
	@InjectView(R.id.hangFreeButton)ImageButton hangFreeButton;
	@InjectView(R.id.hangFreeNotButton)ImageButton hangFreeNotButton;
	@InjectView(R.id.muteButton)ImageButton muteButton;
	@InjectView(R.id.muteNotButton)ImageButton muteNotButton;
	@InjectView(R.id.inviteButton)ImageButton inviteButton;
	@InjectView(R.id.cameraOpenButton)ImageButton cameraOpenButton;
	@InjectView(R.id.cameraCloseButton)ImageButton cameraCloseButton;
	@InjectView(R.id.switchButton)ImageButton switchButton;
	@InjectView(R.id.nameText)TextView nameText;
	@InjectView(R.id.conversationLayout)View conversationLayout;
	@InjectView(R.id.activity_voice)RelativeLayout activity_voice;
	@InjectView(R.id.singleLayout)LinearLayout singleLayout;
	@InjectView(R.id.inLayout)LinearLayout inLayout;

	private DialingSingleActivityEvent event;
	// True for an outgoing call. For an incoming call it is set to true when the user accepts. The
	// grid refreshes only happen while it is true.
	private boolean isDial;
	private Context mContext;
	private DiaLingModel model;
	private ScreenSensorHelper screenHelper;
	//多人界面适配器
	private DialAdapter adapter;
	private MeetingModel meetingModel;
	private RingSing ringSing;
	//来音设备状态监听器
	private HeadsetPlugReceiver headsetPlugReceiver;
	private SurfaceCreateReceiver surfaceCreateReceiver;
	// Height in pixels used for a remote video shown full screen. It stays 0 until
	// SurfaceCreateReceiver computes it from the stream's size.
	private int surHeight;//surfaceView高度
	// Small-window layout params taken from the two surfaces when they are first created. The tap
	// handlers reapply them to shrink a surface back after it was enlarged.
	ViewGroup.LayoutParams layoutParams,layoutParams1;
	private long ulMemberId;
	private long uBrocastState;
	// Broadcasting member count from the latest onBrocastMemberNotity. SurfaceCreateReceiver
	// passes it on when it rebuilds the surfaces.
	private int broCount;
	//成员ID -> 广播状态
	HashMap<String, String> memberState = new HashMap<>();
	
	// Every UI change requested by MeetingModel and by this class goes through this handler on the
	// main thread.
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANGUPB:
				timeOutHangup();
				break;
			//刷新成员列表
			case CONSTANTS.REFRESH_MEMBER_LIST:
				if (isDial && (adapter != null || isAccepted)) {
					adapter.notifyDataSetChanged();
				}
				break;
			case CONSTANTS.ACTION_RELEASE_SURFACEVIEW:
				conversationLayout.setVisibility(View.VISIBLE);
				break;
			//恢复静音按钮
			case CONSTANTS.ACTION_RELEASE_MUTEBUTTON:
				muteButton.setEnabled(true);
				muteNotButton.setEnabled(true);
				break;
			//重新邀请成员
			case CONSTANTS.ACTION_RESEND_INVITATION:	
				// Refreshes the grid before re-inviting. msg.obj must hold a Long user ID,
				// otherwise the cast throws.
				mHandler.sendEmptyMessage(CONSTANTS.REFRESH_MEMBER_LIST);
				meetingModel.reInvite((Long)msg.obj);
				break;
			default:
				break;
			}
		};
	};
	
	// Gives a 100 ms vibration when the remote side answers an outgoing call.
	private void acceptedWithVibrator() {
		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
	}
	
	// MEETING_INVITE is the request code used by the invite button. Every member picked there is invited and
	// added to the shared member list, then the selection is cleared so a later result cannot
	// invite them twice.
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d(TAG, "onActivityResult");
		
		if (requestCode == CONSTANTS.MEETING_INVITE
				&& resultCode == RESULT_OK) {
			for(MeetingMemberBaseItem item : selected){
				meetingModel.inviteToMeeting(item.getUlUserID());
				//本地视图添加新成员
				EMeetingApplication.addToMemberBaseItems(item);
			}
			selected.clear();
			refresh();
			//点击回退后，挂断电话的操作不执行
			if(EMeetingApplication.getMemberBaseItems().size() > 2){
				mHandler.removeMessages(HANGUPB);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	// Handles clicks for all the call buttons registered in setClickListener. The buttons come in
	// shown and hidden pairs (camera open and close, hands-free on and off, mute), and each branch
	// swaps which button of a pair is visible.
	private class DialingSingleActivityEvent implements View.OnClickListener ,AdapterView.OnItemClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 拒绝
			case R.id.rejectBtn:
				model.reject(ulMeetingID, ulMemberID, strNickName);
				break;
			// 接受
			case R.id.acceptBtn:
				// Accepting needs an active network. Without one the call keeps ringing and only a
				// dialog is shown.
				if (UIUtils.isNetworkActive(DialingActivity.this)) {
					// Setting isDial here switches the screen to conversation mode, so later
					// refresh messages update the grid.
					isDial = true;
					refresh();
					nameText.setVisibility(View.INVISIBLE);
					call_hint.setVisibility(View.INVISIBLE);
					inLayout.setVisibility(View.GONE);
					singleLayout.setVisibility(View.GONE);
					mulGridView.setVisibility(View.VISIBLE);
					chronometer.setVisibility(View.VISIBLE);
					conversationLayout.setVisibility(View.VISIBLE);
					inviteButton.setVisibility(View.GONE);
					BaseLog.print("ulMeetingID===="+ulMeetingID);

					model.accept(ulMeetingID, ulMemberID, ulMeetingType);
				} else {
					meetingModel.promptDialog("确定", "已断开网络连接");
				}
				break;
			// !会前打开摄像头
			case R.id.cameraOpenButton:
				meetingModel.startVideoRecord();
				// The button state is switched to "camera open" right away, before any result
				// comes back. onMemberVideoChannelPossessedNotify can later switch it back through
				// OPEN_FAILURE.
				videoAction(IVideo.Action.OPEN_SUCCESS);
				break;
			// !会前关闭摄像头
			case R.id.cameraCloseButton:
				
				meetingModel.stopVideoRecord();
				videoAction(IVideo.Action.CLOSE_SUCCESS);
				break;

			// !多媒体会议邀请成员
			case R.id.inviteButton:
				Intent intent = new Intent(DialingActivity.this,
						InviteActivity.class);
				intent.putExtra("isVoice", true);
				intent.putExtra("flag", CONSTANTS.FROM_VOICE_MEETING);
				// The picked members come back through onActivityResult with the MEETING_INVITE
				// request code.
				startActivityForResult(intent, CONSTANTS.MEETING_INVITE);

				break;
			//!前后摄像头切换
			case R.id.switchButton:
				switchCamera();
				break;
			// !免提
			case R.id.hangFreeButton:
				hangFreeButton.setVisibility(View.INVISIBLE);
				hangFreeNotButton.setVisibility(View.VISIBLE);
				speakerPhone = true;
				model.hangFree();
				break;
			// !未启用免提
			case R.id.hangFreeNotButton:
				hangFreeNotButton.setVisibility(View.INVISIBLE);
				hangFreeButton.setVisibility(View.VISIBLE);
				speakerPhone = false;
				model.hangFreeNt();
				break;
			// !结束通话
			case R.id.hangUpButton:
				// Leaves the meeting before endDial stops the tone and clears the timeout, then
				// finishes. timeOutHangup and the kick-out menu reach this same path through
				// performClick.
				meetingModel.exitMeeting();
				model.endDial();
				finish();
				break;
			// !开启麦克风
			case R.id.muteButton:
				// Both mute buttons call the same toggle. The newly shown button stays disabled
				// until message ACTION_RELEASE_MUTEBUTTON or onBrocastMemberNotity enables both again.
				meetingModel.mute();
					muteButton.setVisibility(View.INVISIBLE);
					muteNotButton.setVisibility(View.VISIBLE);
					muteNotButton.setEnabled(false);
				break;
			// !静音
			case R.id.muteNotButton:
				meetingModel.mute();
					muteButton.setEnabled(false);
					muteButton.setVisibility(View.VISIBLE);
					muteNotButton.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
		}

	}

	private void setClickListener() {

		// Every listed button shares the one event handler, which picks the action from the view
		// ID.
		UIUtils.setOnClickListener(event, rejectBtn, acceptBtn, hangUpButton,
				hangFreeButton, hangFreeNotButton, muteButton, muteNotButton,
				inviteButton,cameraOpenButton,cameraCloseButton,switchButton);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the no-title, full-screen window flags are set before
		// the window is set up.
		UIUtils.setNoTitle_FullScreen(this, true, true);
		super.onCreate(savedInstanceState);
		mContext = this;
		isDial = getIntent().getBooleanExtra("isDial", false);
		setContentView(R.layout.abc_activity_voice);
		// Must run after setContentView, because injection looks the views up in the layout that
		// was just set.
		ButterKnife.inject(this);

		if (getActionBar() != null) {
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(true);
			getActionBar().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.abc_title_background));
		}
		screenHelper = new ScreenSensorHelper(this);

		event = new DialingSingleActivityEvent();
		model = new DiaLingModel(this);
		// The adapter wraps the member list shared through EMeetingApplication. Item 0 is used
		// below for the notification, and onItemClick indexes the same list by grid position.
		adapter = new DialAdapter(this, EMeetingApplication.getMemberBaseItems());
		meetingModel = new MeetingModel(this, mHandler, getPackageManager());
		setClickListener();
		//多媒体
		mulGridView = (GridView) findViewById(R.id.mulGridView);
		mulGridView.setAdapter(adapter);
		mulGridView.setOnItemClickListener(this);

		// Registers both receivers. onDestroy unregisters them through unregisterReceiver, so this
		// must run exactly once for each create.
		registerHeadsetPlugReceiver();
		mulGridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (!isAccepted) {
					}
					break;
				}
				return false;
			}
		});
			
		
		// 动态添加SurfaceView
		//左侧surfaceView
		mSurfaceView = createSurface(dip2px(30));
		activity_voice.addView(mSurfaceView);
			
		mSurfaceView1 = createSurface(dip2px(30) * 2 + dip2px(130));
		activity_voice.addView(mSurfaceView1);
		
		// These are the same objects the surfaces are using now. Enlarging a surface always
		// installs new params, so these keep the small size for shrinking back later.
		layoutParams = mSurfaceView.getLayoutParams();
		layoutParams1 = mSurfaceView1.getLayoutParams();
			
			
		// 接发消息与等待广播
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		// An outgoing call starts the dial tone and creates an audio meeting at once. An incoming
		// call waits for accept and hides the timer and the grid until then.
		if (isDial) {
			model.dial();
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			meetingModel.createMeeting(CONSTANTS.MEETING_TYPE_AUDIO);
			singleLayout.setVisibility(View.GONE);
			inLayout.setVisibility(View.GONE);

		} else {
			model.inComing();
			chronometer.setVisibility(View.GONE);
			mulGridView.setVisibility(View.GONE);
			conversationLayout.setVisibility(View.INVISIBLE);
			singleLayout.setVisibility(View.VISIBLE);
			inLayout.setVisibility(View.VISIBLE);
		}
		
		// Audio focus taken here is given up in onDestroy.
		meetingModel.getAudioFocus();
		
		// Tap rules for the first surface. Alone on screen, a tap switches it between small and
		// full size. When both are shown at the same size, it grows and the second surface is
		// re-added on top so it floats over it. When the sizes differ, a tap shrinks it if it is
		// full screen, or otherwise enlarges it and puts the second surface back to small on top.
		mSurfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mSurfaceView1.isShown()) {
					if (mSurfaceView.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
						mSurfaceView.setLayoutParams(layoutParams);
					} else {
						surfaceViewSizeSetFillScreen();
					}
				} else if (mSurfaceView.getLayoutParams().width == mSurfaceView1
						.getLayoutParams().width) {
					//让第一个surfaceView居中放大
					surfaceViewSizeSetFillScreen();
					// A surface is removed and added again so that setZOrderOnTop takes effect and
					// it is drawn above the enlarged one.
					activity_voice.removeView(mSurfaceView1);
					mSurfaceView1.setZOrderOnTop(true);
					activity_voice.addView(mSurfaceView1);
				} else {
					if (mSurfaceView.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
						mSurfaceView.setLayoutParams(layoutParams);
					} else {
						surfaceViewSizeSetFillScreen();
						activity_voice.removeView(mSurfaceView1);
						mSurfaceView1.setLayoutParams(layoutParams1);
						mSurfaceView1.setZOrderOnTop(true);
						activity_voice.addView(mSurfaceView1);
					}
				}
			}
		});
		// Same rules as the first surface's handler, with the two surfaces' roles swapped.
		mSurfaceView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mSurfaceView.isShown()) {
					if (mSurfaceView1.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
						mSurfaceView1.setLayoutParams(layoutParams1);
					} else {
						surfaceView1SetFillScreen();
					}
				} else if (mSurfaceView.getLayoutParams().width == mSurfaceView1
						.getLayoutParams().width) {
					surfaceView1SetFillScreen();
					activity_voice.removeView(mSurfaceView);
					mSurfaceView.setZOrderOnTop(true);
					activity_voice.addView(mSurfaceView);
				} else {
					if (mSurfaceView1.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
						mSurfaceView1.setLayoutParams(layoutParams1);
					} else {
						surfaceView1SetFillScreen();
						activity_voice.removeView(mSurfaceView);
						mSurfaceView.setLayoutParams(layoutParams);
						mSurfaceView.setZOrderOnTop(true);
						activity_voice.addView(mSurfaceView);
					}
				}
			}
		});
		
		try {
			// getItem(0) throws when the member list is empty. The catch then only logs, and no
			// notification is shown.
			initNotificationDetail("去电", adapter.getItem(0).getStrUserName());
		} catch (Exception e) {
			BaseLog.print("Exception 初始化通知栏失败！");
		}
	}

	// Owns the call audio (dial tone and speakerphone) and the call record state, and carries out
	// the dial, incoming, accept, reject and timeout steps.
	private class DiaLingModel {

		private final AudioManager am;
		private final SoundPool sp;
		private int music;
		private boolean needdudu;
		/**
		 * 60000 ms, so an unanswered call is hung up after one minute.
		 */
		public static final int HANGUP_DELAY_MILLIS = 60000;

		@SuppressLint("NewApi")
		public DiaLingModel(Context context) {
			am = (AudioManager) getSystemService(AUDIO_SERVICE);
				// API 21 and later build the pool with AudioAttributes. Older versions use the
				// stream-type constructor. Both play on the voice-call stream.
				if (Build.VERSION.SDK_INT >= 21) {
					SoundPool.Builder builder = new SoundPool.Builder();
					builder.setMaxStreams(10);
					AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
					attrBuilder.setLegacyStreamType(AudioManager.STREAM_VOICE_CALL);
					builder.setAudioAttributes(attrBuilder.build());
					sp = builder.build();
				} else {
					sp = new SoundPool(3, AudioManager.STREAM_VOICE_CALL, 0);
				}
				// Loading finishes asynchronously. The tone starts only then, and only if needdudu
				// is set. Only dial sets it, so an incoming call never hears the dial tone. A loop
				// value of -1 repeats it until stopped.
				sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {
						if (needdudu) {

							Log.d(TAG,
									"dial MUSIC: "
											+ sp.play(music, 1, 1, 0, -1, 1f));
						}
					}
				});
				music = sp.load(context, R.raw.abc_dudu, 1);

		}

		public void hangFreeNt() {
			am.setSpeakerphoneOn(false);
		}

		public void hangFree() {
			am.setSpeakerphoneOn(true);
		}

		/**
		 * Starts the outgoing-call record in the "cancelled" state. OnAcceptJoinMeetingNotify or
		 * timeOutHangup changes it later, and onDestroy saves whatever state it holds last.
		 */
		public void dial() {
			needdudu = true;
			recorder = new RecenListItem();
			recorder.setBegin(System.currentTimeMillis());
			recorder.setTalkType(RecentModel.TalkType.voice);
			recorder.setTalKState(RecentModel.TalkState.call_out_cancel);
			mHandler.sendEmptyMessageDelayed(HANGUPB, HANGUP_DELAY_MILLIS);
		}

		/**
		 * Stops the tone and releases the pool, then clears the timeout. It then puts the speaker
		 * and button pair back to match speakerPhone, because the tone or ringing may have changed
		 * the audio route.
		 */
		public void endDial() {

			sp.stop(music);
			sp.unload(R.raw.abc_dudu);
			sp.release();
			needdudu = false;
			Log.d(TAG, "END DUDUDUUDU");
			mHandler.removeMessages(HANGUPB);
			if (speakerPhone) {
				hangFree();
				hangFreeButton.setVisibility(View.INVISIBLE);
				hangFreeNotButton.setVisibility(View.VISIBLE);
			} else {
				hangFreeNt();
				hangFreeButton.setVisibility(View.VISIBLE);
				hangFreeNotButton.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Reads the meeting ID, caller ID, meeting type and nickname from the intent extras. An
		 * empty nickname is shown as a placeholder name. The extras bundle must be present,
		 * because it is used without a null check.
		 */
		public void inComing() {
			Bundle bundle = getIntent().getExtras();
			ulMeetingID = bundle.getLong("ulMeetingID");
			ulMemberID = bundle.getLong("ulUserID");
			ulMeetingType = bundle.getLong("meetingType");
			strNickName = TextUtils.isEmpty(bundle.getString("strNickName")) ? "未知用户"
					: bundle.getString("strNickName");
			nameText.setText(strNickName);
			call_hint.setText(R.string.str_voice_incoming);
			ringSing = new RingSing();
			ringSing.ringRing();
			recorder = new RecenListItem();
			recorder.setBegin(System.currentTimeMillis());
			recorder.setTalkType(RecentModel.TalkType.voice);
			// The record starts in the same default state as an outgoing call. accept, reject or
			// timeOutHangup replace it before onDestroy saves it.
			recorder.setTalKState(RecentModel.TalkState.call_out_cancel);
			recorder.setPeople(strNickName);
			recorder.setUlUserID(String.valueOf(ulMemberID));
			mHandler.sendEmptyMessageDelayed(HANGUPB, HANGUP_DELAY_MILLIS);
		}

		private void reject(long ulMeetingID, long ulUserID, String strNickName) {
			// Recorded as an incoming call that was not answered. finish then leads to onDestroy,
			// which saves this record.
			recorder.setTalKState(RecentModel.TalkState.call_in_NoListen);
			meetingModel.rejectInvitationByHand(ulMeetingID, ulUserID);
			ringSing.shutDown();
			finish();
		}

		private void accept(long ulMeetingID, long ulUserID, long meetingType) {
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			// The screen sensor listener registered here is unregistered in onPause.
			screenHelper.registerListener();
			recorder.setTalKState(RecentModel.TalkState.call_in_accpet);
			
			meetingModel.acceptInvitation(ulMeetingID, ulUserID);
			
			ringSing.shutDown();
			isAccepted = true;
			// An answered call must not be hit by the one-minute timeout.
			mHandler.removeMessages(HANGUPB);
		}

		/**
		 * The record state depends on the call's direction. After that, the handler rejects
		 * through ClientSessMgr and reuses the hang-up button's click to leave the meeting and
		 * stop the tone before finishing.
		 */
		private void timeOutHangup() {
			recorder.setTalKState(isDial ? RecentModel.TalkState.call_out_NoListen
					: RecentModel.TalkState.call_in_NoListen);
			UIUtils.ToastShort(mContext, getString(R.string.abc_no_ans_end_up));
			ClientSessMgr.CSMRejectInvitation(0, ulMeetingID, ulMemberID, 1);
			hangUpButton.performClick();
			finish();
		}
	}

	// Plays the device's default ringtone in a loop, through the speaker on the music stream,
	// while an incoming call is waiting.
	private class RingSing {
		private MediaPlayer player;

		public void ringRing() {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			AudioManager systemService = (AudioManager) getSystemService(AUDIO_SERVICE);
			systemService.setSpeakerphoneOn(true);
			systemService.setMode(AudioManager.MODE_NORMAL);
			Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			player = new MediaPlayer();
			player.setLooping(true);
			// If loading the ringtone throws IOException, the stack trace is printed and the call
			// stays silent but can still be answered.
			try {
				player.setDataSource(DialingActivity.this, defaultUri);
				player.prepare();
				player.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Any exception is swallowed, so calling this more than once (from accept or reject and
		 * again from onDestroy) does no harm. It also turns the speaker off that ringRing turned
		 * on.
		 */
		public void shutDown() {
			try {
				if (player.isPlaying()) {
					player.stop();
				}
				model.hangFreeNt();
			} catch (Exception e) {
			}
		}
	}

	// Called for the HANGUPB message. It forwards to DiaLingModel, which holds the record and the
	// audio state.
	private void timeOutHangup() {
		model.timeOutHangup();
	}

	// Posts the refresh instead of calling the adapter directly, so callbacks from other threads
	// update the grid on the main thread.
	public void refresh() {
		mHandler.sendEmptyMessage(CONSTANTS.REFRESH_MEMBER_LIST);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG,"onResume");
		// A ringing incoming call keeps the grid hidden until accept sets isDial.
		if (isDial) {
			mulGridView.setVisibility(View.VISIBLE);
			Log.d(TAG,"mulGridView.setVisibility(View.VISIBLE)");
		}
		// Reapplies the speaker choice, since the audio route may have changed while the screen
		// was in the background.
		if (speakerPhone) {
			model.hangFree();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with registerListener in accept.
		screenHelper.unregisterListener();
	}

	// Saves the call record only if one was created. Then it stops the tone, turns the speaker
	// off, drops audio focus, stops the ring, unregisters both receivers and lets invitations
	// ring again before super.onDestroy.
	@Override
	protected void onDestroy() {
		if (recorder != null) {
			saveCallRecords(recorder);
		}
		model.endDial();
		model.hangFreeNt();
		meetingModel.releaseAudioFocus();
		if (ringSing != null) {
			ringSing.shutDown();
		}
		selected.clear();
		unregisterReceiver();
		EMeetingApplication.setRecieveInviteNow(0L);
		super.onDestroy();
		BaseLog.print("onDestroy.........end");
	}

	@Override
	public void onEndMeetingNotify(List<MeetingMemberBaseItem> list) {
	}

	//多媒体
	@Override
	public void onEndMeetingNotify() {
		// When the meeting ends, sends a broadcast to close the meeting room, then closes this
		// screen.
		sendBroadcast(new Intent("com.kemi.QuitMeetingRoom"));
		finish();
	}
	
	@Override
	public void onMeetingBaseItemNotify(long ulIntervalTime) {
		timeStart(ulIntervalTime);
	}

	@Override
	public void OnMemberLeaveMeetingNotity(long ulUserID) {
		// Frees the leaving member's video surface before the grid is refreshed.
		releaseVoiceMeetingSurfaceView(ulUserID);
		refresh();
	}

	@Override
	public void onRoomMeetingCreateOverNotify() {

	}

	@Override
	public void onSetMeetingTMType(long ulMeetingTMType) {

	}

	@Override
	public void OnSelfJoinMeetingRoomNotify() {
		// Marks the local user with status 2, the value operateMenu treats as already in the room.
		meetingModel.updateMeetingMemberStatus(EMeetingApplication.getUlUserID(), (byte) 2);
		refresh();
	}

	@Override
	public void OnVoiceRecordDisabledNotify() {
		UIUtils.promptDialog(this, "知道了", "麦克风没有声音，请尝试在手机\"全部设置-系统/安全-应用-云校-权限-录音\" 中开启权限");
	}

	@Override
	public void OnRejectJoinMeetingNotify(long ulError, long ulUserID) {
		// Any answer from the invited side stops the dial tone. The first member with a matching
		// ID in the shared list is passed to ContactsModel.exchangeUser before the rejection is
		// recorded.
		model.endDial();
		for(MeetingMemberBaseItem item : EMeetingApplication.getMemberBaseItems()){
			if(item.getUlUserID() == ulUserID){
				ContactsModel.exchangeUser(item);
				break;
			}
		}
		meetingModel.rejectInvitation(ulError, ulUserID);
		refresh();
	}

	@Override
	public void onMemberVideoChannelPossessedNotify(int ucOccupiedVideo) {
		// A positive count means a video channel was granted, so the local user's video is
		// broadcast. Zero or less resets the camera buttons and shows a failure toast.
		if (ucOccupiedVideo > 0)
			meetingModel.brocastVideo(EMeetingApplication.getUlUserID());
		else
			videoAction(IVideo.Action.OPEN_FAILURE);
	}

	@Override
	public void OnSetMeetingModeNotify(long ulMeetingID, int uPNMode) {

	}

	@Override
	public void onIEMMeetingInviteNotify(long ulUserID) {

	}

	@Override
	public void onApplyJoinMeetingNotify(long ulUserID) {

	}

	@Override
	public void OnAcceptJoinMeetingNotify(long ulUserID) {
		// The remote side answered: the tone stops, the phone vibrates, and the notification and
		// the record switch to "in call". If the user is not in the shared list, the exception is
		// swallowed and only the tone stop and vibration remain.
		model.endDial();
		try {
			acceptedWithVibrator();
			MeetingMemberBaseItem user = ContactsModel
					.findUserById(EMeetingApplication.getMemberBaseItems(),
							ulUserID);
			initNotificationDetail("正在通话", user.getStrUserName());
			user.setUserInfoStatus(UserInfoStatus.USER_IN_ROOM);
			recorder.setTalKState(RecentModel.TalkState.call_out_accept);
		} catch (Exception e) {
		}
	}

	@Override
	public void onApplySpokenManNotify(long ulUserID) {

	}

	@Override
	public void onSetSpokenManNotify(long ulUserID) {

	}

	@Override
	public void onReleaseSpokenManNotify(long ulUserID) {

	}

	@Override
	public void onDeleteMeetingMemberNotify(long ulUserID) {
		releaseVoiceMeetingSurfaceView(ulUserID);
		meetingModel.updateMeetingMembers(ulUserID);
		// When only one member is left after the removal, the meeting is exited and the screen is
		// closed instead of refreshed.
		if (meetingModel.meetingMemberCount() == 1) {
			exit(EMeetingApplication.getulMeetingID());
			finish();
		} else {
			refresh();
		}
	}

	@Override
	public void onKickOutMeetingMemberNotify() {
		finish();
	}

	@Override
	public void onApplyHostNotify(long ulUserID) {

	}

	@Override
	public void onSetHostManNotify(long ulUserID) {
		// The invite button appears only when the new host is the logged-in user.
		if (meetingModel.isLoginUser(ulUserID))
			inviteButton.setVisibility(View.VISIBLE);
		refresh();
	}

	@Override
	public void onReleaseHostNotify(long ulUserID) {

	}

	@Override
	public void onNewHostIDNotify(long ulUserID) {
		this.ulMemberID = ulUserID;

	}

	@Override
	public void onInitShareDeskTopEnvNotify(int bStartResult,
			long m_desktopCreatorID) {

	}

	@Override
	public void onSetShareDeskTopStatusNotify() {

	}
	
	
	@Override
	public void onMemberBaseItemNotify() {
		if (isDial) {
			// As in the REFRESH_MEMBER_LIST handler, the grid is touched only once the call is in
			// conversation mode.
			if (adapter != null || isAccepted) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void OnNetStatusChangedNOtify(long ulUserID, int ucStatus) {
		meetingModel.updateMeetingMemberNetStatus(ulUserID, ucStatus);
		refresh();
	}

	@Override
	public void onUpdateUserStatusNotify(long ulUserID, long ucStatus) {
		// Status 0 is the value operateMenu treats as offline, so that member's video surface is
		// freed before the status is stored.
		if (ucStatus == 0) {
			releaseVoiceMeetingSurfaceView(ulUserID);
		}
		
		//重新邀请用户
		meetingModel.resendInVitation(ulUserID, ucStatus);
		meetingModel.updateMeetingMemberStatus(ulUserID, (byte)ucStatus);
		
		refresh();
	}

	@Override
	public void onLeaveRoomNotify(long ulUserID) { 

	}

	@Override
	public void onBrocastMemberNotity(long ulUserID, long preBroStatus,
			long ulBrocastStatus) {
		// Any broadcast change re-enables both mute buttons, which ends the lock set in the mute
		// click handler.
		meetingModel.updateMeetingMemberBroStatus(ulUserID, ulBrocastStatus);
		int broCount = meetingModel.meetingBrocastCount();
		muteButton.setEnabled(true);
		muteNotButton.setEnabled(true);

		ulMemberId = ulUserID;
		uBrocastState = ulBrocastStatus;
		this.broCount = broCount;
		
		memberState.put(String.valueOf(ulUserID), String.valueOf(ulBrocastStatus));
		
		// 验证视频窗口
		if(ulUserID == EMeetingApplication.getUlUserID() || ulBrocastStatus == CONSTANTS.BROCAST_AUDIO || ulBrocastStatus == CONSTANTS.BROCAST_NONE
				|| ulBrocastStatus == CONSTANTS.BROCAST_SHARE_SCREEN || ulBrocastStatus == CONSTANTS.BROCAST_STOP_SHARE_SCREEN){
			// When only the second surface is in use, both are released and rebuilt: the member
			// that just changed first, then the second surface's earlier owner. Because
			// setSurfaces fills the first free surface first, this moves its owner into the first
			// surface. The owner's ID is taken from the surface tag without any "share" suffix.
			if(!mSurfaceView.isShown() && mSurfaceView1.isShown()){
				long ulUserID_mSurfaceView1 = Long.parseLong(mSurfaceView1.getTag().toString().replace("share",""));
				
				releaseAllSurface();
				//重建surfaceView
				validateSurfaces(preBroStatus, ulBrocastStatus, EMeetingApplication.getulMeetingID(), ulUserID, false, mHandler, broCount);
				validateSurfaces(preBroStatus, Long.valueOf(memberState.get(String.valueOf(ulUserID_mSurfaceView1))), EMeetingApplication.getulMeetingID(), ulUserID_mSurfaceView1, false, mHandler, broCount);
			}else{
				validateSurfaces(preBroStatus, ulBrocastStatus, EMeetingApplication.getulMeetingID(), ulUserID, false, mHandler, broCount);
			}
		}
	}
	
	//当第一次选中某成员播放的时候播放
	@Override
	public void onFirstBrocastSelectNotify() {
		//检查麦克风权限，进行提示
		if(UIUtils.checkPermission(this, "android.permission.RECORD_AUDIO")){
			UIUtils.promptDialog(this, "知道了", "麦克风没有声音，请尝试在手机\"全部设置-系统/安全-应用-云校-权限-录音\" 中开启权限");
		}
		meetingModel.broadcast(EMeetingApplication.getUserInfo().getUlUserID(), CONSTANTS.BROCAST_AUDIO);
	}
	
	public void releaseVoiceMeetingSurfaceView(long ulUserID) {
		releaseSurface(ulUserID);
	}
	
	@Override
	public void videoAction(IVideo.Action action) {
		// OPEN_FAILURE and CLOSE_SUCCESS leave the buttons in the same state. Only OPEN_FAILURE
		// also shows a toast.
		switch (action) {
		case OPEN_SUCCESS:
			cameraOpenButton.setVisibility(View.INVISIBLE);
			cameraCloseButton.setVisibility(View.VISIBLE);
			switchButton.setVisibility(View.VISIBLE);
			break;
		case OPEN_FAILURE:
			UIUtils.ToastShort(mContext, mContext.getString(R.string.camera_failed));
			cameraCloseButton.setVisibility(View.INVISIBLE);
			cameraOpenButton.setVisibility(View.VISIBLE);
			switchButton.setVisibility(View.GONE);
			break;
		case CLOSE_SUCCESS:
			cameraCloseButton.setVisibility(View.INVISIBLE);
			cameraOpenButton.setVisibility(View.VISIBLE);
			switchButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	// Host-only menu for one member. Item 0 invites the member depending on status: 0 shows an
	// offline toast, 1, 3 or 4 sends an invite, and 2 reports the member is already in the room.
	// Item 1 kicks the member out and removes them from the shared list, hanging up when only one
	// member remains.
	private void operateMenu(final MeetingMemberBaseItem memberBaseItem){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.str_menu_title);	
		builder.setItems(getResources().getStringArray(R.array.menu), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch(which){
				case 0:
					if(memberBaseItem.getUcStatus() == 0){
						UIUtils.ToastLong(mContext, "用户处于离线状态");
					}else if(memberBaseItem.getUcStatus() == 1 || memberBaseItem.getUcStatus() == 4 || memberBaseItem.getUcStatus() == 3){
						meetingModel.inviteToMeeting(memberBaseItem.getUlUserID());
						refresh();
					}else if(memberBaseItem.getUcStatus() == 2){
						UIUtils.ToastLong(mContext,"成员已在课堂中");
					}
					break;
				case 1:
					//踢出会议室
					meetingModel.kickOut(memberBaseItem.getUlUserID());
					EMeetingApplication.getMemberBaseItems().remove(memberBaseItem);
					if (meetingModel.meetingMemberCount() == 1) {
						hangUpButton.performClick();
					}else{
						refresh();
					}	
					break;
				case 2:
					String content = EMeetingApplication.getUserInfo().getStrNickName()+",语音课堂,云校,示例官网";
					break;
				}
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Only the host gets the menu, and position 0 is skipped. The grid position indexes the
		// shared list directly, because the adapter was built on that list.
		if(meetingModel.isHost() && position != 0){
			operateMenu(EMeetingApplication.getMemberBaseItems().get(position));
		}
		
	}
	
	private void registerHeadsetPlugReceiver() {
		headsetPlugReceiver = new HeadsetPlugReceiver();
		surfaceCreateReceiver = new SurfaceCreateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		// The headset plug broadcast is sticky, so the receiver gets the current plug state right
		// after registering.
		registerReceiver(headsetPlugReceiver, filter);
		
		IntentFilter suerfaceCreateReceiverFilter = new IntentFilter();							//根据回调中surface的高宽设置surface高度
		suerfaceCreateReceiverFilter.addAction("com.hinew.surface_create");
		registerReceiver(surfaceCreateReceiver, suerfaceCreateReceiverFilter);
	}
	
	// Must be called only after registerHeadsetPlugReceiver, because unregistering a receiver that
	// was never registered throws.
	private void unregisterReceiver() {
		unregisterReceiver(headsetPlugReceiver);
		unregisterReceiver(surfaceCreateReceiver);
	}
	
	class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// State 0 means unplugged: the speaker follows speakerPhone again and both hands-free
			// buttons work. State 1 means plugged in: the speaker is forced off and neither button
			// can be clicked, so sound stays in the headset.
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 0) {
					if (speakerPhone) {
						hangFreeButton.setVisibility(View.INVISIBLE);
						hangFreeNotButton.setVisibility(View.VISIBLE);
						model.hangFree();
					} else {
						hangFreeNotButton.setVisibility(View.INVISIBLE);
						hangFreeButton.setVisibility(View.VISIBLE);
						model.hangFreeNt();
					}
					hangFreeButton.setClickable(true);
					hangFreeNotButton.setClickable(true);
				} else if (intent.getIntExtra("state", 0) == 1) {
					hangFreeButton.setVisibility(View.VISIBLE);
					hangFreeNotButton.setVisibility(View.INVISIBLE);
					hangFreeButton.setClickable(false);
					hangFreeNotButton.setClickable(false);
					model.hangFreeNt();
				}
			}
		}
	}
	class SurfaceCreateReceiver extends BroadcastReceiver {							//根据回调中surface的高宽设置surface高度

		@Override
		public void onReceive(Context context, Intent intent) {
			// Stream size defaults to 640x480 when the extras lack it. For a landscape stream, the
			// height is scaled to the screen width: on a 1080 px wide screen, 480 * (1080/640)
			// gives 810 px. A portrait or square stream gets MATCH_PARENT.
			int surfaceWidth = intent.getExtras().getShort("width",(short)640);
			int surfaceHeight = intent.getExtras().getShort("height",(short)480);

			long memberID = intent.getExtras().getLong("memberID", 0);
			DisplayMetrics metric = new DisplayMetrics()  ;
			DialingActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = 0;
			if(surfaceWidth > surfaceHeight){
				width = metric.widthPixels;
				float ratio =  (float)width / surfaceWidth;
				int height = (int)(surfaceHeight * ratio);
				surHeight = height;
			}else{
				surHeight = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			// The member must already have a status in memberState, stored by
			// onBrocastMemberNotity. Otherwise parsing the missing value throws.
			long tempBrocastState = Long.valueOf(memberState.get(String.valueOf(memberID)));	
			
			// Same rebuild as onBrocastMemberNotity: if only the second surface is in use, its
			// owner moves into the first surface once the reported member has been placed again.
			if(!mSurfaceView.isShown()&& mSurfaceView1.isShown()){
				long ulUserID_mSurfaceView1 = Long.parseLong(mSurfaceView1.getTag().toString().replace("share",""));
				
				releaseAllSurface();
				//重建surfaceView
				validateSurfaces(preBroStatus, tempBrocastState, EMeetingApplication.getulMeetingID(), memberID, false, mHandler, broCount);
				validateSurfaces(preBroStatus, Long.valueOf(memberState.get(String.valueOf(ulUserID_mSurfaceView1))), EMeetingApplication.getulMeetingID(), ulUserID_mSurfaceView1, false, mHandler, broCount);
			}else{
				validateSurfaces(preBroStatus, tempBrocastState, EMeetingApplication.getulMeetingID(), memberID, false, mHandler, broCount);
			}
		}		
		
	}
	// Full width, the given height, pinned by the given RelativeLayout rule. Used for remote
	// videos shown full screen.
	private void setSurfaceSize(SurfaceView surfaceView,int height,int rule){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		params.addRule(rule,RelativeLayout.TRUE);
		surfaceView.setLayoutParams(params);
	}

	@SuppressLint("NewApi")
	private SurfaceView createSurface(int positon) {

		SurfaceView sur = new SurfaceView(this);
		RelativeLayout.LayoutParams surParams = new RelativeLayout.LayoutParams(
				dip2px(130), dip2px(170));
		surParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		surParams.setMarginStart(positon);
		surParams.bottomMargin = dip2px(160);
		sur.setLayoutParams(surParams);
		sur.setVisibility(View.GONE);
		return sur;
	}
	
	// Rounds to the nearest pixel: 30 dp at density 1.5 gives 45.5, which becomes 45.
	private int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	private void surfaceViewSizeSetFillScreen(){
		// The tag holds the owner's member ID, with a "share" suffix for screen sharing. The local
		// camera or a shared screen fills the whole screen. A remote camera gets full width and
		// surHeight, pinned to the top.
		long ulUserID_mSurfaceView = Long.parseLong(mSurfaceView.getTag().toString().replace("share",""));
		if(EMeetingApplication.getUlUserID() == ulUserID_mSurfaceView || mSurfaceView.getTag().toString().contains("share")){
			mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		}else{//远程的全屏
			setSurfaceSize(mSurfaceView, surHeight, RelativeLayout.ALIGN_PARENT_TOP);
		}
	}
	
	private void surfaceView1SetFillScreen(){
		// Same sizing rule as surfaceViewSizeSetFillScreen, applied to the second surface.
		long ulUserID_mSurfaceView1 = Long.parseLong(mSurfaceView1.getTag().toString().replace("share",""));
		if(EMeetingApplication.getUlUserID() == ulUserID_mSurfaceView1 || mSurfaceView1.getTag().toString().contains("share")){
			mSurfaceView1.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		}else{//远程的全屏
			setSurfaceSize(mSurfaceView1, surHeight, RelativeLayout.ALIGN_PARENT_TOP);
		}
	}
	
	@Override
	protected synchronized void validateSurfaces(long preBroStatus,
			long ulBrocastStatus, long ulMeetingID, long ulUserID,
			boolean isPreview, Handler handler, int broCount) {

		BaseLog.print("validateSurfaces ulUserID="+ulUserID);
		BaseLog.print("validateSurfaces preBroStatus="+preBroStatus);
		BaseLog.print("validateSurfaces ulBrocastStatus="+ulBrocastStatus);
		
		UserInfo curUser = EMeetingApplication.getUserInfo();
		// availableSurfaces is keyed by member ID, with "share" added for a screen share, so one
		// member can hold a camera surface and a share surface at the same time. Each branch
		// creates a surface only when its key is missing and frees it only when it exists.
		if (ulUserID != curUser.getUlUserID()) {
			if (ulBrocastStatus == CONSTANTS.BROCAST_AUDIO) { // 音频
				// A remote member dropping from audio-video to audio-only loses its video surface.
				// Either way, the new audio status is stored for that member.
				if (preBroStatus == CONSTANTS.BROCAST_AUDIO_VIDEO) { // 如果上一个状态是视频
					SurfaceView view = availableSurfaces.get(String.valueOf(ulUserID));
					if(view != null){
						view.setVisibility(View.GONE);
						availableSurfaces.remove(String.valueOf(ulUserID));
						handler.sendEmptyMessage(CONSTANTS.ACTION_RELEASE_SURFACEVIEW);
					}
				}
				EMeetingApplication.setUserBrocastStatus(ulUserID,
						ulBrocastStatus);
			}
			
			if (ulBrocastStatus == CONSTANTS.BROCAST_VIDEO) {
				if(!availableSurfaces.containsKey(String.valueOf(ulUserID))){
					setSurfaces(String.valueOf(ulUserID), CONSTANTS.SURFACE_FOR_DISPLAY, false, broCount);
				}
			}else if(ulBrocastStatus == CONSTANTS.BROCAST_AUDIO_VIDEO){
				if(!availableSurfaces.containsKey(String.valueOf(ulUserID))){
					setSurfaces(String.valueOf(ulUserID), CONSTANTS.SURFACE_FOR_DISPLAY, true, broCount);
				}
			}else if(ulBrocastStatus == CONSTANTS.BROCAST_NONE){		//主持人取消广播他人
				BaseLog.print("ACTION_BROCAST_BY_HOST: 主持人取消广播他人 ");
				SurfaceView view = availableSurfaces.get(String.valueOf(ulUserID));
				if(view != null){
					view.setVisibility(View.GONE);
					availableSurfaces.remove(String.valueOf(ulUserID));
					handler.sendEmptyMessage(CONSTANTS.ACTION_RELEASE_SURFACEVIEW);
					// When a remote broadcast stops and the first surface is still showing, it is
					// enlarged to fill the screen.
					if(mSurfaceView.isShown()){
						mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
					}
				}
			}
			if(ulBrocastStatus == CONSTANTS.BROCAST_SHARE_SCREEN){		//接收共享桌面数据
				BaseLog.print("BaseFragment: CONSTANTS.BROCAST_SHARE_SCREEN ");
				if(!availableSurfaces.containsKey(String.valueOf(ulUserID)+"share")){
					setSurfaces(String.valueOf(ulUserID)+"share", CONSTANTS.SURFACE_FOR_SHARE, false, broCount);
				}
				
			}
			else if(ulBrocastStatus == CONSTANTS.BROCAST_STOP_SHARE_SCREEN){
				BaseLog.print("BaseFragment: CONSTANTS.BROCAST_STOP_SHARE_SCREEN ");
				SurfaceView view = availableSurfaces.get(String.valueOf(ulUserID)+"share");
				if(view != null){
					view.setVisibility(View.GONE);
					availableSurfaces.remove(String.valueOf(ulUserID)+"share");
					handler.sendEmptyMessage(CONSTANTS.ACTION_RELEASE_SURFACEVIEW);
				}
			}
		} else if (ulUserID == curUser.getUlUserID()) {
			if (ulBrocastStatus == CONSTANTS.BROCAST_AUDIO) {
				BaseLog.print("ACTION_BROCAST_BY_HOST: 主持人广播你 BROCAST_AUDIO");
				if(preBroStatus == CONSTANTS.BROCAST_AUDIO_VIDEO){//语音会议取消广播主持人，后关闭摄像头
					closeCamera(ulUserID);
				}
				EMeetingApplication.setUserBrocastStatus(ulUserID,
						ulBrocastStatus);
			} else if (ulBrocastStatus == CONSTANTS.BROCAST_VIDEO) {
				BaseLog.print("ACTION_BROCAST_BY_HOST: 主持人广播你 BROCAST_VIDEO..BROCAST_AUDIO_VIDEO");
				if(!availableSurfaces.containsKey(String.valueOf(ulUserID))){
					setSurfaces(String.valueOf(ulUserID), CONSTANTS.SURFACE_FOR_CAMERA, false, broCount);
				}
			} else if(ulBrocastStatus == CONSTANTS.BROCAST_AUDIO_VIDEO){
				BaseLog.print("ACTION_BROCAST_BY_HOST: 主持人广播你 BROCAST_VIDEO..BROCAST_AUDIO_VIDEO");
				if(!availableSurfaces.containsKey(String.valueOf(ulUserID))){
					setSurfaces(String.valueOf(ulUserID), CONSTANTS.SURFACE_FOR_CAMERA, true, broCount);
				}
			} else if(ulBrocastStatus == CONSTANTS.BROCAST_NONE){
				closeCamera(ulUserID);
				handler.sendEmptyMessage(CONSTANTS.ACTION_RELEASE_SURFACEVIEW);
			} else if(ulBrocastStatus == CONSTANTS.CAMERA_PREVIEW){
				if(!availableSurfaces.containsKey(String.valueOf(ulUserID))){
					setSurfaces(String.valueOf(ulUserID), CONSTANTS.SURFACE_FOR_CAMERA, false, broCount);
				}
			} else if(ulBrocastStatus == CONSTANTS.CAMERA_STOP_PREVIEW){
				closeCamera(ulUserID);
				MeetingActivity.isCameraOpen = false;
				handler.sendEmptyMessage(CONSTANTS.ACTION_RELEASE_SURFACEVIEW);
			}
		}
	}

	@Override
	protected synchronized void setSurfaces(String ulUserID,int surfaceStatus, boolean isOn, int broCount) {
		try {
			EMeetingApplication.getMemberNameByID(Long.parseLong(ulUserID));
		} catch (Exception e) {
			BaseLog.print("共享");
		}
		if (mSurfaceView != null && !mSurfaceView.isShown()) {
			
			availableSurfaces.put(ulUserID, mSurfaceView);
			mSurfaceView.setTag(ulUserID);
			
			if (surfaceStatus == CONSTANTS.SURFACE_FOR_CAMERA) { 
				cameraHelper.SelectVideoCapture(1);
			}
			if (surfaceStatus == CONSTANTS.SURFACE_FOR_SHARE) {
				String memberID = ulUserID.replace("share", "");
				EMeetingApplication.getMemberNameByID(Long.parseLong(memberID));
			}else {
				cameraHelper.setUlUserID(Long.parseLong(ulUserID));
			}
			cameraHelper.setSurfaceStatus(surfaceStatus);
			mSurfaceView.getHolder().addCallback(cameraHelper);
			mSurfaceView.setVisibility(View.VISIBLE);
			BaseLog.print("setSurfaces. mSurfaceView");
		} else if (mSurfaceView1 != null && !mSurfaceView1.isShown()) {
			
			mSurfaceView1.setTag(ulUserID);
			availableSurfaces.put(ulUserID, mSurfaceView1);
			
			if (surfaceStatus == CONSTANTS.SURFACE_FOR_CAMERA) { 
				cameraHelper1.SelectVideoCapture(1);
			}
			// A share key ends in "share", so the helper gets no member ID parsed from it. Any
			// other key must be a plain number, because it is parsed as the member ID.
			if (surfaceStatus == CONSTANTS.SURFACE_FOR_SHARE) {
				String memberID = ulUserID.replace("share", "");
				EMeetingApplication.getMemberNameByID(Long.parseLong(memberID));
			}else {
				cameraHelper1.setUlUserID(Long.parseLong(ulUserID));
			}
			cameraHelper1.setSurfaceStatus(surfaceStatus);
			mSurfaceView1.getHolder().addCallback(cameraHelper1);
			mSurfaceView1.setVisibility(View.VISIBLE);
			
		}
	}

}
