/*
 * Shows the stored messages of one type, chosen by the "flag" intent extra, as a list. onCreate
 * builds the views and loads the data first, then wires the return button. loadMessages queries
 * MessageModel for beans whose "type" field equals the flag, reverses them and hands them to the
 * inner adapter. For each row the adapter parses the bean's "<key=value>" message text for the
 * meeting name, creator nickname and start time. It then builds a sentence chosen by the bean's
 * ucType and formats the bean's receive time.
 */
package com.melriren.mobile.edusch.ui.child.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class MeeingtNotifyActivity extends SwipeBackActivity implements View.OnClickListener {

	Button btn_return;
	ListView lv_message;
	MessageAdapter messageAdapter;
	/**
	 * Message type read from the intent, 0 when the extra is absent; it picks the title, the query
	 * value and the adapter's row layout branch.
	 */
	int flag;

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
		// Must run before the findViewById calls below, which would otherwise find no views.
		setContentView(R.layout.abc_activity_hey6);
		UIUtils.initSystemBarStyle(this);
		flag = getIntent().getIntExtra("flag",0);
		btn_return = (Button) findViewById(R.id.btn_return);
		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_activity_title.setText( flag !=0 ? "课堂通知":"课堂提醒");
		lv_message = (ListView) findViewById(R.id.lv_message);
		loadMessages();
	}

	private void loadMessages() {
		MessageModel mm = new MessageModel();
		Map<String, Object> fieldValues = new HashMap<String, Object>();
		// The stored type is matched as a string, so a flag of -1 queries type "-1".
		fieldValues.put("type", String.valueOf(flag));
		List<MessageBean> msg_mList = mm.queryForFieldValues(MessageBean.class, fieldValues );
		// Shows the rows in the reverse of the order the query returned them, so the last row
		// returned is at the top; the list must be mutable.
		Collections.reverse(msg_mList);

		messageAdapter = new MessageAdapter(this, msg_mList, flag);
		lv_message.setAdapter(messageAdapter);
	}

	/**
	 * Inner (non-static) class, so it can call the activity's getString for the detail text.
	 */
	public class MessageAdapter extends BaseAdapter {
		Activity activity;
		List<MessageBean> data;
		LayoutInflater mFlater;
		int flag;

		public MessageAdapter(Activity activity, List<MessageBean> data, int flag) {
			super();
			this.activity = activity;
			this.data = data;
			this.mFlater = activity.getLayoutInflater();
			this.flag = flag;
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
			// Row ids are plain positions, not database ids.
			return position;
		}

		class ViewHolder {

			TextView tv_message_time, tv_message_title, tv_message_date,
					tv_message_detail;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHoulder;
			// A null convertView means a new row; otherwise the recycled row's holder is reused
			// from its tag, skipping the view lookups.
			if (convertView == null) {
				viewHoulder = new ViewHolder();
				convertView = mFlater.inflate(
						R.layout.notify_msg_lv_item, null);

				viewHoulder.tv_message_time = (TextView) convertView
						.findViewById(R.id.tv_message_time);
				viewHoulder.tv_message_title = (TextView) convertView
						.findViewById(R.id.tv_message_title);
				viewHoulder.tv_message_date = (TextView) convertView
						.findViewById(R.id.tv_message_date);
				viewHoulder.tv_message_detail = (TextView) convertView
						.findViewById(R.id.tv_message_detail);

				convertView.setTag(viewHoulder);
			} else {
				viewHoulder = (ViewHolder) convertView.getTag();
			}

			MessageBean msgMap = data.get(position);

			// With a negative flag the date is the meeting start taken from the message text,
			// which must hold a numeric "meetingtime" in seconds, e.g. "meetingtime=60" gives
			// 60000 ms.
			if( flag < 0){
				String timeInMeeting = msgMap.getSzMsg();
				String startTime = getMeetingItemInfo(timeInMeeting, "meetingtime");
				long stTime = Long.valueOf(startTime)*1000;
				String formatStartTime = getDateFormatterStr(stTime);
				viewHoulder.tv_message_title.setText(getMeetingItemInfo(
						timeInMeeting, "meetingname"));
				viewHoulder.tv_message_date.setText(formatStartTime);
			}else{
				// Any zero or positive flag uses a fixed reminder title and the bean's own receive
				// time as the date.
				viewHoulder.tv_message_title.setText("提醒:距离开会时间只有二十分钟啦!!");
				// Multiplying by 1000L makes the product long, so 3,000,000 seconds gives
				// 3,000,000,000 ms instead of wrapping past the int limit.
				long stTime = msgMap.getUlTime()*1000L;
				String formatStartTime = getDateFormatterStr(stTime);
				viewHoulder.tv_message_date.setText(formatStartTime);
			}
			// Reads back the date text just set by whichever branch ran, so the detail sentence
			// repeats exactly what the date view shows.
			String formatStartTime = viewHoulder.tv_message_date.getText().toString();
			viewHoulder.tv_message_detail.setText( formatMeetingDatil(msgMap
					.getUcType(), getMeetingItemInfo(msgMap.getSzMsg(),
					"creatornickname"), getMeetingItemInfo(msgMap.getSzMsg(),
					"meetingname"), formatStartTime ) );

			long sendTime =((long) msgMap.getUlTime())*1000;
			// The send time shows only hours and minutes, while the date view above carries the
			// full date.
			String formatSendTime = getTimeFormatterStr(sendTime);
			viewHoulder.tv_message_time.setText(formatSendTime);
			return convertView;
			
		}

		// Parses "<key=value><key=value>" message text and returns the value for key
		private String getMeetingItemInfo(String str, String key) {

			Map<String, String> kvMap = new HashMap<String, String>();
			// Drops the first and last characters (the outer angle brackets), then splits on "><":
			// "<meetingname=A><meetingtime=60>" gives "meetingname=A" and "meetingtime=60".
			str = str.substring(1, str.length() - 1);
			String[] timeInMeeting = str.split("><");
			for (int i = 0; i < timeInMeeting.length; i++) {
				String [] sort = timeInMeeting[i].split("=");
				// A pair with no value ("key=") or with a second "=" maps to ""; a repeated key
				// keeps its last value.
				kvMap.put(sort[0], sort.length ==2 ? sort[1]:"");
			}
			String str_ret = "";
			try{
				 // HashMap.get returns null for a key that is not in the message, not "".
				 str_ret = kvMap.get(key);
			}catch(Exception e){
			}
			return str_ret;
		}

		private String getTimeFormatterStr(long date) {
			Date meetingTime = new Date(date);
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			String dateStr = formatter.format(meetingTime);
			return dateStr;
		}

		private String getDateFormatterStr(long date) {
			Date meetingTime = new Date(date);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			String dateStr = formatter.format(meetingTime);
			return dateStr;
		}

		private String formatMeetingDatil(int ucType, String createmeetingName,
				String meetingName, String formatStartTime) {
			String str = "";
			// Types 11 and 13 build the same invitation text; 12 and 16 use no start time, 15 no
			// start time either; any other type returns "".
			switch (ucType) {
			case 11:
				str = getString(R.string.tech_owner)+"通知您:课堂创建者"+createmeetingName+"邀请您在"
						+ formatStartTime + "参加" + meetingName + "课堂，按时参加";
				break;
			case 12:
				str = "由" + createmeetingName + "创建的" + meetingName
						+ "课堂，已解散课堂";
				break;
			case 13:
				str = getString(R.string.tech_owner)+"通知您:课堂创建者"+ createmeetingName+"邀请您在"
				+ formatStartTime + "参加" + meetingName + "课堂，按时参加";
				break;
			case 14:
				str = "蓝鲸教育提醒您:您于" + formatStartTime + "将要参加的"
						+ meetingName + "课堂即将开始，请您勿忘出席";
				break;
			case 15:
				str = "蓝鲸教育通知您:课堂创建者" + createmeetingName + "邀请您加入"
						+ meetingName + "课堂，请您注意查看课堂时间";
				break;
			case 16:
				str = "尊敬的用户由" + createmeetingName + "创建的" + meetingName
						+ "课堂，已将您从课堂中删除";
				break;
			}
			return str;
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
