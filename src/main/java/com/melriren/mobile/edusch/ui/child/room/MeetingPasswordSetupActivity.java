/*
 * Lets the user choose whether the current meeting has a password and sends the change to
 * ClientSessMgr. The meeting item comes from EMeetingApplication, or is a new MeetingBaseItem when
 * none is set, and its password decides the initial radio button. Choosing the password option
 * opens a dialog whose text goes into meetingPwd; choosing no password, or cancelling the dialog,
 * empties it. Save sends a clone carrying meetingPwd, and a broadcast on the update-meeting action
 * with flag 8 closes the screen.
 */
package com.melriren.mobile.edusch.ui.child.room;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingBaseItem;
import com.melriren.core.ClientSessMgr;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.util.UIUtils;

public class MeetingPasswordSetupActivity extends SwipeBackActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	Button btn_return;
	Button btn_extend_func;
	RadioGroup rg_select_password;
	MeetingBaseItem meetingBaseItem;
	/**
	 * Password that save will send; an empty value means no password.
	 */
	String meetingPwd = "";
	UpdatedMeetingRoomBroadcaseReceiver updatedMeetingRoomBroadcaseReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_activity_meeting_password_setup);
		initViewAndData();
		// registerEvent runs after initViewAndData, so the initial check made there does not reach
		// onCheckedChanged and open the password dialog.
		registerEvent();
	}

	private void registerEvent() {
		UIUtils.initSystemBarStyle(this);
		btn_return.setOnClickListener(this);
		btn_extend_func.setOnClickListener(this);
		rg_select_password.setOnCheckedChangeListener(this);
	}

	private void initViewAndData() {
		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_activity_title.setText("会议密码");
		btn_return = (Button) findViewById(R.id.btn_return);
		btn_extend_func = (Button) findViewById(R.id.btn_extend_func);
		btn_extend_func.setVisibility(View.VISIBLE);
		btn_extend_func.setText("保存");
		rg_select_password = (RadioGroup) findViewById(R.id.rg_select_password);
		meetingBaseItem = EMeetingApplication.getMeetingBaseItem() != null ? EMeetingApplication.getMeetingBaseItem() : new MeetingBaseItem();
		// An empty password selects the no-password option, and any other value selects the
		// password option.
		rg_select_password.check(meetingBaseItem.getSzPass().equals("") ? R.id.rb_no_password : R.id.rb_have_password);
		meetingPwd = meetingBaseItem.getSzPass();
		updatedMeetingRoomBroadcaseReceiver = new UpdatedMeetingRoomBroadcaseReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.hinew.kemi.update-meeting");
		// Registered for the life of the activity and released in onDestroy.
		registerReceiver(updatedMeetingRoomBroadcaseReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updatedMeetingRoomBroadcaseReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_extend_func:
			updatedMeetingRoom();
			break;
		default:
			break;
		}
	}

	private void updatedMeetingRoom() {
		try {
			// The clone carries the new password, so meetingBaseItem, which may be the
			// application's shared item, keeps its current password here.
			MeetingBaseItem temp = (MeetingBaseItem) meetingBaseItem.clone();
			temp.setSzPass(meetingPwd);
			ClientSessMgr.CSMUpdataMeetingRoom(temp);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getId()) {
		case R.id.rg_select_password:
			selectMeetingPassword(checkedId);
			break;

		default:
			break;
		}
	}

	private void selectMeetingPassword(int checkedId) {
		switch (checkedId) {
		case R.id.rb_no_password:
			meetingPwd = "";
			break;
		case R.id.rb_have_password:
			setMeetingPassword();
			break;
		default:
			break;
		}

	}

	private void setMeetingPassword() {
		// The field starts with the stored password, not with meetingPwd.
		final EditText etpwd = new EditText(this);
		etpwd.setText(meetingBaseItem.getSzPass());
		// The dialog cannot be dismissed without a button, so it ends either with the typed text
		// in meetingPwd or with the no-password option selected.
		new AlertDialog.Builder(this).setTitle("设置密码").setView(etpwd).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String strPwd = etpwd.getText().toString();
				meetingPwd = strPwd;
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((RadioButton) findViewById(R.id.rb_no_password)).setChecked(true);
				// check fires onCheckedChanged again with rb_no_password, which also empties
				// meetingPwd.
				rg_select_password.check(R.id.rb_no_password);
				meetingPwd = "";
			}
		}).setCancelable(false)
				.show();
	}

	public class UpdatedMeetingRoomBroadcaseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A missing flag reads as 0 and is ignored; only flag 8 closes the screen.
			int flag = intent.getIntExtra("flag", 0);
			if (action.equals("com.hinew.kemi.update-meeting")) {
				switch (flag) {
				case 8:
					finish();
					break;

				default:
					break;
				}
			}
		}
	}
}
