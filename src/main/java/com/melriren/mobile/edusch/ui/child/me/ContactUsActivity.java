/*
 * Contact screen with three tappable items, all handled by one onClick that dispatches on view id.
 * The call row starts a phone call, the QR row opens an ImageDialog, and the return button closes
 * the activity.
 */
package com.melriren.mobile.edusch.ui.child.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.ImageDialog;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.util.UIUtils;

public class ContactUsActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private RelativeLayout rl_call_company;
	private LinearLayout ll_we_chat_qr;
	private Button btn_return;
	private TextView tv_activity_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_activity_contact_us);
		UIUtils.initSystemBarStyle(this);
		rl_call_company = (RelativeLayout) findViewById(R.id.rl_call_company);
		ll_we_chat_qr = (LinearLayout) findViewById(R.id.ll_we_chat_qr);
		btn_return = (Button) findViewById(R.id.btn_return);
		tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_activity_title.setText("联系我们");
		rl_call_company.setOnClickListener(this);
		ll_we_chat_qr.setOnClickListener(this);
		btn_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_call_company:
			// ACTION_CALL places the call directly instead of opening the dialer, and the platform
			// requires the CALL_PHONE permission for it.
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:4001234567"));
			startActivity(intent);
			break;
		case R.id.ll_we_chat_qr:
			// A new dialog is created on each tap.
			ImageDialog imageDialog = new ImageDialog(this);
			imageDialog.show();
			break;
		case R.id.btn_return:
			finish();
			break;
		default:
			break;
		}

	}
}
