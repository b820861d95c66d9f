/*
 * Shows a loading screen while two contact lists are requested for the current user: domain
 * friends from the all-contacts url and domain contacts from the domain url. The user id comes
 * from the in-memory user info, or else from saved preferences. When the handler receives message
 * 2, it returns result code 11 to the caller and closes.
 */
package com.melriren.mobile.edusch.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.melriren.EMeetingApplication;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.model.ContactsModel;
import com.melriren.util.CONSTANTS;

@SuppressLint("HandlerLeak")
public class LoadingActivity extends FragmentActivity {
	/**
	 * Created on the main thread, so messages sent to it are handled there; the handler leak lint
	 * warning is suppressed on the class.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// The first message with what 2 finishes the screen; every other value is ignored.
			case 2:
				setResult(11);
				finish();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_activity_loading);

		long userId = 0;
		if (EMeetingApplication.getUserInfo() != null) {
			userId = EMeetingApplication.getUserInfo().getUlUserID();
		} else {
			SharedPreferences data = getSharedPreferences("data", Context.MODE_PRIVATE);
			// Falls back to 0 when nothing is saved, and that 0 is still sent with both requests.
			userId = data.getLong("userId", 0);
		}

		ContactsModel.getUsersData(CONSTANTS.getAllContanctsUrl(), userId + "", CONSTANTS.TYPE_DOMAIN_FRIEND, mHandler);
		ContactsModel.getUsersData(CONSTANTS.getDomainContactsUrl(), userId + "", CONSTANTS.TYPE_DOMAIN, mHandler);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
}
