/*
 * Runs a dial-pad screen that turns key presses into a phone number, a meeting number or a
 * meeting-room join. Keyboard and button events reach CallEvent, which forwards edits to
 * CallModel.keyDown. CallModel plays a key sound, edits the shared number and keeps the header
 * view in sync through updateHeade. Lookups sent through ClientSessMgr do not start calls
 * directly; UserInfo and MeetingBaseItem objects posted on EventBus reach the onEvent methods,
 * which then call or join. onCreate must bind the views and create the model before any event
 * arrives, and onDestroy unregisters and frees the sound pool.
 */
package com.melriren.mobile.edusch.ui.child;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingBaseItem;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.bean.SortModel;
import com.melriren.bean.UserInfo;
import com.melriren.core.ClientSessMgr;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.model.ContactsModel;
import com.melriren.mobile.edusch.module.UserInfoStatus;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.mobile.edusch.ui.base.AnimationListener;
import com.melriren.mobile.edusch.ui.base.CallHeadLayout;
import com.melriren.mobile.edusch.ui.base.Keyboard;
import com.melriren.mobile.edusch.ui.meeting.DialingActivity;
import com.melriren.ui.video_conference.MeetingActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;
import com.melriren.util.log.BaseLog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CallActivity extends SwipeBackActivity {

	private static final String TAG = CallActivity.class.getSimpleName();

	/**
	 * Set by the audio or video call key before a lookup is sent, and read later in
	 * onEvent(UserInfo), so the call type follows the last call key pressed.
	 */
	private boolean isVideoCall = false;
	private CallModel model;
	private CallEvent event;
	private CallHeadLayout headerText;
	/**
	 * Never assigned inside this class; when non-null, the next keyDown adopts it as the current
	 * number and resets it to null, and onItemClick shows it in the header.
	 */
	public String selectedNumber = null;

	public CallModel getCALLModel() {
		return model;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_activity_call);
		// Views are bound before the listeners below are attached, because CallEvent and CallModel
		// use keyboard and the header containers directly.
		showKeyboardButton = (Button) findViewById(R.id.showKeyboardButton);
		deleteButton = (Button) findViewById(R.id.deleteButton);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		keyboard = (Keyboard) findViewById(R.id.keyboard);

		headContainerLayout2 = (FrameLayout) findViewById(R.id.headContainerLayout2);
		navigationLayout2 = (LinearLayout) findViewById(R.id.navigationLayout2);

		// Paired with unregister in onDestroy; while registered, posted UserInfo and
		// MeetingBaseItem objects are delivered to the onEvent methods below.
		EventBus.getDefault().register(this);
		UIUtils.initSystemBarStyle(this);
		event = new CallEvent();
		model = new CallModel(this);
		keyboard.setListener(event);
		showKeyboardButton.setOnClickListener(event);
		deleteButton.setOnClickListener(event);

	}

	@Override
	public void onResume() {
		BaseLog.print("howard onResume CallFragment");
		super.onResume();
		// Resets the application's invite flag to 0 every time this screen comes back to the
		// front.
		EMeetingApplication.setRecieveInviteNow(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Releases the SoundPool that CallModel's constructor created; model is never null here
		// because onCreate always assigns it.
		model.sp.release();
	}

	/**
	 * A user ID of 0 leads to a dialog that offers the system phone for model.number. Any other ID
	 * is wrapped in a SortModel and called with the type chosen by the last call key, and
	 * readToCall is set afterwards.
	 */
	public void onEvent(UserInfo user) {
		if (user.getUlUserID() == 0) {
			UIUtils.dialog(this, model.number, "提示", model.number
					+ "还未加入云校，是否使用系统电话拨打?");
		} else {
			SortModel tempSortModel = new SortModel();
			tempSortModel.setUser(user);
			tempSortModel.setName(user.getStrUserName());
			model.call(tempSortModel, isVideoCall);
			model.readToCall = true;
		}
	}

	/**
	 * An nRet of 1 is reported as a missing room. An empty password joins at once, and any other
	 * password goes through a prompt first.
	 */
	public void onEvent(MeetingBaseItem meetingBaseItem) {
		if (meetingBaseItem.getnRet() == 1) {
			UIUtils.promptDialog(CallActivity.this, "确定", "会议房间不存在!");
		} else {
			if (meetingBaseItem.getSzPass().equals("")) {
				joinMeetingRoom(meetingBaseItem.getUlMeetingID());
			} else {
				passwordValidate(meetingBaseItem.getSzPass(),
						meetingBaseItem.getUlMeetingID());
			}
		}
	}

	/**
	 * The typed text must equal pwd exactly. A mismatch shows the same message as a missing room,
	 * and Cancel does nothing. Because the dialog is not cancelable, only its buttons close it.
	 */
	private void passwordValidate(final String pwd, final long meetingID) {
		final EditText etpwd = new EditText(this);
		new AlertDialog.Builder(this).setTitle("请输入密码").setView(etpwd)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						String strPwd = etpwd.getText().toString();

						// 校验
						if (pwd.equals(strPwd)) {
							joinMeetingRoom(meetingID);
						} else {
							UIUtils.promptDialog(CallActivity.this, "确定",
									"会议房间不存在!");
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setCancelable(false).show();

	}

	/**
	 * Writes the video type, the room-owner flag and the meeting ID into application state. It
	 * also adds the local user as an in-room member of the shared member list before starting
	 * MeetingActivity.
	 */
	private void joinMeetingRoom(long meetingID) {
		Intent vIntent = new Intent(CallActivity.this, MeetingActivity.class);
		EMeetingApplication.setMeetingType(CONSTANTS.MEETING_TYPE_VIDEO);
		EMeetingApplication.setIsRoomOwner(true);
		EMeetingApplication.setulMeeetingID(meetingID);
		vIntent.putExtra("meetingType", CONSTANTS.MEETING_TYPE_VIDEO);
		vIntent.putExtra("flag", CONSTANTS.FROM_MEETINGS_HALL);

		MeetingMemberBaseItem baseItem = new MeetingMemberBaseItem();
		baseItem.setStrNickName(EMeetingApplication.getUserInfo()
				.getStrNickName());
		baseItem.setStrUserName(EMeetingApplication.getUserInfo()
				.getStrUserName());
		baseItem.setUlUserID(EMeetingApplication.getUlUserID());
		baseItem.setUserInfoStatus(UserInfoStatus.USER_IN_ROOM);
		EMeetingApplication.addToMemberBaseItems(baseItem);

		startActivity(vIntent);
	}

	/**
	 * Holds the typed number and the key sound. Every change to the number ends in updateHeade,
	 * which keeps the header view matching the number.
	 */
	public class CallModel {

	    //用于播放一些音频
	    private final SoundPool sp;
	    //按键音加载后返回的音频ID
	    private final int music;

		/**
		 * Its name shadows the activity's model field inside this class, so model here means the
		 * contacts source.
		 */
		private ContactsModel model = new ContactsModel();
		/**
		 * 允许呼叫 true 不允许呼叫 false
		 */
		public boolean readToCall = false;
		/**
		 * 号码
		 */
		public String number = "";

		public CallModel(Context context) {
			 // 表示同时最多播放十个音频，第二个参数表示音频流类型，
	        // 此处是系统音频流，第三个参数是品质
	        sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
	        // 加载按键的音频,返回所加载的音频的ID
	        music = sp.load(context, R.raw.test_key, 1);
		}

		/**
		 * 获取输入拨打的号码
		 * 
		 * @return
		 */
		public String getNumber() {
			return number;
		}

		/**
		 * 设置当前的号码，不触发动作
		 * 
		 * @param number
		 */
		public void setNumber(String number) {
			this.number = number;
		}

		public void keyDown(int keyCode, String number) {
	        // sp.play第一个参数是所加载的音频的ID,第二个参数左声道音量，
	        // 第三个参数是右声道音量，第四个参数是优先权，0最低，第五个参数是否重复播放，0不重复
	        // 第六个参数播放速度，1的速率正常速播放
			sp.play(music, 1, 1, 0, 0, 1);

			// 若已选中联系人号码，则以其作为当前号码
			if (selectedNumber != null) {
				this.number = selectedNumber;
				selectedNumber = null;
			}

			switch (keyCode) {
			// 仅重置呼叫状态，不修改号码
			case Keyboard.KEY_HIDE:
				readToCall = false;
				break;
			case 4101: // 删除键
				readToCall = false;
				if (!TextUtils.isEmpty(this.number)) {
					// This line is only reached with a non-empty number, so end is at least 0. For
					// example, "138" becomes "13".
					int end = this.number.length() - 1;
					end = end < 0 ? 0 : end;
					this.number = TextUtils.substring(this.number, 0, end);
				}
				break;
			// 点击听筒，音频呼叫
			case Keyboard.KEY_AUDIO_CALL:
				// Without a network it only opens network setup; the number is kept.
				if (!UIUtils.isNetworkActive(CallActivity.this)) {
					UIUtils.setupNet(CallActivity.this);
				} else {
					isVideoCall = false;
					// 以9开头的12位号码为会议号
					if (this.number.length() == 12
							&& this.number.substring(0, 1).equals("9")) {
						Toast.makeText(CallActivity.this, this.number,
								Toast.LENGTH_SHORT).show();
						ClientSessMgr.CallMeetingNum(this.number);
						return;
					}
					// Any other length only shows a prompt. Eleven digits send a user lookup, and
					// no call starts here, because call() runs only from onEvent(UserInfo).
					if (this.number.length() != 11) {
						UIUtils.promptDialog(CallActivity.this, "确定",
									"请输入11位手机号码");
					} else {
						if (!UIUtils.isNetworkActive(EMeetingApplication
								.getContext())) {
							UIUtils.setupNet(CallActivity.this);
							return;
						} else {
							ClientSessMgr.CSMGetUserInfo(this.number);
						}
					}
				}
				break;
			// 点击视频，视频呼叫
			case Keyboard.KEY_VIDEO_CALL:
				if (!UIUtils.isNetworkActive(CallActivity.this)) {
					UIUtils.setupNet(CallActivity.this);
				} else {
					isVideoCall = true;
					// 以9开头的12位号码为会议号
					if (this.number.length() == 12
							&& this.number.substring(0, 1).equals("9")) {
						Toast.makeText(CallActivity.this, this.number,
								Toast.LENGTH_SHORT).show();
						ClientSessMgr.CallMeetingNum(this.number);
						return;
					}
					if (this.number.length() != 11) {
						UIUtils.promptDialog(CallActivity.this, "确定",
									"请输入11位手机号码");
					} else {
						if (!UIUtils.isNetworkActive(EMeetingApplication
								.getContext())) {
							UIUtils.setupNet(CallActivity.this);
							return;
						} else {
							ClientSessMgr.CSMGetUserInfo(this.number);
						}
					}
				}
				break;
			// Any unrecognised key code appends its text and clears readToCall. KEY_HIDE above
			// clears readToCall but keeps the number.
			default:
				readToCall = false;
				this.number += number;
				break;
			}
			// Reached by every branch that does not return, including a failed length check, so
			// the header always shows the current number.
			updateHeade();
			Log.d(TAG, "number = " + this.number);
		}

		/**
		 * Creates the header on the first non-empty number and removes it when the number is
		 * empty. addView and removeView swap it with the navigation bar. The contact list fetched
		 * at the start is discarded.
		 */
		public void updateHeade() {
			Log.d(TAG, "updateHeade number=" + this.number);
			getContactsList(this.number);
			if (TextUtils.isEmpty(this.number)) {
				if (headerText != null) {
					removeView(headerText);
					headerText = null;
				}
			} else {
				if (headerText == null) {
					headerText = new CallHeadLayout(CallActivity.this);
					headerText.setDeleteOnClickListener(event);
					headerText.setDeleteOnLongClickListener(event);
					addView(headerText);
				}
			}
			if (headerText != null) {
				headerText.setText(this.number);
			}
		}

		/**
		 * Tests this.number rather than searchString, so an empty current number gives the empty
		 * items whatever argument is passed.
		 */
		public List<SortModel> getContactsList(String searchString) {
			if (TextUtils.isEmpty(this.number)) {
				return model.getEmptyItems();
			} else {
				return model.getContactsList(searchString);
			}
		}

		/**
		 * 获取用户信息后的呼叫，包括视频及音频
		 * 
		 * @param sortMode
		 * @param isVideoCall
		 *            true：视频 false：音频
		 */
		public void call(SortModel sortMode, boolean isVideoCall) {
			// Clearing the number first removes the header before the next screen opens. Only the
			// video path sets room owner; audio goes to DialingActivity instead of
			// MeetingActivity.
			Log.d(TAG, "call");
			number = "";
			updateHeade();
			EMeetingApplication.addToMemberBaseItems(ContactsModel
					.wrapSortModel(sortMode));
			Intent it = null;
			if (isVideoCall) {
				EMeetingApplication.setMeetingType(CONSTANTS.MEETING_TYPE_VIDEO);
				EMeetingApplication.setIsRoomOwner(true);
				it = new Intent(CallActivity.this, MeetingActivity.class);
				it.putExtra("isDial", true);
				it.putExtra("meetingType", CONSTANTS.MEETING_TYPE_VIDEO);
			} else {
				EMeetingApplication.setMeetingType(CONSTANTS.MEETING_TYPE_AUDIO);
				it = new Intent(CallActivity.this, DialingActivity.class);
				it.putExtra("isDial", true);
				it.putExtra("meetingType", CONSTANTS.MEETING_TYPE_AUDIO);
			}
			startActivity(it);
		}

		public List<SortModel> getEmptyItems() {
			return model.getEmptyItems();
		}

		/**
		 * Reached from a long press on the delete button; it empties the whole number at once.
		 */
		public void clearNumber() {
			number = "";
			updateHeade();
		}
	}

	/**
	 * A single listener object shared by the keyboard, the buttons, the header's delete actions,
	 * the list item clicks and list scrolling.
	 */
	private class CallEvent implements Keyboard.KeyboardListener,
			AdapterView.OnItemClickListener, View.OnClickListener,
			AbsListView.OnScrollListener, View.OnLongClickListener {
		@Override
		public void keyDown(int keyCode, String number) {
			model.keyDown(keyCode, number);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Updates only the header, never model.number, which picks up selectedNumber on the
			// next key press. Text containing ":" is not written into the header.
			if (TextUtils.isEmpty(selectedNumber)) {
				if (headerText != null) {
					removeView(headerText);
					headerText = null;
				}
			} else {
				if (headerText == null) {
					headerText = new CallHeadLayout(CallActivity.this);
					headerText.setDeleteOnClickListener(event);
					headerText.setDeleteOnLongClickListener(event);
					addView(headerText);
				}
			}
			if (headerText != null && !selectedNumber.contains(":"))
				headerText.setText(selectedNumber);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.showKeyboardButton:
				keyboard.startAnimation(AnimationUtils.loadAnimation(
						CallActivity.this, R.anim.keyboard_showin_frombottom_up));
				keyboard.setVisibility(View.VISIBLE);
				break;
			case R.id.deleteButton:
				// Reuses key code 4101, so the button deletes one character exactly like the
				// keyboard's delete key.
				model.keyDown(4101, "");
				break;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A fresh animation is loaded on each scroll-state change, so hasStarted is false on
			// it. When the keyboard is visible, any scroll slides it down and hides it, and
			// INVISIBLE is applied only when the animation ends.
			Animation keyboardHideToBottomAnim = AnimationUtils.loadAnimation(
					CallActivity.this, R.anim.keyboard_hide_tobottom);
			if (keyboard.getVisibility() == View.VISIBLE
					&& !keyboardHideToBottomAnim.hasStarted()) {
				keyboardHideToBottomAnim
						.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationEnd(Animation animation) {
								keyboard.setVisibility(View.INVISIBLE);
							}
						});
				keyboard.startAnimation(keyboardHideToBottomAnim);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public boolean onLongClick(View v) {
			// Only a long press on deleteButton is handled. Returning true consumes it, so the
			// delete-one-character click does not also fire.
			boolean result = false;
			switch (v.getId()) {
			case R.id.deleteButton:
				model.clearNumber();
				result = true;
				break;
			}
			return result;
		}
	}

	Button showKeyboardButton;
	Button deleteButton;
	LinearLayout bottomLayout;
	Keyboard keyboard;

	/**
	 * Slides the navigation bar up, shows the header container and attaches the view. removeView
	 * below reverses all three steps.
	 */
	public void addView(View view) {
		UIUtils.hideView(CallActivity.this, navigationLayout2,
				R.anim.hide_toup);
		UIUtils.showView(CallActivity.this, headContainerLayout2,
				R.anim.keyboard_showin_frombottom_up);
		headContainerLayout2.addView(view);
	}

	public void removeView(View view) {
		UIUtils.showView(CallActivity.this, navigationLayout2,
				R.anim.showin_fromup);		
		UIUtils.hideView(CallActivity.this, headContainerLayout2,
				R.anim.keyboard_hide_tobottom);
		headContainerLayout2.removeView(view);
	}

	FrameLayout headContainerLayout2;
	LinearLayout navigationLayout2;
}
