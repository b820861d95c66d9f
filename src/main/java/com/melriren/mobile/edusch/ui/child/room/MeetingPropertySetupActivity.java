/*
 * Lets the user mark the current meeting as public or private and sends the change to
 * ClientSessMgr. meeting_type is read from the meeting item held by EMeetingApplication, or from a
 * new MeetingBaseItem when none is set. It decides the starting radio button and is rewritten by
 * onCheckedChanged. Save sends a clone carrying meeting_type, and the update-meeting broadcast
 * with flag 8 closes the screen.
 */
package com.melriren.mobile.edusch.ui.child.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingBaseItem;
import com.melriren.core.ClientSessMgr;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.util.UIUtils;

public class MeetingPropertySetupActivity extends SwipeBackActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	Button btn_return;
	Button btn_extend_func;
	RadioGroup rg_meeting_property;
	MeetingBaseItem meetingBaseItem;
	/**
	 * Type that save will send: 1 for public, or 0 for private once the user changes the
	 * selection.
	 */
	byte meeting_type;

	UpdatedMeetingRoomBroadcaseReceiver updatedMeetingRoomBroadcaseReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_activity_meeting_property_setup);
		initViewAndData();
		// registerEvent runs after the initial check in initViewAndData, so setting the starting
		// button does not pass through onCheckedChanged.
		registerEvent();
	}

	private void registerEvent() {
		UIUtils.initSystemBarStyle(this);
		btn_return.setOnClickListener(this);
		btn_extend_func.setOnClickListener(this);
		rg_meeting_property.setOnCheckedChangeListener(this);
	}

	private void initViewAndData() {
		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_activity_title.setText("会议属性");
		btn_return = (Button) findViewById(R.id.btn_return);
		btn_extend_func = (Button) findViewById(R.id.btn_extend_func);
		btn_extend_func.setVisibility(View.VISIBLE);
		btn_extend_func.setText("保存");
		rg_meeting_property = (RadioGroup) findViewById(R.id.rg_meeting_property);
		meetingBaseItem = EMeetingApplication.getMeetingBaseItem() != null ? EMeetingApplication.getMeetingBaseItem() : new MeetingBaseItem();
		meeting_type = meetingBaseItem.getUcMeetingType();
		// Only type 1 shows as public; any other stored value shows as private but is sent back
		// unchanged if the user saves without touching the group, so a stored 2 is saved as 2.
		rg_meeting_property.check(meeting_type == 1 ? R.id.rb_public_meeting : R.id.rb_private_meeting);
		updatedMeetingRoomBroadcaseReceiver = new UpdatedMeetingRoomBroadcaseReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.hinew.kemi.update-meeting");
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
			// The clone is sent so that meetingBaseItem itself is not changed here.
			MeetingBaseItem temp = (MeetingBaseItem) meetingBaseItem.clone();
			temp.setUcMeetingType(meeting_type);
			ClientSessMgr.CSMUpdataMeetingRoom(temp);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getId()) {
		case R.id.rg_meeting_property:
			// Switching to private writes 0 even if the stored type was some other value than 1.
			meeting_type = (byte) (checkedId == R.id.rb_public_meeting ? 1 : 0);
			break;
		default:
			break;
		}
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
