/*
 * Lets the user pick a classroom domain from a list fetched over HTTP, and sends a join request
 * when a new one is chosen. onCreate sets up the views, then getDomainByHttpRequit shows a
 * progress dialog and posts the request. Its callback fills defaultDomain on success, and in
 * either case messages MyHandler, which dismisses the dialog and builds the spinner through
 * initSpinner. defaultDomain starts as a one-entry array holding the user's current domain, so the
 * spinner still has a value if the request fails. The isShowDialog flag swallows the first
 * onItemSelected that follows the initial selection, so only a later pick reaches applyJoinDomain.
 */
package com.melriren.mobile.edusch.ui.child.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melriren.EMeetingApplication;
import com.melriren.bean.DomainBean;
import com.melriren.bean.DomainsBean;
import com.melriren.bean.UserInfo;
import com.melriren.core.ClientSessMgr;
import com.melriren.db.ContactsDBHelper;
import com.melriren.db.RecentDBHelper;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.interfaces.IUserInfoAlter;
import com.melriren.mobile.edusch.model.UserAlterInfoModel;
import com.melriren.mobile.edusch.ui.CustomProgress;
import com.melriren.mobile.edusch.ui.LoadingActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChangeCompanyActivity extends FragmentActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, IUserInfoAlter.CallBack {
	/**
	 * Shared UserInfo from EMeetingApplication. initViewAndData overwrites its domain with the
	 * value saved under "szDomain" in the "data" preferences, keeping the current one when nothing
	 * is saved.
	 */
	private UserInfo userInfo = EMeetingApplication.getUserInfo();
	Button btn_return;
	TextView tv_activity_title;
	Spinner spinner_domain;
	/**
	 * Read once, when the activity is constructed. Replaced only by a non-empty list from a
	 * successful request.
	 */
	private String[] defaultDomain = { EMeetingApplication.getUserInfo()
			.getSzDomain() };
	/**
	 * Index of the user's domain in defaultDomain. It is left at 0 when there is a single entry or
	 * no match, and the cancel button of showDialogWhenModifyDomain restores the spinner to it.
	 */
	private int currSelectedPositon = 0;
	private ArrayAdapter<String> adapter;
	private UserAlterInfoModel model;
	private CustomProgress customProgressDialog;
	/**
	 * Stays false until the first onItemSelected call has passed.
	 */
	private Boolean isShowDialog = false;
	private MyHandler mHandler;

	/**
	 * Holds the activity only weakly, so a pending message does not keep a finished activity
	 * alive, and a message arriving after collection is dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<ChangeCompanyActivity> mActivity;

		MyHandler(ChangeCompanyActivity activity) {
			mActivity = new WeakReference<ChangeCompanyActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChangeCompanyActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			// The success message (1) and the failure message (0) are handled the same way. The
			// difference is only in what defaultDomain holds: the fetched list, or the single
			// current domain.
			switch (msg.what) {
			case 1:
				theActivity.customProgressDialog.dismiss();
				theActivity.initSpinner();
				break;
			case 0:
				theActivity.customProgressDialog.dismiss();
				theActivity.initSpinner();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_activity_change_company);
		initViewAndData();
		registerEvent();
		// Must come after initViewAndData, because the request callbacks send their result through
		// mHandler, which is created there.
		getDomainByHttpRequit();

	}

	public void getDomainByHttpRequit() {
		// Dismissed only by MyHandler, on either outcome.
		customProgressDialog = CustomProgress.show(this, "正在加载", true, null);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, CONSTANTS.getDomainNames(), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				// Leaves defaultDomain unchanged, so the spinner shows only the current domain.
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson = new Gson();
				// A reply without the list, or one that is no JSON, is taken as a failed request:
				// the dialog closes and the spinner keeps the current domain.
				DomainsBean bean = null;
				try {
					bean = gson.fromJson(responseInfo.result, DomainsBean.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
				if (bean == null || bean.getList() == null) {
					onFailure(null, responseInfo.result);
					return;
				}
				List<DomainBean> domains = bean.getList();
				// Keeps the server's order. For example, three DomainBean entries give a
				// three-element array in the same order.
				String[] temp = new String[domains.size()];
				for (int i = 0; i < domains.size(); i++) {
					temp[i] = domains.get(i).getDomain();
				}
				// An empty list gives a zero-length array, which is rejected here, so the fallback
				// single domain stays.
				if (temp != null && temp.length > 0) {
					defaultDomain = temp;
				}
				// The spinner is built in the handler rather than in this callback.
				mHandler.sendEmptyMessage(1);
			}
		});
	}

	private void registerEvent() {
		btn_return.setOnClickListener(this);
	}

	private void initViewAndData() {
		UIUtils.initSystemBarStyle(this);
		btn_return = (Button) findViewById(R.id.btn_return);
		tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_activity_title.setText("课堂域更改");
		spinner_domain = (Spinner) findViewById(R.id.spinner_domain);
		SharedPreferences sharedPreferences = getApplication()
				.getSharedPreferences("data", Context.MODE_PRIVATE);
		// Done before the spinner is built, so initSpinner matches against the saved domain.
		userInfo.setSzDomain(sharedPreferences.getString("szDomain",
				userInfo.getSzDomain()));

		// Must exist before the HTTP callbacks can fire.
		mHandler = new MyHandler(this);

		model = new UserAlterInfoModel(this, EMeetingApplication.getUserInfo());
	}

	private void initSpinner() {
		// With one entry, the loop is skipped because position 0 is the only choice. For example,
		// with {"a","b","c"} and user domain "b", currSelectedPositon becomes 1. With no match, it
		// keeps its previous value.
		if (defaultDomain.length != 1) {
			for (int i = 0; i < defaultDomain.length; i++) {
				if (userInfo.getSzDomain().equals(defaultDomain[i])) {
					currSelectedPositon = i;
					break;
				}
			}
		}

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defaultDomain);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_domain.setAdapter(adapter);
		spinner_domain.setOnItemSelectedListener(this);
		// This selection can fire onItemSelected. That first call only sets isShowDialog and sends
		// no request.
		spinner_domain.setSelection(currSelectedPositon);
		spinner_domain.setVisibility(View.VISIBLE);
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

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.spinner_domain:
			// A later pick sends the selected domain string straight to applyJoinDomain, with no
			// confirmation step.
			if (isShowDialog) {
				applyJoinDomain(defaultDomain[position]);
			}
			isShowDialog = true;
			break;

		default:
			break;
		}
	}

	/**
	 * On cancel, the spinner goes back to currSelectedPositon and isShowDialog is cleared, so the
	 * selection event that restoring may fire is not taken as a new choice. On confirm, the shared
	 * UserInfo gets the new domain, active flag 1 and platform 2, and is sent with
	 * CSMModifyUserInfo.
	 */
	private void showDialogWhenModifyDomain(final String domain) {
		String strMessage = "修改公司后，通话记录以及联系人会重置，你确定修改公司吗";
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.abc_hint))
				.setMessage(strMessage)
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								spinner_domain
										.setSelection(currSelectedPositon);
								isShowDialog = false;
							}
						})
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								UserInfo userInfo = EMeetingApplication
										.getUserInfo();
								userInfo.setSzDomain(domain);
								userInfo.setUcIsActive((byte) 1);
								userInfo.setUlPlatform(2L);
								ClientSessMgr.CSMModifyUserInfo(userInfo);
								Toast.makeText(getApplicationContext(),
										"后台正在审批,请稍后!", Toast.LENGTH_SHORT)
										.show();
							}
						}).setCancelable(false).show();
	}

	private void applyJoinDomain(final String domain) {
		// Changes nothing locally: neither userInfo nor the spinner's current domain is updated
		// here; only the request and a toast.
		ClientSessMgr.CSMApplyJoinDomain(domain);
		Toast.makeText(getApplicationContext(), "后台正在审批,请稍后!", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void alterResult(IUserInfoAlter.CallBackCode code, IUserInfoAlter.Who who, String now) {
		// On success, only a toast is shown. On failure, customProgressDialog is also dismissed.
		if (code == IUserInfoAlter.CallBackCode.Success) {
			Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(getApplicationContext(), "修改失败,稍后再试",
					Toast.LENGTH_SHORT).show();
			this.customProgressDialog.dismiss();
		}

	}

	/**
	 * @category 课堂域修改,通话记录以及联系人会重置
	 */
	public void deleteCallHistoryContactsAndRefreshContactsByNewDomain() {
		// Empties the recent and contacts tables before LoadingActivity starts, so it begins
		// without records from the old domain. customProgressDialog must already be set when this
		// runs.
		RecentDBHelper recentHelper = new RecentDBHelper();
		ContactsDBHelper contactsHelper = new ContactsDBHelper();
		recentHelper.removeAll();
		contactsHelper.removeAll();
		this.customProgressDialog.dismiss();
		startActivity(new Intent(this, LoadingActivity.class));
	}
}
