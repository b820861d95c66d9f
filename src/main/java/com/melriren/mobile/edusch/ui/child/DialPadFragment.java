/*
 * Drives the dial pad tab. Keys pressed on the Keyboard view build a number in CallModel, which
 * filters the CallAdapter list and shows the number in a CallHeadLayout header added through the
 * host's LayoutChange. A call key takes one of three paths: it calls the first matching contact,
 * sends a 12-digit number starting with 9 to ClientSessMgr.CallMeetingNum, or looks up an 11-digit
 * number with CSMGetUserInfo. The answers come back over EventBus to the two onEvent methods.
 * CallEvent is the one listener for keys, list clicks, scrolling and the delete button.
 * selectedNumber is shared state: it holds a picked list item or the number saved when the tab is
 * hidden, and it replaces the number on the next key press.
 */
package com.melriren.mobile.edusch.ui.child;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingBaseItem;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.bean.SortModel;
import com.melriren.bean.UserInfo;
import com.melriren.core.ClientSessMgr;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.adapter.CallAdapter;
import com.melriren.mobile.edusch.interfaces.LayoutChange;
import com.melriren.mobile.edusch.model.ContactsModel;
import com.melriren.mobile.edusch.module.UserInfoStatus;
import com.melriren.mobile.edusch.ui.base.AnimationListener;
import com.melriren.mobile.edusch.ui.base.CallHeadLayout;
import com.melriren.mobile.edusch.ui.base.Keyboard;
import com.melriren.mobile.edusch.ui.meeting.DialingActivity;
import com.melriren.ui.video_conference.MeetingActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;
import com.melriren.util.log.BaseLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DialPadFragment extends Fragment {
	private static final String TAG = DialPadFragment.class.getSimpleName();

	@InjectView(R.id.showKeyboardButton)
	Button showKeyboardButton;
	@InjectView(R.id.searchListView)
	ListView searchListView;
	@InjectView(R.id.bottomLayout)
	LinearLayout bottomLayout;
	@InjectView(R.id.keyboard)
	Keyboard keyboard;
	@InjectView(R.id.deleteButton)
	Button deleteButton;
	private CallAdapter adapter;
	private CallEvent event;
	private CallModel model;
	private View rootView;

	/**
	 * Exists only while a non-empty number or selection is shown; it is created on first use and
	 * removed and nulled when the text becomes empty.
	 */
	private CallHeadLayout headerText;
	private LayoutChange layoutChange;
	private SortModel temp;

	/**
	 * Set by the last call key and read again by onEvent(UserInfo), so a looked-up number is
	 * called with the kind of call the user pressed.
	 */
	private boolean isVideoCall = false;
	/**
	 * Written by a list click or by onHiddenChanged; CallModel.keyDown copies it into number and
	 * clears it.
	 */
	public String selectedNumber = null;
	private List<UserInfo> membersToBeInvited = new ArrayList<UserInfo>();

	/**
	 * Returns null until onActivityCreated has built the model.
	 */
	public CallModel getCALLModel(){
		return model;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		BaseLog.print("howard onCreateView CallFragment");
		// The root view is inflated only once and reused when the view is created again, so the
		// inject call below rebinds the same views.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.abc_fragment_call, container, false);
		}
		
		ButterKnife.inject(this, rootView);
		// Registering makes the onEvent methods receive UserInfo and MeetingBaseItem posts;
		// onDestroyView unregisters, so every register is paired with one unregister.
		EventBus.getDefault().register(this);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		BaseLog.print("howard onActivityCreated CallFragment");
		super.onActivityCreated(savedInstanceState);
		// The event must exist before the listeners are set, and the model before the adapter,
		// because the adapter starts with model.getEmptyItems().
		event = new CallEvent();
		model = new CallModel(getActivity());
		keyboard.setListener(event);
		adapter = new CallAdapter(getActivity(), model.getEmptyItems());
		searchListView.setAdapter(adapter);
		searchListView.setOnItemClickListener(event);
		searchListView.setOnScrollListener(event);
		showKeyboardButton.setOnClickListener(event);
		deleteButton.setOnClickListener(event);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement LayoutChange; any other activity makes attaching
			// fail with a ClassCastException.
			layoutChange = (LayoutChange) activity;
		} catch (Exception e) {
			throw new ClassCastException("must implement LayoutChange interface ok~");
		}
	}
	
	@Override
	public void onResume() {
		BaseLog.print("howard onResume CallFragment");
		super.onResume();
		EMeetingApplication.setRecieveInviteNow(0);
	}
	
	
	@Override
	public void onDetach() {
		super.onDetach();
		// onItemClick and updateHeade dereference layoutChange, so they assume the fragment is
		// attached.
		layoutChange = null;
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		// This releases the SoundPool of the current model; onActivityCreated builds a new
		// CallModel with a new pool when the view returns.
		model.sp.release();
		ButterKnife.reset(this);
		super.onDestroyView();
	}

	/**
	 * Handles the answer to CSMGetUserInfo sent from keyDown. A user found for the number is
	 * wrapped in a SortModel named after its user name and called at once with the call type last
	 * chosen.
	 */
	public void onEvent( UserInfo user){
		// A user ID of 0 means the number is not registered
		if(user.getUlUserID() == 0){
			UIUtils.dialog(getActivity(), model.number, "提示", model.number + "还未加入"
					+ getResources().getString(R.string.app_name) + ",是否使用系统电话拨打?");
			return ;
		}
		
		SortModel tempSortModel = new SortModel();
		tempSortModel.setUser(user);
		tempSortModel.setName(user.getStrUserName());
		
		model.call( tempSortModel, isVideoCall);
		// call() has already cleared the number and the header by this point.
		model.readToCall = true;
	}
	
	/**
	 * Handles the answer to CallMeetingNum. nRet 1 shows the "room does not exist" prompt; an
	 * empty password joins directly; any other password is asked for first. getSzPass is assumed
	 * non-null.
	 */
	public void onEvent(MeetingBaseItem meetingBaseItem) {
		if (meetingBaseItem.getnRet() == 1) {
			UIUtils.promptDialog(getActivity(), "确定", "会议房间不存在!");
			return;
		}
		if(meetingBaseItem.getSzPass().equals("")){
			joinMeetingRoom(meetingBaseItem.getUlMeetingID());
		}else{
			passwordValidate(meetingBaseItem.getSzPass(), meetingBaseItem.getUlMeetingID());
		}
	}
	

	
	/**
	 * The typed text must equal the room password exactly; a wrong entry shows the same "room does
	 * not exist" prompt. Cancel does nothing, and because the dialog is not cancelable, the user
	 * must pick one of the two buttons.
	 */
	private void passwordValidate(final String pwd,final long meetingID) {
		final EditText etpwd = new EditText(getActivity());
		new AlertDialog.Builder(getActivity())
						.setTitle("请输入密码")
						.setView(etpwd)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										String strPwd = etpwd.getText().toString();
										if (pwd.equals(strPwd)) {
											joinMeetingRoom(meetingID);
										} else {
											UIUtils.promptDialog(getActivity(), "确定", "会议房间不存在!");
										}
									}
						}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {

									}
								})
						.setCancelable(false)
						.show();
	}

	/**
	 * Sets the application-wide meeting state (video type, room owner, meeting id) before
	 * MeetingActivity starts, and adds the current user to the member list marked as already in
	 * the room.
	 */
	private void joinMeetingRoom(long meetingID) {
		Intent vIntent = new Intent(getActivity(),MeetingActivity.class);
		EMeetingApplication.setMeetingType(CONSTANTS.MEETING_TYPE_VIDEO);
		EMeetingApplication.setIsRoomOwner(true);
		EMeetingApplication.setulMeeetingID(meetingID);
		vIntent.putExtra("meetingType", CONSTANTS.MEETING_TYPE_VIDEO);
		vIntent.putExtra("flag", CONSTANTS.FROM_MEETINGS_HALL);
		
		MeetingMemberBaseItem baseItem = new MeetingMemberBaseItem();
		baseItem.setStrNickName(EMeetingApplication.getUserInfo().getStrNickName());
		baseItem.setStrUserName(EMeetingApplication.getUserInfo().getStrUserName());
		baseItem.setUlUserID(EMeetingApplication.getUlUserID());
		baseItem.setUserInfoStatus(UserInfoStatus.USER_IN_ROOM);//已在会议室内标记
		EMeetingApplication.addToMemberBaseItems(baseItem);
		startActivity(vIntent);		
	}

	private class CallEvent implements Keyboard.KeyboardListener, AdapterView.OnItemClickListener,
			View.OnClickListener, AbsListView.OnScrollListener, View.OnLongClickListener {

		@Override
		public void keyDown(int code, String value) {
			model.keyDown(code, value);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only the pending selection changes here, not the typed number, which keyDown
			// replaces on the next key. The header is shown or removed to match the item's name.
			temp = (SortModel) adapter.getItem(position);
			selectedNumber = temp.getName();
			if (TextUtils.isEmpty(selectedNumber)) {
				if (headerText != null) {
					layoutChange.removeView(headerText);
					headerText = null;
				}
			} else {
				if (headerText == null) {
					headerText = new CallHeadLayout(getActivity());
					headerText.setDeleteOnClickListener(event);
					headerText.setDeleteOnLongClickListener(event);
					layoutChange.addView(headerText);
				}
			} 
			
			if (headerText != null){
				// headerText is non-null here only when selectedNumber is non-empty. A name
				// containing ":" shows the item's user id instead of the name.
				if (selectedNumber.contains(":")){
					headerText.setText(temp.getUser().getUlUserID()+ "");
				}else
					headerText.setText(selectedNumber);
			}	
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.showKeyboardButton:
				keyboard.startAnimation(AnimationUtils.loadAnimation(getActivity(),
						R.anim.keyboard_showin_frombottom_up));
				// The keyboard becomes visible at the same time as its slide-in animation starts.
				keyboard.setVisibility(View.VISIBLE);		
				break;
			case R.id.deleteButton:
				// Uses the same code that keyDown handles as "drop the last character".
				model.keyDown(4101,"");
				break;
			default:
				break;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			final Animation animation = AnimationUtils.loadAnimation(
					getActivity(), R.anim.keyboard_hide_tobottom);
			// Any scroll state change hides a visible keyboard. Visibility changes to INVISIBLE
			// only when the slide-out ends, so the keyboard stays drawn while it moves.
			if (keyboard.getVisibility() == View.VISIBLE && !animation.hasStarted()) {
				animation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						keyboard.setVisibility(View.INVISIBLE);
					}
				});
				keyboard.startAnimation(animation);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
		
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.deleteButton:
				model.clearNumber();
				// Returning true consumes the long press, so no click on the delete button
				// follows; other views return false.
				return true;
			}
			return false;
		}
	}

	public class CallModel {
		public String number = "";
		public boolean readToCall = false;
		/**
		 * Inside CallModel, the name model means this ContactsModel, not the fragment's CallModel
		 * field.
		 */
		private ContactsModel model = new ContactsModel();
		private final SoundPool sp;
		private final int music;

		public CallModel(Context context) {
			// Up to 10 sounds play at once on the system stream; music is the id of the loaded key
			// sound that keyDown plays.
			sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			music = sp.load(context, R.raw.test_key, 1);
		}
		
		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public void keyDown(int code, String value) {
			
			sp.play(music, 1, 1, 0, 0, 1); // 播放按键声
			
			// A pending selection becomes the number first, so a key pressed after picking "138"
			// edits "138".
			if (selectedNumber != null) {
				this.number = selectedNumber;
				selectedNumber = null;
			}
	
			switch (code) {
			case Keyboard.KEY_HIDE:
				readToCall = false;
				break;
			case 4101:
				readToCall = false;
				if (!TextUtils.isEmpty(number)) {
					int end = number.length() - 1;
					if (end < 0) {
						end = 0;
					}
					// Drops the last character, e.g. "1380" becomes "138"; an empty number stays
					// empty.
					number = TextUtils.substring(number, 0, end);
				}
				break;
			case Keyboard.KEY_AUDIO_CALL:
			case Keyboard.KEY_VIDEO_CALL:
				if(!UIUtils.isNetworkActive(getActivity())){
					UIUtils.setupNet(getActivity());
					break;
				}
				if(code == Keyboard.KEY_VIDEO_CALL){
					isVideoCall = true;
				}else if(code == Keyboard.KEY_AUDIO_CALL){
					isVideoCall = false;
				}

				// When the filtered list has entries, the first contact that a fresh ContactsModel
				// finds for the number is called.
				if (adapter.getCount() > 0) {
					call((SortModel) new ContactsModel().getContactsList(number).get(0), isVideoCall);
					readToCall = true;
				} else {
					
					// 12-digit numbers starting with 9 are meeting numbers
					if (number.length() != 0 && number.length() == 12
							&& number.substring(0, 1).equals("9")) {
						Toast.makeText(getActivity(), number, Toast.LENGTH_SHORT).show();
						ClientSessMgr.CallMeetingNum(number);
						return; 
					} 
					// Any other number must have 11 characters, e.g. "13800000000". The lookup
					// result arrives later in onEvent(UserInfo).
					if(number.length()!=11){
						UIUtils.promptDialog(getActivity(), "确定", "请输入11位手机号码");
						break;
					}
					if(!UIUtils.isNetworkActive(EMeetingApplication.getContext())){
						UIUtils.setupNet(getActivity());
						return;
					}
					ClientSessMgr.CSMGetUserInfo(number);
					break;
				} 
				break;
			default:
				readToCall = false;
				// Digit keys append their value, e.g. "13" plus "8" gives "138".
				this.number += value;
			}
			// Every path that breaks out of the switch refreshes the list and the header; only the
			// meeting and network paths return before this.
			updateHeade();
			Log.d(TAG, "number = " + this.number);
		}

		/**
		 * Passes the number to the adapter, then adds the header on the first non-empty number and
		 * removes it when the number becomes empty.
		 */
		public void updateHeade() {
			Log.d(TAG, "updateHeade number=" + number);

			getContactsList(number);
			adapter.notifyDataSetChanged(number);
			if (TextUtils.isEmpty(number)) {
				if (headerText != null) {
					layoutChange.removeView(headerText);
					headerText = null;
				}
			} else {
				if (headerText == null) {
					headerText = new CallHeadLayout(getActivity());
					headerText.setDeleteOnClickListener(event);
					headerText.setDeleteOnLongClickListener(event);
					layoutChange.addView(headerText);
				}
			}

			if (headerText != null)
				headerText.setText(number);

		}

		public List<SortModel> getContactsList(String name) {
			// The test reads the field number, not the argument, so an empty typed number gives
			// the empty items whatever name is passed.
			if (TextUtils.isEmpty(number))
				return model.getEmptyItems();
			else
				return model.getContactsList(name);
		}

		/**
		 * The number is cleared before the call screen opens, so the dial pad is blank on return.
		 * Video calls make this user room owner and open MeetingActivity; audio calls open
		 * DialingActivity. Both pass isDial true.
		 */
		public void call(SortModel canCallItem, boolean isVideo) {
			Log.d(TAG, "call");
			number = "";
			updateHeade();
			
			EMeetingApplication.addToMemberBaseItems(ContactsModel.wrapSortModel(canCallItem));
			
			Intent intent;
			if (isVideo) {
				EMeetingApplication.setMeetingType(CONSTANTS.MEETING_TYPE_VIDEO);
				EMeetingApplication.setIsRoomOwner(true);
				intent = new Intent(getActivity(), MeetingActivity.class);
				intent.putExtra("isDial", true);
				intent.putExtra("meetingType", CONSTANTS.MEETING_TYPE_VIDEO);
			} else {
				EMeetingApplication.setMeetingType(CONSTANTS.MEETING_TYPE_AUDIO);
				intent = new Intent(getActivity(), DialingActivity.class);
				intent.putExtra("isDial", true);
				intent.putExtra("meetingType", CONSTANTS.MEETING_TYPE_AUDIO);
			}
			startActivity(intent);
		}

		public List<SortModel> getEmptyItems() {
			return model.getEmptyItems();
		}

		public void clearNumber(){
			number = "";
			updateHeade();
		}
		
		
	}


	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// On hide, a non-empty number is saved in selectedNumber and then cleared. On show, it is
		// restored: typing "138" and switching tabs gives number "" and selectedNumber "138", and
		// showing the tab again gives number "138".
		if (hidden) {
			if (!TextUtils.isEmpty(getCALLModel().getNumber()))
				selectedNumber = getCALLModel().getNumber();
			model.clearNumber();
		}
		else {
			if (!TextUtils.isEmpty(selectedNumber)) {
				model.setNumber(selectedNumber);
				// selectedNumber stays set, so the next keyDown copies the same value over number
				// once more before handling the key.
				model.updateHeade();
			}
		}
	}

}
