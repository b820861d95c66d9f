/*
 * Shows a full-screen splash, then immediately sends the user to the main screen if a login is
 * recorded, or to the login screen otherwise, and finishes itself.
 */
package com.melriren.mobile.edusch.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.login.LoginActivity;
import com.melriren.util.UIUtils;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 取消标题栏
		UIUtils.setNoTitle_FullScreen(SplashActivity.this, true, true);

		setContentView(R.layout.layout_splash);
		login();
	}

	
	@SuppressWarnings("unused")
	private void debug() {
		int SPLASH_DISPLAY_LENGHT = 3000;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				login();
			}
		}, SPLASH_DISPLAY_LENGHT);
	}

	/**
	 * 验证并跳转
	 */
	private void login() {
		if (UIUtils.isLogin(this)) {
			startActivity(new Intent(this, MainActivity.class));
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
		// Finishing removes the splash from the back stack, so pressing back on the next screen
		// does not return here.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
