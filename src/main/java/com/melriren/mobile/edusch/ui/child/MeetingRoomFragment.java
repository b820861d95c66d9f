/*
 * Lists the user's own classrooms and the rooms from getHeldMeegingRoom in one ListView, split by
 * a separator row, and lets the user create a room, see recent ones, or open or start a listed
 * room. The rooms live in EMeetingApplication lists. onResume copies them into tempList, clears
 * the own-room list and sends a ClientSessMgr request. Replies arrive as
 * "com.hinew.kemi.all-meeting" broadcasts, which either refresh the list or continue a pick. A
 * pick goes through password checking, stores the room application-wide and requests its members;
 * clickSource decides where the member broadcast leads.
 */
package com.melriren.mobile.edusch.ui.child;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingBaseItem;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.bean.MeetingRoomMember;
import com.melriren.core.ClientSessMgr;
import com.melriren.db.MeetingRoomInfoDBHelper;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.module.UserInfoStatus;
import com.melriren.mobile.edusch.ui.child.room.CreateMeetingActivity;
import com.melriren.mobile.edusch.ui.child.room.MeetingRoomActivity;
import com.melriren.mobile.edusch.ui.child.room.RecentActivity;
import com.melriren.ui.video_conference.MeetingActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class MeetingRoomFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	private LayoutInflater mInflater;
	private ListView lv_meeting;//会议列表
	private LinearLayout meeting_listview_headview,meeting_listview_footdview;//会议列表头视图
	private ImageButton ib_add_meeting; //创建会议室
	private LinearLayout mr_ll_meeting_recent;//最新会议记录
	private MeetingRoomInfoDBHelper mriDBHelper;//课堂数据操作
	/**
	 * The room last picked in onClick. The password dialog and startMeeting read it later, so it
	 * must stay set until the member broadcast arrives.
	 */
	MeetingBaseItem meetingItem;
	/**
	 * Set by flashData. Own rooms come first in tempList, so any position below this count is an
	 * own room.
	 */
	private int ownMeetingCount;//登录用户创建的课堂数
	private boolean isOwnMeeting;//是否为登录用户创建的课堂
	/**
	 * The same object that MeetingAdapter holds. flashData therefore edits it in place and only
	 * notifies the adapter. It holds MeetingBaseItem entries plus one String separator.
	 */
	List tempList = new ArrayList();//课堂list
	MeetingAdapter meetingAdapter;//会议室listview adapter
	AllMeetingRoomBroadcaseReceiver allMeetingRoomBroadcaseReceiver;
	private Activity activity;
	private int clickSource = 1;//点击来源:0为召开按钮,1为课堂条目
	private boolean isJoinMeeting = true;//是否加入会议

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		mInflater = LayoutInflater.from(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.abc_fragment_meeting_room, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views must exist before registerEvent attaches listeners to the header and footer
		// controls.
		initViewAndData();
		registerEvent();
	}

	/**
	 * 注册事件
	 */
	private void registerEvent() {
		ib_add_meeting.setOnClickListener(this);
		mr_ll_meeting_recent.setOnClickListener(this);
	}

	/**
	 * 初始化界面、listview、数据
	 */
	private void initViewAndData() {
		lv_meeting = (ListView) rootView.findViewById(R.id.lv_meeting);
		meeting_listview_headview = (LinearLayout) mInflater.inflate(R.layout.meeting_listview_headview, null);
		meeting_listview_footdview = (LinearLayout) mInflater.inflate(R.layout.meeting_listview_footview, null);
		ib_add_meeting = (ImageButton)meeting_listview_headview.findViewById(R.id.ib_add_meeting);
		mr_ll_meeting_recent = (LinearLayout)meeting_listview_footdview.findViewById(R.id.mr_ll_meeting_recent);
		lv_meeting.addHeaderView(meeting_listview_headview);
        lv_meeting.addFooterView(meeting_listview_footdview,null,false);//携带点击事件中不携带点击(item onclicklistener不进入)
        mriDBHelper = new MeetingRoomInfoDBHelper();
        TextView meeting_number = (TextView)meeting_listview_headview.findViewById(R.id.meeting_number);
        // Requires getUserInfo() to be non-null here. The shown number is the user name with 9 in
        // front, e.g. user name 12345 shows 912345.
        meeting_number.setText("课堂号码:9"+EMeetingApplication.getUserInfo().getStrUserName());
        allMeetingRoomBroadcaseReceiver = new AllMeetingRoomBroadcaseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hinew.kemi.all-meeting");
        // Registered on the activity here and removed only in onDestroy, so broadcasts are still
        // handled after onDestroyView.
        activity.registerReceiver(allMeetingRoomBroadcaseReceiver, filter);
        meetingAdapter = new MeetingAdapter(tempList,activity,this);
        lv_meeting.setAdapter(meetingAdapter);
    }

	@Override
	public void onResume() {
		super.onResume();
		// flashData reads the own-room list before it is cleared, so the list keeps showing the
		// last known rooms. It is rebuilt when a broadcast with flag 1064 calls flashData again.
		flashData();
		EMeetingApplication.getOwnMeegingRoom().clear();
		ClientSessMgr.CSMGetHeldMeeting(EMeetingApplication.getUlUserID());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(allMeetingRoomBroadcaseReceiver);
	}

	/**
	 * 更新数据
	 */
	private void flashData() {
		// Rebuilds tempList as own rooms, one separator, then the other rooms. E.g. 2 own and 1
		// other give [own0, own1, separator, other0] with ownMeetingCount 2. The separator is
		// added even when both lists are empty.
		tempList.clear();
		List<MeetingBaseItem> ownMegtings = EMeetingApplication.getOwnMeegingRoom();
	    ownMeetingCount = ownMegtings.size();
		List<MeetingBaseItem> holdMeetings = EMeetingApplication.getHeldMeegingRoom();
		for(int i = 0 ; i < ownMegtings.size() ; i++){
			tempList.add(ownMegtings.get(i));
		}
		tempList.add(new String("---------"));
		for(int i = 0 ;i < holdMeetings.size() ; i++){
			tempList.add(holdMeetings.get(i));
		}
		meetingAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mr_ll_meeting_recent://查看最近课堂
			startActivity(new Intent(activity,RecentActivity.class));
			break;
		case R.id.ib_add_meeting://创建课堂
			startActivity(new Intent(activity,CreateMeetingActivity.class));
			break;
		case R.id.ll_meeting_item:
			// The tag is the adapter position as a String, set in getView. With ownMeetingCount 2,
			// tag 1 is an own room and tag 3 is not. Separator rows never get a listener, so
			// tempList.get here always yields a MeetingBaseItem.
			int postion = Integer.valueOf((String) v.getTag());
			if (postion <= ownMeetingCount - 1) {
				isOwnMeeting = true;
			} else {
				isOwnMeeting = false;
			}
			clickSource = 1;
			// Drops the room and members of any earlier pick before this pick asks for its own
			// members.
			EMeetingApplication.setMeetingBaseItem(null);
			EMeetingApplication.getMeetingMember().clear();
			meetingItem = (MeetingBaseItem) tempList.get(postion);
			publicMeetingPswValidate();
			break;
		// Same steps as the row click, but clickSource 0 makes the member broadcast start the call
		// directly instead of opening the room screen.
		case R.id.btn_start_meeting:
			postion = Integer.valueOf((String) v.getTag());
			if (postion <= ownMeetingCount - 1) {
				isOwnMeeting = true;
			} else {
				isOwnMeeting = false;
			}
			clickSource = 0;
			EMeetingApplication.setMeetingBaseItem(null);
			EMeetingApplication.getMeetingMember().clear();
			meetingItem = (MeetingBaseItem) tempList.get(postion);
			publicMeetingPswValidate();
		}
	}
	
	/**
	 * 课堂密码验证
	 */
	private void publicMeetingPswValidate() {
		// Every accepted path stores meetingItem application-wide and requests its members, and
		// the member broadcast continues from there. A wrong password or Cancel ends the pick
		// without a request.
		if(isOwnMeeting) {//属于自己创建的课堂,不用再验证密码
			isJoinMeeting = true;
			EMeetingApplication.setMeetingBaseItem(meetingItem);
			ClientSessMgr.CSMGetMeetingMembersByMeetingID(meetingItem.getUlMeetingID());
		}else {
			// Rooms not created by the user ask for a password only when getSzPass() is non-empty,
			// and the typed text must match it exactly.
			if(!meetingItem.getSzPass().equals("")) {
			final EditText etpwd = new EditText(getActivity());
			new AlertDialog.Builder(getActivity()).setTitle("请输入密码").setView(etpwd).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String strPwd = etpwd.getText().toString();
					if (meetingItem.getSzPass().equals(strPwd)) {
						isJoinMeeting = true;
						EMeetingApplication.setMeetingBaseItem(meetingItem);
						ClientSessMgr.CSMGetMeetingMembersByMeetingID(meetingItem.getUlMeetingID());
					} else {
						isJoinMeeting = false;
						UIUtils.promptDialog(getActivity(),"确定","课堂房间密码错误!");
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isJoinMeeting = false;
				}
			}).setCancelable(false).show();
		}else {//非自己创建的课堂,不需要密码
			isJoinMeeting = true;
			EMeetingApplication.setMeetingBaseItem(meetingItem);
			ClientSessMgr.CSMGetMeetingMembersByMeetingID(meetingItem.getUlMeetingID());
		}
		}
	}
	
	/**
	 * 发起会议电话
	 */
	private void startMeeting() {
		// initSelecedMemeber clears and rebuilds the member items, so the signed-in user is added
		// after it. Calling it later would drop that entry.
		initSelecedMemeber();
		Intent vIntent = new Intent(activity,MeetingActivity.class);
		EMeetingApplication.setMeetingType(CONSTANTS.MEETING_TYPE_VIDEO);
		EMeetingApplication.setIsRoomOwner(isOwnMeeting);
		EMeetingApplication.setulMeeetingID(meetingItem.getUlMeetingID());
		vIntent.putExtra("meetingType",CONSTANTS.MEETING_TYPE_VIDEO);
		if(isOwnMeeting) {
		    vIntent.putExtra("flag",CONSTANTS.FROM_MEETINGS_HALL);
		}else {
			vIntent.putExtra("flag",CONSTANTS.FROM_MEETINGS_HALL_JOIN);
		}
		MeetingMemberBaseItem param = new MeetingMemberBaseItem();
		param.setStrNickName(EMeetingApplication.getUserInfo().getStrNickName());
		param.setStrUserName(EMeetingApplication.getUserInfo().getStrUserName());
		param.setUlUserID(EMeetingApplication.getUlUserID());
		param.setUserInfoStatus(UserInfoStatus.USER_IN_ROOM);
		EMeetingApplication.addToMemberBaseItems(param);
		startActivity(vIntent);
	}
	private void initSelecedMemeber() {
		// Copies each MeetingRoomMember into a MeetingMemberBaseItem with only id and nickname.
		// Repeats are skipped as far as MeetingMemberBaseItem's equals treats them as equal.
		List<MeetingMemberBaseItem> selectBaseItems = EMeetingApplication.getMemberBaseItems();
		selectBaseItems.clear();
		List<MeetingRoomMember> meetingMembers = EMeetingApplication.getMeetingMember();
		for(int i = 0 ; i < meetingMembers.size() ; i++){
			MeetingMemberBaseItem baseItem = new MeetingMemberBaseItem();
			baseItem.setUlUserID(meetingMembers.get(i).getUlMemberID());
			baseItem.setStrNickName(meetingMembers.get(i).getStrmemberName());
			if(!selectBaseItems.contains(baseItem)){
				selectBaseItems.add(baseItem);
			}
		}
	}
	
	private void startMeetingRoomActivity() {
		startActivity(new Intent(activity,MeetingRoomActivity.class));
	}
	
	public static class MeetingAdapter extends BaseAdapter {
		private Context mContext;
		private View.OnClickListener mOnClickListener;
		private LayoutInflater mInflater;
		private List data;

		public MeetingAdapter(List data,Context context, View.OnClickListener mOnClickListener) {
			this.data = data;
			mContext = context;
			this.mOnClickListener = mOnClickListener;
			mInflater = LayoutInflater.from(mContext);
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
		
		@Override
		public int getItemViewType(int position) {
			// Type 0 is a MeetingBaseItem row and type 1 is the separator String. getViewTypeCount
			// must stay 2 to match.
			return data.get(position) instanceof MeetingBaseItem ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row is disabled for ListView item clicks. Taps reach the fragment only through
			// the listeners that getView sets on the row layout and the button.
			return false;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = null;
			int type = getItemViewType(position);
			if (type == 1) {
				convertView = mInflater.inflate(R.layout.meeting_listview_item2, null);
			} else if(type == 0){
				MeetingBaseItem itemInfo = (MeetingBaseItem) data.get(position);
				convertView = mInflater.inflate(R.layout.meeting_listview_item, null);
				TextView tv_meeting_name = (TextView) convertView.findViewById(R.id.tv_meeting_name);
				TextView tv_meeting_number = (TextView) convertView.findViewById(R.id.tv_meeting_number);
				Button btn_start_meeting = (Button) convertView.findViewById(R.id.btn_start_meeting);
				ImageView iv_mr_meeting_room = (ImageView) convertView.findViewById(R.id.iv_mr_meeting_room);
				LinearLayout ll_meeting_item = (LinearLayout)convertView.findViewById(R.id.ll_meeting_item);
				// Rooms created by the signed-in user get the 召 开 label and a clickable row. Other
				// rooms get 加 入 and show their number, and they respond only through the button.
				if(itemInfo.getUlCreatorID()==EMeetingApplication.getUlUserID()) {//登录用户创建
					btn_start_meeting.setText("召 开");
					tv_meeting_number.setVisibility(View.INVISIBLE);//隐藏课堂号码
					iv_mr_meeting_room.setImageResource(R.drawable.mr_one);//创建课堂课堂图片
					tv_meeting_name.setText("课堂名称: "+itemInfo.getStrMeetingName());//课堂名字
					ll_meeting_item.setTag(String.valueOf(position));
					ll_meeting_item.setOnClickListener(mOnClickListener);
				}else {//加入的课堂
					btn_start_meeting.setText("加 入");
					tv_meeting_name.setText("课堂名称: "+itemInfo.getStrMeetingName());
					tv_meeting_number.setVisibility(View.VISIBLE);//显示
					tv_meeting_number.setText(itemInfo.getStrMeetingNum());//课堂号码
					iv_mr_meeting_room.setImageResource(R.drawable.mr_two);//加入课堂图片
				}
				btn_start_meeting.setTag(String.valueOf(position));
				btn_start_meeting.setOnClickListener(mOnClickListener);
				
		    }
			return convertView;
		}
	}
	
	public class AllMeetingRoomBroadcaseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A missing flag reads as 0 and falls through to default, which does nothing.
			int flag = intent.getIntExtra("flag",0);
			if (action.equals("com.hinew.kemi.all-meeting")) {
				switch(flag) {
				 case 1064://课堂列表获取成功
					flashData();
					break;
				 case CONSTANTS.REFRESH_MEMBER_LIST://课堂成员获取成功
					// clickSource holds the value set by the last onClick. With no pick yet it
					// keeps its initial value of 1, which opens the room screen.
					if(clickSource == 0) {
						startMeeting();
					}else if(clickSource==1) {
						startMeetingRoomActivity();
					}
					break;
				 default:
					break;
				}
			}
		}
	}
	
}
