/*
 * Shows one contact's details, read from a UserInfo passed in the launching intent, and lets the
 * user act on that contact. onCreate sets the layout, binds the views, fills them in prepareDate
 * and then wires each clickable view to the shared onClick. onClick dispatches by view id to
 * in-app audio or video calls, phone calls, SMS, QR display, saving to the system contacts,
 * renaming and deleting. Renaming and deleting go through ClientSessMgr and set the static
 * isRefresh flags of the contact list fragments. Deleting also hands the user id back to the
 * caller as result code 10.
 */
package com.melriren.mobile.edusch.ui.personal.information;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.bean.UserInfo;
import com.melriren.core.ClientSessMgr;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.mobile.edusch.ui.child.me.QRDisplayActivity;
import com.melriren.mobile.edusch.ui.contacts.CompanyFragement;
import com.melriren.mobile.edusch.ui.contacts.FriendsFragement;
import com.melriren.mobile.edusch.ui.meeting.DialingActivity;
import com.melriren.ui.video_conference.MeetingActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;

public class ContactsPersonalInformationActivity extends SwipeBackActivity  implements
		View.OnClickListener {

	private static final String TAG = ContactsPersonalInformationActivity.class
			.getSimpleName();
	@InjectView(R.id.tv_activity_title)
	TextView tv_activity_title;
	@InjectView(R.id.img_avatar)
	ImageView img_avatar;
	@InjectView(R.id.deleteButton)
	Button deleteButton;
	@InjectView(R.id.qrLayout)
	RelativeLayout qrLayout;
	@InjectView(R.id.img_btn_system_message)
	ImageButton img_btn_system_message;
	@InjectView(R.id.emailTextP)
	TextView emailTextP;
	@InjectView(R.id.img_btn_system_call)
	ImageButton img_btn_system_call;
	@InjectView(R.id.tv_name)
	TextView tv_name;
	@InjectView(R.id.img_btn_voice_call)
	ImageButton img_btn_voice_call;
	@InjectView(R.id.userNameCText)
	TextView userNameCText;
	@InjectView(R.id.btn_return)
	Button btn_return;
	@InjectView(R.id.teleTextP)
	TextView teleTextP;
	@InjectView(R.id.tv_contact_name)
	TextView tv_contact_name;
	@InjectView(R.id.btn_extend_func)
	Button btn_extend_func;
	@InjectView(R.id.companyTextP)
	TextView companyTextP;
	@InjectView(R.id.img_btn_video_call)
	ImageButton img_btn_video_call;
	@InjectView(R.id.edit_name)
	ImageView edit_name;

	/**
	 * Set once in prepareDate from the intent extra. Every action handler reads it, and renaming
	 * updates its remark name in place.
	 */
	private UserInfo userInfo;

	/**
	 * Holds the launching intent so deleteContact can send it back as the result data with the
	 * deleted user's id added.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_activity_contacts_personal_infomation);
		// Injection must come after setContentView because the finder searches the content view.
		// Before this call every view field is null.
		ButterKnife.inject(this);
		UIUtils.initSystemBarStyle(this);

		// prepareDate must run first: it loads userInfo, and the click handlers registered next
		// read it.
		prepareDate();
		registEvent();

	}

	/**
	 * 填充数据
	 */
	private void prepareDate() {
		// The delete button appears only when the caller passed a "flag" extra. INVISIBLE keeps
		// its space in the layout, so the other views do not shift.
		if (getIntent().getStringExtra("flag") == null) {
			deleteButton.setVisibility(View.INVISIBLE);
		}
		btn_extend_func.setVisibility(View.VISIBLE);
		btn_extend_func.setText("保存到手机");

		tv_activity_title.setText(getResources().getString(
				R.string.title_activity_contacts_personal_infomation));
		// The launching intent must carry a UserInfo under this key. The next lines use it without
		// a null check.
		userInfo = (UserInfo) getIntent().getSerializableExtra(
				"USERINFO_MODULE");
		Log.d(TAG, userInfo.toString());
		intent = getIntent();
		// The two name labels use opposite priorities. userNameCText shows the remark name and
		// falls back to the nickname. tv_contact_name shows the nickname and falls back to the
		// remark name. With remark "A" and nickname "B", the first shows "A" and the second shows
		// "B".
		if (!TextUtils.isEmpty(userInfo.getRemarkName())) {
			userNameCText.setText(userInfo.getRemarkName());
		} else {
			userNameCText.setText(userInfo.getStrNickName());
		}
		emailTextP.setText(userInfo.getStrEmail());
		// The user name is used as the phone number. It fills the phone label here and later forms
		// the tel:, smsto: and QR strings.
		teleTextP.setText(userInfo.getStrUserName());
		if (!TextUtils.isEmpty(userInfo.getStrNickName())) {
			tv_contact_name.setText(userInfo.getStrNickName());
		} else {
			tv_contact_name.setText(userInfo.getRemarkName());
		}
		tv_name.setText(userInfo.getStrUserName());
		companyTextP.setText(userInfo.getSzDomain());
	}

	/**
	 * 注册事件
	 */
	private void registEvent() {
		img_btn_voice_call.setOnClickListener(this);
		img_btn_video_call.setOnClickListener(this);
		img_btn_system_call.setOnClickListener(this);
		img_btn_system_message.setOnClickListener(this);
		companyTextP.setOnClickListener(this);
		// Only the views listed here trigger onClick. Any other id that reaches it falls through
		// to the default case and is ignored.
		edit_name.setOnClickListener(this);
		qrLayout.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		btn_return.setOnClickListener(this);
		btn_extend_func.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deleteButton:
			deleteContact();
			break;
		case R.id.edit_name:
			updateRemarkname();
			break;
		case R.id.img_btn_voice_call:
			callByKemi(CONSTANTS.MEETING_TYPE_AUDIO);
			break;
		case R.id.img_btn_video_call:
			callByKemi(CONSTANTS.MEETING_TYPE_VIDEO);
			break;
		case R.id.qrLayout:
			displayQrCode();
			break;
		case R.id.img_btn_system_call:
			callBySystemPhone();
			break;
		case R.id.img_btn_system_message:
			sendSMS();
			break;
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_extend_func:
			savePhoneContact();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存手机联系人
	 */
	private void savePhoneContact() {
		// Opens the system contact editor prefilled rather than writing contacts directly. The
		// user confirms the save in that app.
		Intent intent = new Intent(Intent.ACTION_INSERT); // 插入raw_contact
		intent.setType("vnd.android.cursor.dir/person");
		intent.setType("vnd.android.cursor.dir/contact");
		intent.setType("vnd.android.cursor.dir/raw_contact");
		// The name and number are read back from the displayed labels, so the saved name follows
		// the nickname-first choice made in prepareDate.
		intent.putExtra(ContactsContract.Intents.Insert.NAME, tv_contact_name
				.getText().toString());
		// BUSINESS：商务、WORK：单位、HOME：住宅、CUSTOM：自定义
		intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
				ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, tv_name.getText().toString());
		startActivity(intent);
	}

	/**
	 * 发起语音或视频通话
	 */
	private void callByKemi(short callType) {
			// Video opens MeetingActivity and marks the current user as room owner. Audio opens
			// DialingActivity and leaves the owner flag untouched.
			Intent vIntent;
			if (callType == CONSTANTS.MEETING_TYPE_VIDEO) {
				vIntent = new Intent(this, MeetingActivity.class);
				EMeetingApplication.setIsRoomOwner(true);
			} else {
				vIntent = new Intent(this, DialingActivity.class);
			}
			// The call type is stored both globally and as an intent extra, so the started
			// activity can read it either way.
			EMeetingApplication.setMeetingType(callType);
			vIntent.putExtra(CONSTANTS.IS_DIAL, true);
			vIntent.putExtra(CONSTANTS.EXTRA_MEETING_TYPE, callType);
			// The callee is copied into a member item and queued in the application's shared
			// member list before the call screen starts.
			MeetingMemberBaseItem bean = new MeetingMemberBaseItem();
			bean.setStrNickName(userInfo.getStrNickName());
			bean.setUlUserID(userInfo.getUlUserID());
			bean.setStrUserName(userInfo.getStrUserName());
			bean.setUcStatus(userInfo.getUcStatus());
			bean.setRemarkName(userInfo.getRemarkName());
			EMeetingApplication.addToMemberBaseItems(bean);
			startActivity(vIntent);
	}

	/**
	 * 系统电话呼出
	 */
	private void callBySystemPhone() {
		// ACTION_CALL places the call directly, without a confirmation step, and the platform only
		// allows it when the app holds the call-phone permission.
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + userInfo.getStrUserName()));
		startActivity(intent);
	}

	/**
	 * 发送SMS
	 */
	private void sendSMS() {
		// The smsto: URI opens a messaging app with the recipient filled in and no message body.
		Uri smsToUri = Uri.parse("smsto:" + userInfo.getStrUserName());
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		startActivity(intent);
	}

	/**
	 * 展示二维码
	 */
	private void displayQrCode() {
		Intent intent = new Intent(getApplication(), QRDisplayActivity.class);
		// The QR screen receives the contact's user name as the string to encode.
		intent.putExtra("QRDispalyActivity.QRSITNG", userInfo.getStrUserName());
		startActivity(intent);
	}

	/**
	 * 删除联系人
	 */
	private void deleteContact() {
		intent.putExtra("id", userInfo.getUlUserID());
		// The result must be set before finish(), which delete() calls, for the caller to receive
		// code 10 and the "id" extra.
		setResult(10, intent);
		delete();
	}

	/**
	 * 删除联系人
	 */
	private void delete() {
		ClientSessMgr.CSMDeleteFriend(userInfo.getUlUserID());
		// The static flag asks the friends list to reload the next time it checks, since this
		// contact was removed on the server.
		FriendsFragement.isRefresh = true;
		finish();
	}

	/**
	 * 更改备注名
	 */
	private void updateRemarkname() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog's content view is inflated with no parent. Its label shows the rename prompt,
		// and etxtv holds the new name.
		final View view = View.inflate(this, R.layout.view_dialog, null);
		TextView tv_text = (TextView) view.findViewById(R.id.tvd);
		tv_text.setText(R.string.modify_name);
		final EditText etxtv = (EditText) view.findViewById(R.id.etxtv);
		builder.setView(view);
		builder.setPositiveButton(R.string.abc_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = etxtv.getText().toString();
				// Empty input is ignored, so OK with a blank field leaves the remark name
				// unchanged.
				if (!TextUtils.isEmpty(name)) {
					// Updates the label and the in-memory userInfo, sends the name to the server,
					// and flags both contact lists to reload.
					userNameCText.setText(name);
					userInfo.setRemarkName(name);
					// 同步备注名
					ClientSessMgr.CSMSetRemarkName(userInfo.getUlUserID(), name);
					FriendsFragement.isRefresh = true;
					CompanyFragement.isRefresh = true;
				}

			}
		});
		// A null listener means Cancel only closes the dialog.
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

}
