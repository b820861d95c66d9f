/*
 * Lists stored system messages, those with type 2, as rows that cannot be clicked. onCreate builds
 * the views and loads the data, then wires the return button. Each row shows the receive time as a
 * full date and a sentence chosen by the bean's ucType, some of which include the sender's
 * nickname.
 */
package com.melriren.mobile.edusch.ui.child.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melriren.bean.MessageBean;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.model.MessageModel;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统通知
 * 
 */
public class SystemMessageActivity extends SwipeBackActivity implements View.OnClickListener {

	Button btn_return;
	ListView lv_message;
	MessageAdapter messageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViewAndData();
		registerEvent();
	}

	private void registerEvent() {
		btn_return.setOnClickListener(this);
	}
	private void initViewAndData() {
		setContentView(R.layout.abc_activity_hey6);
		UIUtils.initSystemBarStyle(this);
		
		btn_return = (Button) findViewById(R.id.btn_return);
		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_activity_title.setText("系统消息");
		lv_message = (ListView) findViewById(R.id.lv_message);
		loadMessages();
	}

	private void loadMessages() {
		MessageModel mm = new MessageModel();
		Map<String, Object> fieldValues = new HashMap<String, Object>();
		// The type is fixed at 2 and matched as a string.
		fieldValues.put("type", String.valueOf( 2 ) );
		List<MessageBean> msg_mList = mm.queryForFieldValues(MessageBean.class, fieldValues );
		// Puts the last row returned by the query at the top of the list.
		Collections.reverse(msg_mList);
		
		messageAdapter = new MessageAdapter(this, msg_mList);
		lv_message.setAdapter(messageAdapter);
	}

	public class MessageAdapter extends BaseAdapter {
		Activity activity;
		List<MessageBean> data;
		LayoutInflater mFlater;

		public MessageAdapter(Activity activity, List<MessageBean> data) {
			super();
			this.activity = activity;
			this.data = data;
			this.mFlater = activity.getLayoutInflater(); 
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returning false for every position makes no row selectable or clickable.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		class ViewHoulder {

			TextView tv_message_date, tv_message_detail;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHoulder viewHoulder;
			if (convertView == null) {
				viewHoulder = new ViewHoulder();
				// The cast requires the item layout's root to be a LinearLayout; any other root
				// type throws ClassCastException.
				convertView = (LinearLayout) mFlater.inflate(
						R.layout.sys_msg_lv_item, null);
				viewHoulder.tv_message_date = (TextView) convertView
						.findViewById(R.id.tv_message_date);
				viewHoulder.tv_message_detail = (TextView) convertView
						.findViewById(R.id.tv_message_detail);

				convertView.setTag(viewHoulder);
			} else {
				viewHoulder = (ViewHoulder) convertView.getTag();
			}

			MessageBean msgMap = data.get(position);
			
			// The cast to long before multiplying keeps large second counts from overflowing int,
			// e.g. 3,000,000 s becomes 3,000,000,000 ms.
			long sendTime =((long) msgMap.getUlTime())*1000;
			String formatSendTime = getDateFormaterStr(sendTime);
			viewHoulder.tv_message_date.setText(formatSendTime);
			viewHoulder.tv_message_detail.setText( formatMeetingMsgDatil( msgMap.getUcType() , msgMap.getSzFromNickName() ) );
			return convertView;
		}

		private String formatMeetingMsgDatil(int ucType, String  fromNickName) {

			String str = "";
			// Types 2 and 3 put the sender's nickname into the text; 6 and 7 use fixed text
			// without it; every other type yields an empty detail.
			switch (ucType) {
			case 2:
				str = getResources().getString(R.string.tech_owner)+"提醒您:"+  fromNickName+ "接收添加你为好友";
				break;
			case 3:
				str = getResources().getString(R.string.tech_owner)+"提醒您:"+  fromNickName+ "拒绝添加你为好友";
				break;
			case 6:
				str = "【"+getResources().getString(R.string.tech_owner) +"】 尊敬的用户您的公司域名已经申请更改成功";
				break;
			case 7:
				str = "【"+getResources().getString(R.string.tech_owner) +"】 尊敬的用户您的公司域名申请更改失败，请您重新申请;";
				break;
			default :
				str ="";
				break;
			}
			return str;
		}

		private String getDateFormaterStr(long date) {
			Date meetingTime = new Date(date);
			// A new formatter per call, using the device's default time zone and locale.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			String dateStr = formatter.format(meetingTime);
			return dateStr;
		}

	}

	@Override
	public void onClick(View v) {
		// Only the return button is registered, and it closes the screen.
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		}
	}
}
