/*
 * Shows the user's profile from the application's UserInfo and lets the user change the email and
 * password in dialogs. These edits change only the in-memory UserInfo until the save button sends
 * the whole object with ClientSessMgr.CSMModifyUserInfo. saveUserinfo shows a progress dialog and
 * builds a UserAlterInfoModel with this activity as the callback. alterResult then dismisses the
 * dialog and, on success, sets result 1 and finishes. onResume reloads the avatar from a file
 * named by user id, so a photo set from ImageLoaderActivity appears on return.
 */
package com.melriren.mobile.edusch.ui.child.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melriren.EMeetingApplication;
import com.melriren.bean.UserInfo;
import com.melriren.core.ClientSessMgr;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.interfaces.IUserInfoAlter;
import com.melriren.mobile.edusch.model.UserAlterInfoModel;
import com.melriren.mobile.edusch.picture.imageloader.ImageLoaderActivity;
import com.melriren.mobile.edusch.ui.CustomProgress;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;

public class ModifyUserInfomationActivity extends FragmentActivity implements
		View.OnClickListener, IUserInfoAlter.CallBack {
	private Button btn_return;
	private Button btn_extend_func;
	private TextView tv_activity_title;
	private TextView tv_name;
	private TextView tv_tel;
	private TextView tv_email;
	private TextView tv_domain;
	private TextView tv_depart;
	private LinearLayout ll_my_head_photo;
	private ImageView iv_my_head_photo;
	private LinearLayout ll_email;
	private LinearLayout ll_password;

	private UserAlterInfoModel model;

	private UserInfo userInfo;
	private CustomProgress customProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_activity_modify_user_information);
		initViewAndData();
		registerEvent();
	}

	private void initViewAndData() {
		userInfo = EMeetingApplication.getUserInfo();
		UIUtils.initSystemBarStyle(this);
		btn_return = (Button) findViewById(R.id.btn_return);
		btn_extend_func = (Button) findViewById(R.id.btn_extend_func);
		// The title-bar button is made visible and reused as the save button.
		btn_extend_func.setVisibility(View.VISIBLE);
		btn_extend_func.setText("保存");
		tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_activity_title.setText("信息修改");
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_domain = (TextView) findViewById(R.id.tv_domain);
		tv_depart = (TextView) findViewById(R.id.tv_depart);
		ll_my_head_photo = (LinearLayout) findViewById(R.id.ll_my_head_photo);
		iv_my_head_photo = (ImageView) findViewById(R.id.iv_my_head_photo);
		ll_email = (LinearLayout) findViewById(R.id.ll_email);
		ll_password = (LinearLayout) findViewById(R.id.ll_password);
		
		tv_name.setText(userInfo.getStrNickName());
		tv_tel.setText(userInfo.getStrUserName());
		tv_email.setText(userInfo.getStrEmail());
		tv_domain.setText(userInfo.getSzDomain());
		tv_depart.setText(userInfo.getStrPostalcode());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The path is PICTURE_PATH plus the user id plus ".jpeg", for example PICTURE_PATH +
		// "42.jpeg" for id 42. When the file is missing or cannot be decoded, decodeFile returns
		// null and the current image stays.
		Bitmap decodeFile = BitmapFactory.decodeFile(CONSTANTS.PICTURE_PATH
				+ userInfo.getUlUserID() + ".jpeg");
		if (decodeFile != null) {
			iv_my_head_photo.setImageBitmap(decodeFile);
		}
	}

	private void registerEvent() {
		btn_return.setOnClickListener(this);
		btn_extend_func.setOnClickListener(this);
		ll_my_head_photo.setOnClickListener(this);
		ll_email.setOnClickListener(this);
		ll_password.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_my_head_photo:
			// No result is awaited; the new photo is picked up by onResume when this activity
			// comes back.
			Intent intent = new Intent(this, ImageLoaderActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_email:
			showResetEmail();
			break;
		case R.id.ll_password:
			showResetPasswordDialog();
			break;
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_extend_func:
			saveUserinfo();
			break;

		default:
			break;
		}

	}

	private void saveUserinfo() {
		customProgressDialog = CustomProgress.show(this, "正在提交", true, null);
		// Built before the request is sent, passing this activity as the callback that alterResult
		// belongs to.
		model = new UserAlterInfoModel(this, userInfo);
		customProgressDialog.show();
		// Sends every field of userInfo, including any email or password already changed in the
		// dialogs.
		ClientSessMgr.CSMModifyUserInfo(userInfo);
	}

	private void showResetEmail() {
		final EditText etEmail = new EditText(this);
		new AlertDialog.Builder(this)
				.setTitle("修改邮箱")
				.setView(etEmail)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String email = etEmail.getText().toString();
						resetEmail(email);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void resetEmail(String email) {
		// Only an empty string is rejected. Any other text, including spaces, is accepted without
		// a format check.
		if (email.equals("")) {
			Toast.makeText(this, "邮件地址为空", Toast.LENGTH_SHORT).show();
		} else {
			tv_email.setText(email);
			// Kept only in memory until the save button is pressed.
			userInfo.setStrEmail(email);
		}
	}

	private void showResetPasswordDialog() {
		View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.reset_password_dialog, null);
		final EditText et_original_password = (EditText) textEntryView
				.findViewById(R.id.et_original_password);
		final EditText et_new_password_one = (EditText) textEntryView
				.findViewById(R.id.et_new_password_one);
		final EditText et_new_password_two = (EditText) textEntryView
				.findViewById(R.id.et_new_password_two);
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle("修改密码")
				.setView(textEntryView)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String orgPwd = et_original_password.getText()
								.toString();
						String newPwdOne = et_new_password_one.getText()
								.toString();
						String newPwdTwo = et_new_password_two.getText()
								.toString();
						resetPassword(orgPwd, newPwdOne, newPwdTwo);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		dlg.show();
	}

	private void resetPassword(String orgPwd, String newPwdOne, String newPwdTwo) {
		// Checks run in order: the original password must match the stored one, both new fields
		// must be non-empty, they must match each other, and the length must be 6 to 15 inclusive.
		// For example, "abc12" typed twice is 5 characters, so it brings up the prompt dialog and
		// the password stays unchanged. "abc123" is accepted.
		if (!userInfo.getStrPassword().equals(orgPwd)) {
			Toast.makeText(this, "原始密码错误", Toast.LENGTH_SHORT).show();
		} else if (newPwdOne.equals("") || newPwdTwo.equals("")) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!newPwdOne.equals(newPwdTwo)) {
			Toast.makeText(this, "新密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			if (newPwdOne.length() >= 6 && newPwdOne.length() <= 15) {
				// Like the email, this takes effect only when saveUserinfo sends userInfo.
				userInfo.setStrPassword(newPwdOne);
			}else{
				UIUtils.promptDialog(this, "确认", "请输入6-15位密码");
			}
		}
	}

	@Override
	public void alterResult(IUserInfoAlter.CallBackCode code, IUserInfoAlter.Who who, String now) {
		if (code == IUserInfoAlter.CallBackCode.Success) {
			Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT)
					.show();
			// Result code 1 tells the starting activity that the profile was saved.
			setResult(1);
			finish();
			customProgressDialog.dismiss();
		} else {
			Toast.makeText(getApplicationContext(), "修改失败,稍后再试",
					Toast.LENGTH_SHORT).show();
			customProgressDialog.dismiss();
		}

	}

	/**
	 * Converts dp to pixels, rounding to nearest by adding 0.5 before the int cast truncates. For
	 * example, 3.3 dp at density 1.5 gives 4.95 + 0.5 = 5.45, which becomes 5 px.
	 */
	private int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
