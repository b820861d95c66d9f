/*
 * Shows the profile of a user passed in the launching Intent and offers either a friend request or
 * that friend's details. onCreate injects the views, fills the name and phone from the passed
 * UserBean, then searches the application's friend list by user id. A match shows email and
 * domain; no match shows the add button and hides the details panel. Clicks on the QR row open a
 * QR screen for the username, and the add button sends a friend request and closes the screen.
 */
package com.melriren.mobile.edusch.ui.personal.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.melriren.EMeetingApplication;
import com.melriren.bean.UserBean;
import com.melriren.bean.UserInfo;
import com.melriren.core.ClientSessMgr;
import com.melriren.db.SQLiteHelperOrm;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.mobile.edusch.ui.child.me.QRDisplayActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;
import com.melriren.util.log.BaseLog;

import java.util.List;

/**
 * 人员信息主界面
 */
public class PerSonInfoMatinActivity extends SwipeBackActivity implements View.OnClickListener {

	@InjectView(R.id.phone_num_tv) 
	TextView phone_num_tv;
	
	@InjectView(R.id.tv_email) 
	TextView tv_email;
	
	@InjectView(R.id.tv_company_name) 
	TextView tv_company_name;
	
	@InjectView(R.id.details) 
	LinearLayout details;
	
	@InjectView(R.id.addButton) 
	Button addButton;
	
	@InjectView(R.id.qrLayout) 
	RelativeLayout qrLayout;
	
	@InjectView(R.id.userNameText) 
	TextView userNameText;

	/**
	 * Set once in onCreate from the intent extra; onClick reads its username and user id later.
	 */
	private UserBean user = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_activity_per_son_info_matin);
		// Must follow setContentView, because the injector finds the fields in the inflated
		// layout.
		ButterKnife.inject(this);
		if (getActionBar() != null) {
			// 为ActionBar应用程图标装饰一个可以点击的“上一级”按钮
			getActionBar().setDisplayHomeAsUpEnabled(true);
			// ActionBar 上面不显示图标和logo，仅仅显示标题
			getActionBar().setDisplayShowHomeEnabled(false);
		}
		UIUtils.initSystemBarStyle(this);
		user = (UserBean) this.getIntent().getSerializableExtra(CONSTANTS.EXTRA_PERONS_INFO);
		// Falls back to the username when there is no nickname; the username also fills the phone
		// field just below.
		if(user.getNickname() != null){
			this.userNameText.setText(user.getNickname());
		}
		else{
			this.userNameText.setText(user.getUsername());
		}
		this.phone_num_tv.setText(user.getUsername());
		// 在好友列表中查找该用户
		UserBean friend = null;
		List<UserBean> frineds = EMeetingApplication.getFrineds();
		if(frineds != null){
			// Linear scan comparing user ids with equals; the first match wins, and a null friend
			// list leaves friend null.
			for(int i = 0 ; i < frineds.size(); i++){
				UserBean temp = frineds.get(i);
				if(temp.getUserid().equals(user.getUserid())){
					friend  = temp;
					break;
				}
			}
		}
		if(friend == null){
			this.addButton.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE, so the hidden details panel still takes up its space in
			// the layout.
			details.setVisibility(View.INVISIBLE);
			this.addButton.setOnClickListener(this);
		}else{
			this.addButton.setVisibility(View.INVISIBLE);
			this.tv_email.setText(friend.getEmail());
			this.tv_company_name.setText(friend.getDomain());
		}
		
		qrLayout.setOnClickListener(this);
	}

	/**
	 * Matches rows on both ulUserID and ulOwnerID, so only rows saved under the signed-in account
	 * are found. Any exception is logged and treated as no result, and the helper is always closed
	 * in finally. Returns the first row, or null when nothing matched.
	 */
	private UserInfo getUserByID(long userID) {
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		List<UserInfo> userInfoes = null;
		try {
			Dao<UserInfo, Long> userInfoDao = db.getDao(UserInfo.class);
			QueryBuilder<UserInfo, Long> queryBuilder = userInfoDao.queryBuilder();

			queryBuilder.where().eq("ulUserID", userID).and()
					.eq("ulOwnerID", EMeetingApplication.getUserInfo().getUlUserID());
			PreparedQuery<UserInfo> preparedQuery = queryBuilder.prepare();
			userInfoes = userInfoDao.query(preparedQuery);
		} catch (Exception e) {
			BaseLog.print(e.toString());
		} finally {
			if (db != null)
				db.close();
		}
		if (userInfoes == null || userInfoes.size() == 0)
			return null;
		return userInfoes.get(0);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qrLayout:
			Intent qrDisplayIntent = new Intent(PerSonInfoMatinActivity.this,
					QRDisplayActivity.class);
			// The username is passed under this key as the content the QR screen displays.
			qrDisplayIntent.putExtra("QRDispalyActivity.QRSITNG", user.getUsername());
			startActivity(qrDisplayIntent);
			break;
		case R.id.addButton:
			// The user id must parse as a long or this throws NumberFormatException; the second
			// argument is the id with a prefix, e.g. "addFriend42" for id 42. The screen closes
			// right after the request is sent, without waiting for a reply.
			ClientSessMgr.CSMAddFriend(Long.parseLong(user.getUserid()), "addFriend" + user.getUserid());
			finish();
			break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Handles the Up button that onCreate enables on the action bar.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
