/*
 * Shows the call history with one contact and lets the user start a voice or video call to them.
 * onCreate runs initView, registEvent and initData in that order: initView finds the buttons that
 * registEvent wires up, and initData reads the selected record and the full record list from
 * application-wide static fields. The contact's UserInfo comes from the local database or, if that
 * lookup fails, is built from the selected record. callByKemi adds the caller and the contact to
 * the application's meeting member list before starting the call screen.
 */
package com.melriren.mobile.edusch.ui.personal.information;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.bean.UserInfo;
import com.melriren.db.DbHelper;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.adapter.RecentDetailAdapter;
import com.melriren.mobile.edusch.module.RecenListItem;
import com.melriren.mobile.edusch.module.RecentNickItem;
import com.melriren.mobile.edusch.module.UserInfoStatus;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.mobile.edusch.ui.meeting.DialingActivity;
import com.melriren.ui.video_conference.MeetingActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话记录详情
 */
public class RecentDetailActivity extends SwipeBackActivity implements View.OnClickListener {

	private ListView lv_recent_detail;
	private LayoutInflater mInflater;
	private LinearLayout headview;
	private TextView tv_phone;
	private ImageButton img_btn_voice_call;
	private ImageButton img_btn_video_call;
	private Button btn_return;
	/**
	 * Resolved in initData; callByKemi and the phone and SMS helpers read its name, username and
	 * id.
	 */
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_activity_recent_detail);
		// Order matters: registEvent needs the buttons found in initView, and initData writes into
		// tv_phone and sets the adapter.
		initView();
		registEvent();
		initData();
	}

	private void registEvent() {
		img_btn_voice_call.setOnClickListener(this);
		img_btn_video_call.setOnClickListener(this);
		btn_return.setOnClickListener(this);

	}

	private void initView() {
		
		UIUtils.initSystemBarStyle(this);
		mInflater = LayoutInflater.from(this);
		lv_recent_detail = (ListView) findViewById(R.id.lv_recent_detail);

		// Inflated without a parent and added as a header before initData sets the adapter; older
		// Android versions require addHeaderView before setAdapter.
		headview = (LinearLayout) mInflater.inflate(
				R.layout.abc_activity_recent_detail_header, null);
		lv_recent_detail.addHeaderView(headview);
		// The call buttons and name field live in the inflated header, so they are found through
		// headview rather than the activity.
		tv_phone = (TextView) headview.findViewById(R.id.tv_phone);
		img_btn_voice_call = (ImageButton) headview
				.findViewById(R.id.img_btn_voice_call);
		img_btn_video_call = (ImageButton) headview
				.findViewById(R.id.img_btn_video_call);

		btn_return = (Button) findViewById(R.id.btn_return);

		((TextView) findViewById(R.id.tv_activity_title)).setText("课堂详情");

	}

	private void initData() {
		RecenListItem recenListItem = EMeetingApplication.recenListItem;
		List<RecenListItem> recenListItemes = EMeetingApplication.recenListItemes;
		try {
			// Any exception, including get(0) on an empty result, falls through to the catch and
			// its fallback.
			userInfo = new DbHelper<UserInfo>().queryForEq(UserInfo.class, "ulUserID", recenListItem.getUlUserID()).get(0);
		} catch (Exception e) {
			 // 数据库中没有该用户时，由最近记录构造
			 userInfo = new UserInfo();
			 // The fallback requires the selected record to be a RecentNickItem; any other type
			 // throws ClassCastException here.
			 RecentNickItem recentNickItem = (RecentNickItem)recenListItem;
			 // Drops the last character of the nickname, e.g. a five-character nickname keeps its
			 // first four; an empty nickname would throw.
			 userInfo.setStrNickName(recentNickItem.getNickName().substring(0, recentNickItem.getNickName().length()-1));
			 userInfo.setStrUserName(recentNickItem.getUserPhoneNumber());
			 userInfo.setUlUserID(Long.valueOf(recenListItem.getUlUserID()));
		}
		// A contact's records form one contiguous run in the shared list: index 3 with cout 2
		// copies entries 3 and 4, so index + cout must not exceed the list size.
		int index = recenListItem.getIndex();
		int cout = recenListItem.getCout();
		List<RecenListItem> temp = new ArrayList<RecenListItem>();
		for (int i = index; i < index + cout; i++) {
			temp.add(recenListItemes.get(i));
		}
		tv_phone.setText(userInfo.getStrNickName());
		lv_recent_detail.setAdapter(new RecentDetailAdapter(this, temp));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_btn_voice_call:
			this.callByKemi(CONSTANTS.MEETING_TYPE_AUDIO);
			break;
		case R.id.img_btn_video_call:
			this.callByKemi(CONSTANTS.MEETING_TYPE_VIDEO);
			break;
		case R.id.btn_return:
			this.finish();
			break;
		}
	}
	/**
	 * With no active network this only opens the network setup and starts no call. Video goes to
	 * MeetingActivity and marks this user as room owner; audio goes to DialingActivity. Both get
	 * the dial flag and the call type.
	 */
	private void callByKemi(short callType) {
		if (!UIUtils.isNetworkActive(this))
			UIUtils.setupNet(this);
		else {
			Intent vIntent;
			if (callType == CONSTANTS.MEETING_TYPE_VIDEO) {
				vIntent = new Intent(this, MeetingActivity.class);
				EMeetingApplication.setIsRoomOwner(true);
			} else {
				vIntent = new Intent(this, DialingActivity.class);
			}
			EMeetingApplication.setMeetingType(callType);
			vIntent.putExtra(CONSTANTS.IS_DIAL, true);
			vIntent.putExtra(CONSTANTS.EXTRA_MEETING_TYPE, callType);
			// The caller is added first with USER_IN_ROOM status, then the contact with its stored
			// status; the call screen reads these entries from the application-wide list.
			MeetingMemberBaseItem baseItem = new MeetingMemberBaseItem();
			baseItem.setStrNickName(EMeetingApplication.getUserInfo().getStrNickName());
			baseItem.setStrUserName(EMeetingApplication.getUserInfo().getStrUserName());
			baseItem.setUlUserID(EMeetingApplication.getUlUserID());
			baseItem.setUserInfoStatus(UserInfoStatus.USER_IN_ROOM);
			EMeetingApplication.addToMemberBaseItems(baseItem);
			MeetingMemberBaseItem bean = new MeetingMemberBaseItem();
			bean.setStrNickName(userInfo.getStrNickName());
			bean.setUlUserID(userInfo.getUlUserID());
			bean.setStrUserName(userInfo.getStrUserName());
			bean.setUcStatus(userInfo.getUcStatus());
			bean.setRemarkName(userInfo.getRemarkName());
			EMeetingApplication.addToMemberBaseItems(bean);
			startActivity(vIntent);
			// Finishing here means leaving the call screen does not return to this history.
			this.finish();
		}
	}

	@SuppressWarnings("unused")
	private void callBySystemPhone() {
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + userInfo.getStrUserName()));
		startActivity(intent);
	}

	@SuppressWarnings("unused")
	private void sendSMS() {
		Uri smsToUri = Uri.parse("smsto:" + userInfo.getStrUserName());
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Handles the action bar Up button by closing the screen.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
