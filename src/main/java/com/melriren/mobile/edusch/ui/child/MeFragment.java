/*
 * Shows the signed-in user's profile entry screen: a name, a phone line, an avatar and rows that
 * open the profile, settings, company switching, friend search, feedback, contact and about
 * screens. onCreateView inflates and binds the views. onActivityCreated attaches one shared click
 * handler and fills the text fields. onResume reloads the avatar from local storage each time the
 * fragment returns. onDestroyView unbinds the fields, so they are only valid between onCreateView
 * and onDestroyView.
 */
package com.melriren.mobile.edusch.ui.child;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.melriren.EMeetingApplication;
import com.melriren.bean.UserInfo;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.child.me.AboutActivity;
import com.melriren.mobile.edusch.ui.child.me.ChangeCompanyActivity;
import com.melriren.mobile.edusch.ui.child.me.ContactUsActivity;
import com.melriren.mobile.edusch.ui.child.me.KemiSetupActivity;
import com.melriren.mobile.edusch.ui.child.me.QuestionFeedbackActivity;
import com.melriren.mobile.edusch.ui.child.me.SearchFriendActivity;
import com.melriren.mobile.edusch.ui.child.me.UserInformationActivity;
import com.melriren.util.CONSTANTS;

public class MeFragment extends Fragment{
	private static final String TAG = MeFragment.class.getSimpleName();

	@InjectView(R.id.meLayout)
	LinearLayout meLayout;
	
	@InjectView(R.id.add_friend_layout)
	LinearLayout add_friend_layout;//添加同学或者和群聊
	
	@InjectView(R.id.iv_my_head_photo)
	ImageView iv_my_head_photo;//个人信息头像
	
	@InjectView(R.id.ll_question_feedback)
	LinearLayout ll_question_feedback;//问题反馈
	
	@InjectView(R.id.aboutLayout)
	LinearLayout aboutLayout;
	
	@InjectView(R.id.change_company_layout)
	LinearLayout change_company_layout;
	
	@InjectView(R.id.setup_layout)
	LinearLayout setup_layout;

	@InjectView(R.id.userNameText)
	TextView userNameText;
	
	@InjectView(R.id.ll_contact_us)
	LinearLayout ll_contact_us;
	
	@InjectView(R.id.tv_user_tel)
	TextView tv_user_tel;
	
	/**
	 * Survives view recreation: once inflated, it is reused instead of being inflated again.
	 */
	private View rootView;
	private MeEvent event;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated only on the first call. Later calls return the same view and bind
		// the fields again, because onDestroyView nulled them.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.abc_fragment_me, container, false);
		}
		
		ButterKnife.inject(this, rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A single MeEvent instance serves every row and tells the rows apart by view id in
		// onClick.
		event = new MeEvent();
		meLayout.setOnClickListener(event);//个人信息头像
		aboutLayout.setOnClickListener(event);//关于口米
		ll_contact_us.setOnClickListener(event);//联系我们
		ll_question_feedback.setOnClickListener(event);//问题反馈
		setup_layout.setOnClickListener(event);//口米设置
		change_company_layout.setOnClickListener(event);//切换企业
		add_friend_layout.setOnClickListener(event);//添加朋友或者小群
		UserInfo userInfo = EMeetingApplication.getUserInfo();
		// With no UserInfo held, the name comes from the private "data" preferences under
		// strUserName, or 我 if that key was never written. The phone line is then left as it is in
		// the layout.
		if(userInfo!=null) {
			userNameText.setText(userInfo.getStrNickName());
		}else {
			SharedPreferences loginSp = getActivity().getSharedPreferences("data",Context.MODE_PRIVATE);
			String username = loginSp.getString("strUserName","我");
			userNameText.setText(username);
		}
		if(userInfo!=null) {
			tv_user_tel.setText(userInfo.getStrUserName());
		}
		
	}
	
	/**
	 * 设置头像图片
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The file is named after the user id, e.g. id 42 gives PICTURE_PATH + "42.jpeg".
		// decodeFile yields null when the file is missing or unreadable, and the current image is
		// kept. Decoding on every resume picks up a photo that was replaced while another screen
		// was open.
		Bitmap bmp = BitmapFactory.decodeFile(CONSTANTS.PICTURE_PATH + EMeetingApplication.getUlUserID() + ".jpeg");
		if(bmp!=null) {
			iv_my_head_photo.setImageBitmap(bmp);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulls the injected fields. rootView itself is kept so the next onCreateView can reuse
		// it.
		ButterKnife.reset(this);
	}
	
	private class MeEvent implements AdapterView.OnItemClickListener,View.OnClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
		}

		@Override
		public void onClick(View v) {
			Intent intent=null;
			// Ids not listed here do nothing. Each case starts its screen through getActivity(),
			// so the fragment must still be attached when a click arrives.
			switch (v.getId()) {
			case R.id.meLayout:
				intent=new Intent(getActivity(), UserInformationActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.setup_layout://设置
				intent=new Intent(getActivity(), KemiSetupActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.change_company_layout://切换企业
				intent=new Intent(getActivity(), ChangeCompanyActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.add_friend_layout://添加朋友或者小群
				intent=new Intent(getActivity(), SearchFriendActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.ll_question_feedback://问题反馈
				intent=new Intent(getActivity(), QuestionFeedbackActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.ll_contact_us://联系我们
				intent=new Intent(getActivity(), ContactUsActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.aboutLayout://关于
				intent=new Intent(getActivity(), AboutActivity.class);
				getActivity().startActivity(intent);
				break;
			}
			
		}
		
	}

}
