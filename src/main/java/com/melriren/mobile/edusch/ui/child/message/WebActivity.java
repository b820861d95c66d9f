/*
 * Shows a server page in a WebView with JavaScript enabled. The page address is the configured
 * server URL followed by the "addr" intent extra. The title depends on the "flag" extra, and the
 * return button closes the screen.
 */
package com.melriren.mobile.edusch.ui.child.message;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;

public class WebActivity extends SwipeBackActivity implements View.OnClickListener {
	WebView wv_web_browser;
	Button btn_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set here, before initViewAndData, so its findViewById calls find the
		// views.
		setContentView(R.layout.abc_web_activity);
		
		initViewAndData();
		registerEvent();

	}
	
	private void registerEvent() {
		btn_return.setOnClickListener(this);
	}


	private void initViewAndData() {
		UIUtils.initSystemBarStyle(this);
		btn_return = (Button) findViewById(R.id.btn_return);
		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		int flag = getIntent().getIntExtra("flag", 0);
		// A flag of 0, or no extra at all, selects the first title.
		tv_activity_title.setText( flag ==0 ? "蓝鲸教育" : "公司通知");
		wv_web_browser = (WebView) findViewById(R.id.wv_web_browser);
		WebSettings webSettings = wv_web_browser.getSettings();
		webSettings.setJavaScriptEnabled(true);
		String addr = getIntent().getStringExtra("addr");
		// Plain concatenation with no separator, so a path "news/1" is appended directly to
		// whatever getServerUrl returns.
		addr = CONSTANTS.getServerUrl() + addr;
		wv_web_browser.loadUrl( addr );
	}

	@Override
	public void onClick(View v) {
		// Closes on any click; only the return button is registered to this listener.
		finish();
	}
}
