/*
 * Lists friend-verification messages, those stored with type 1, and lets the user accept or reject
 * each pending one. Each row takes the nickname and domain from the bean's "<key=value>" message
 * text and shows the receive time. It then shows either the accept and reject buttons or a state
 * label, depending on the bean's flag. A click on either button sets the flag to 2 or 3 and saves
 * the bean through MessageModel. Only if that save reports a changed row does it send the matching
 * answer for the sender's uid through ClientSessMgr and show the new label.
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
import com.melriren.core.ClientSessMgr;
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
 * 验证消息
 * 
 */
public class ValidateMessageActivity extends SwipeBackActivity implements
		View.OnClickListener {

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
		tv_activity_title.setText("好友验证");
		lv_message = (ListView) findViewById(R.id.lv_message);
		loadMessages();
	}

	private void loadMessages() {
		MessageModel mm = new MessageModel();
		Map<String, Object> fieldValues = new HashMap<String, Object>();
		// The type is fixed at 1 and matched as a string.
		fieldValues.put("type", String.valueOf( 1 ) );
		List<MessageBean> msg_mList = mm.queryForFieldValues(MessageBean.class, fieldValues );
		// Puts the last row returned by the query at the top of the list.
		Collections.reverse(msg_mList);

		messageAdapter = new MessageAdapter(this, msg_mList);
		lv_message.setAdapter(messageAdapter);
	}

	/**
	 * As a static class it has no link to the activity and relies on the activity passed in; it
	 * also serves as the click listener for every row's buttons.
	 */
	public static class MessageAdapter extends BaseAdapter implements View.OnClickListener {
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
		 * Rows themselves are not clickable; the accept and reject buttons inside them still
		 * receive clicks.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		public static class ViewHolder {
			TextView tv_name, tv_company, tv_time, tv_state;
			LinearLayout ll_action_friend;
			Button btn_accept, btn_reject;
			/**
			 * Position of the row this holder is currently bound to, refreshed for pending rows
			 * whenever a recycled view is rebound, so clicks reach the right bean.
			 */
			int positon;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHoulder;
			if (convertView == null) {
				viewHoulder = new ViewHolder();
				convertView = (LinearLayout) mFlater.inflate(
						R.layout.validate_msg_lv_item, null);
	
				viewHoulder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHoulder.tv_company = (TextView) convertView
						.findViewById(R.id.tv_company);
				viewHoulder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHoulder.ll_action_friend = (LinearLayout) convertView
						.findViewById(R.id.ll_action_friend);
				viewHoulder.btn_accept = (Button) convertView
						.findViewById(R.id.btn_accept);
				viewHoulder.btn_reject = (Button) convertView
						.findViewById(R.id.btn_reject);
				viewHoulder.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				convertView.setTag(viewHoulder);
			} else {
				viewHoulder = (ViewHolder) convertView.getTag();
			}

			MessageBean msgMap = data.get(position);
			// The message text is parsed once for each field; "nickname" and "szdomain" are the
			// keys read.
			viewHoulder.tv_name.setText(convertStringToMap(msgMap.getSzMsg()).get("nickname"));
			viewHoulder.tv_company.setText( "来自"+convertStringToMap(msgMap.getSzMsg()).get("szdomain")+"公司");

			long sendTime =((long) msgMap.getUlTime())*1000;
			String formatSendTime = getTimeFormatterStr(sendTime);
			viewHoulder.tv_time.setText(formatSendTime);

			// Flags 0 and 1 both count as pending and show the buttons.
			if (msgMap.getFlag() == 0 || msgMap.getFlag() == 1) {
				viewHoulder.ll_action_friend.setVisibility(View.VISIBLE);
				viewHoulder.tv_state.setVisibility(View.INVISIBLE);
				viewHoulder.positon = position;
				// The holder is set as each button's tag so the shared onClick can recover the row
				// position and views.
				viewHoulder.btn_accept.setTag(viewHoulder);
				viewHoulder.btn_accept.setOnClickListener(this);
				viewHoulder.btn_reject.setTag(viewHoulder);
				viewHoulder.btn_reject.setOnClickListener(this);
			}else{
				// INVISIBLE rather than GONE keeps the row's layout the same size in both states.
				viewHoulder.ll_action_friend.setVisibility(View.INVISIBLE);
				viewHoulder.tv_state.setVisibility(View.VISIBLE);
				// Flag 2 shows the accepted label; any other non-pending flag, such as 3, shows
				// the rejected label.
				viewHoulder.tv_state.setText(
						msgMap.getFlag() == 2 ? "已同意" : "已拒绝");
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The tag set in getView gives the holder, and its position selects the bean in data.
			ViewHolder viewHolderVal = (ViewHolder) v.getTag();
			MessageBean messageBean = data.get(viewHolderVal.positon);
			switch (v.getId()) {
			case R.id.btn_accept:
				// The buttons are hidden and the bean's flag changed in memory before the save;
				// the label and the network call follow only when update reports at least one
				// changed row.
				viewHolderVal.ll_action_friend.setVisibility(View.INVISIBLE);
				viewHolderVal.tv_state.setVisibility(View.VISIBLE);
				messageBean.setFlag((byte) 2);
				if( new MessageModel().update(messageBean) >0 ){
					// Sends the acceptance for the sender's uid with an empty second argument.
					ClientSessMgr.CSMAcceptFriend( messageBean.getUlFromUID(), "");
					viewHolderVal.tv_state.setText("已同意");
				}
				break;
			case R.id.btn_reject:
				viewHolderVal.ll_action_friend.setVisibility(View.INVISIBLE);
				viewHolderVal.tv_state.setVisibility(View.VISIBLE);
				messageBean.setFlag((byte) 3);
				if( new MessageModel().update(messageBean) > 0){
					// Sends the rejection for the sender's uid with an empty second argument.
					ClientSessMgr.CSMRejectFriend( messageBean.getUlFromUID(), "");
					viewHolderVal.tv_state.setText("已拒绝");
				}
				break;
			}

		}
		// Parses "<key=value><key=value>" message text into a map
		private Map<String, String> convertStringToMap(String str) {

			Map<String, String> kvMap = new HashMap<String, String>();
			// Strips the outer angle brackets and splits on "><"; "<nickname=A><szdomain=B>" gives
			// keys nickname and szdomain, and a pair without a value maps to "".
			str = str.substring(1, str.length() - 1);
			String[] timeInMeeting = str.split("><");
			for (int i = 0; i < timeInMeeting.length; i++) {
				String [] sort = timeInMeeting[i].split("=");
				kvMap.put(sort[0], sort.length ==2 ? sort[1]:"");
			}
			return kvMap;
		}
		
		private String getTimeFormatterStr(long date) {
			Date meetingTime = new Date(date);
			// Only hours and minutes are shown, in the device's default time zone.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			String dateStr = formatter.format(meetingTime);
			return dateStr;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the return button is registered, and it closes the screen.
		case R.id.btn_return:
			finish();
			break;
		}
	}
}
