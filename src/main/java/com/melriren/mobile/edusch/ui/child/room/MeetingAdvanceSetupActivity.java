/*
 * Shows the advanced settings screen with radio groups for the data, audio and video protocols,
 * each set to its TCP option whenever the screen is created. initViewAndData looks up the views
 * and sets the defaults before registerEvent attaches click handling. The return button closes the
 * screen, and the selected options are not read anywhere in this class.
 */
package com.melriren.mobile.edusch.ui.child.room;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.util.UIUtils;

public class MeetingAdvanceSetupActivity extends SwipeBackActivity implements View.OnClickListener {

	Button btn_return;
	Button btn_extend_func;
	RadioGroup rg_select_data_protocol;
	RadioGroup rg_select_audio_protocol;
	RadioGroup rg_select_video_protocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_activity_meeting_advance_setup);
		initViewAndData();
		registerEvent();
	}

	private void registerEvent() {
		UIUtils.initSystemBarStyle(this);
		btn_return.setOnClickListener(this);
		btn_extend_func.setOnClickListener(this);
	}

	private void initViewAndData() {
		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_activity_title.setText("高级设置");
		btn_return = (Button) findViewById(R.id.btn_return);
		btn_extend_func = (Button) findViewById(R.id.btn_extend_func);
		btn_extend_func.setVisibility(View.VISIBLE);
		btn_extend_func.setText("保存");
		rg_select_data_protocol = (RadioGroup) findViewById(R.id.rg_select_data_protocol);
		// The presets come from fixed ids, not from any stored setting, so each opening starts
		// with TCP selected.
		rg_select_data_protocol.check(R.id.rb_data_tcp_protocol);
		rg_select_audio_protocol = (RadioGroup) findViewById(R.id.rg_select_audio_protocol);
		rg_select_audio_protocol.check(R.id.rb_audio_tcp_protocol);
		rg_select_video_protocol = (RadioGroup) findViewById(R.id.rg_select_video_protocol);
		rg_select_video_protocol.check(R.id.rb_video_tcp_protocol);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;

		default:
			break;
		}
	}
}
