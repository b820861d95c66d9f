/*
 * Shows the user's own meeting room: a header with the room number, meeting details read from
 * application-wide state in EMeetingApplication, a grid of members four cells per list row
 * followed by an "add member" cell and a "start meeting" cell, and a footer of settings entries.
 * Each onResume reloads that state, fills the text views and builds a fresh MeetingRoomAdapter
 * over the shared member list. Grid cells carry their cell index as a tag, and clicks come back to
 * onClick, where meetingCtrl turns the index into an invite, a meeting start or a toast. The
 * invite result in onActivityResult rewrites the member lists and sends matching delete and add
 * requests through ClientSessMgr. A receiver, registered in onCreate and unregistered in
 * onDestroy, closes the screen or refreshes the grid on broadcasts.
 */
package com.melriren.mobile.edusch.ui.child.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingBaseItem;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.bean.MeetingRoomMember;
import com.melriren.core.ClientSessMgr;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.module.UserInfoStatus;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.mobile.edusch.ui.contacts.InviteActivity;
import com.melriren.ui.video_conference.MeetingActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的会议室
 */
public class MeetingRoomActivity extends SwipeBackActivity implements OnClickListener{
	Button btn_return;
	ListView lv_meeting_room;
	LayoutInflater mInflater;
	MeetingRoomAdapter meetingAdapter;
	/**
	 * Public and static, so it is shared by every instance and outlives the activity;
	 * onActivityResult adds whatever this list holds to the meeting.
	 */
	public static List<MeetingMemberBaseItem> selected = new ArrayList<MeetingMemberBaseItem>();
	LinearLayout meeting_room_listview_headview, meeting_room_listview_footdview;
	TextView tv_meeting_num, tv_meeting_name, tv_meeting_date, tv_meeting_theme, tv_meeting_type, tv_meeting_password, tv_meeting_member_count;
	LinearLayout ll_meeting_edit, ll_meeting_type, ll_meeting_password, ll_meeting_advance_setup, ll_meeting_delete;
	MeetingBaseItem meetingBaseItem;
	/**
	 * The same list object is handed to the adapter, so changes made to it here show up after
	 * notifyDataSetChanged without building a new adapter.
	 */
	List<MeetingRoomMember> meetingMembers;
	
	DeleteMeetingRoomBroadcaseReceiver deleteMeetingRoomBroadcaseReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_activity_meeting_room);
		initView();
		registerEvent();

	}
	
	/**
	 * Every footer entry and the back button share this activity as their listener, so onClick
	 * tells them apart by view id.
	 */
	private void registerEvent() {
		UIUtils.initSystemBarStyle(this);
		btn_return.setOnClickListener(this);
		ll_meeting_edit.setOnClickListener(this);
		ll_meeting_type.setOnClickListener(this);
		ll_meeting_password.setOnClickListener(this);
		ll_meeting_advance_setup.setOnClickListener(this);
		ll_meeting_delete.setOnClickListener(this);
		
		deleteMeetingRoomBroadcaseReceiver = new DeleteMeetingRoomBroadcaseReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.hinew.kemi.delete-meeting");     
		intentFilter.addAction("com.hinew.kemi.all-meeting");
		intentFilter.addAction("com.hinew.kemi.create-meeting");
		// Must stay paired with the unregisterReceiver call in onDestroy; both run once per
		// instance.
		registerReceiver(deleteMeetingRoomBroadcaseReceiver, intentFilter);
				
	}
	

	private void initView() {
		
		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_activity_title.setText("我的会议室");
		
		btn_return = (Button) findViewById(R.id.btn_return);
		mInflater = LayoutInflater.from(this);
		lv_meeting_room = (ListView) findViewById(R.id.lv_meeting_room);
		meeting_room_listview_headview = (LinearLayout) mInflater
				.inflate(R.layout.meeting_room_listview_headview, null);
		meeting_room_listview_footdview = (LinearLayout) mInflater
				.inflate(R.layout.meeting_room_listview_footview, null);

		// Passing false as isSelectable keeps the header and footer from reacting as list items;
		// their inner entries get their own click listeners in registerEvent.
		lv_meeting_room.addHeaderView(meeting_room_listview_headview, null,
				false);

		// 将布局文件加入listview的footer中
		lv_meeting_room.addFooterView(meeting_room_listview_footdview, null,
				false);

		tv_meeting_num = (TextView) meeting_room_listview_headview
				.findViewById(R.id.tv_meeting_num);
		
		ll_meeting_edit = (LinearLayout) meeting_room_listview_footdview
				.findViewById(R.id.ll_meeting_edit);
		ll_meeting_type = (LinearLayout) meeting_room_listview_footdview
				.findViewById(R.id.ll_meeting_type);
		ll_meeting_password = (LinearLayout) meeting_room_listview_footdview
				.findViewById(R.id.ll_meeting_password);
		ll_meeting_advance_setup = (LinearLayout) meeting_room_listview_footdview
				.findViewById(R.id.ll_meeting_advance_setup);
		ll_meeting_delete = (LinearLayout) meeting_room_listview_footdview
				.findViewById(R.id.ll_meeting_delete);
		tv_meeting_name = (TextView) findViewById(R.id.tv_meeting_name);
		tv_meeting_date = (TextView) findViewById(R.id.tv_meeting_date);
		tv_meeting_theme = (TextView) findViewById(R.id.tv_meeting_theme);
		tv_meeting_member_count = (TextView) findViewById(R.id.tv_meeting_member_count);
		tv_meeting_type = (TextView) findViewById(R.id.tv_meeting_type);
		tv_meeting_password = (TextView) findViewById(R.id.tv_meeting_password);

	}
	
	@Override
	protected void onResume() {
		
		super.onResume();		
		initData();
	}

	/**
	 * Runs from onResume rather than onCreate, so changes made in the setup screens opened from
	 * the footer are shown on return.
	 */
	private void initData() {		
		meetingMembers = EMeetingApplication.getMeetingMember();
		// Falls back to an empty MeetingBaseItem when none is stored, so the getters below are
		// never called on null.
		meetingBaseItem = EMeetingApplication.getMeetingBaseItem() != null ? EMeetingApplication
				.getMeetingBaseItem() : new MeetingBaseItem();

		tv_meeting_num.setText("9" + EMeetingApplication.getUserInfo().getStrUserName());
		tv_meeting_name.setText(meetingBaseItem.getStrMeetingName());
		// The stored time is multiplied by 1000 as seconds to milliseconds; the long literal makes
		// the product long before Date gets it.
		tv_meeting_date.setText(getDateFormatterStr(meetingBaseItem.getUlMeetingTime() * 1000L));
		tv_meeting_theme.setText(meetingBaseItem.getStrMeetingTitle());
		tv_meeting_member_count.setText("(人数:" + meetingMembers.size() + "人)");
		// A type of 0 shows the private label, and any other value shows the public one.
		tv_meeting_type.setText((meetingBaseItem.getUcMeetingType() == 0 ? "私有会议" : "公开会议"));
		tv_meeting_password.setText(meetingBaseItem.getSzPass().equals("") ? "无密码" : "有密码");

		//如果当前会议室为默认会议室且没有会议时间，禁止删除功能
		if(meetingBaseItem.getnDefaultMeeting() == 1 && meetingBaseItem.getUlMeetingTime() == 0){
			// Nothing in initData makes the delete entry visible again once it is hidden here.
			ll_meeting_delete.setVisibility(View.INVISIBLE);
			tv_meeting_date.setText("");
		}
				
		flashData();
	}


	/**
	 * A new adapter is built on every resume, which resets the grid to the current member list.
	 */
	private void flashData() {
		meetingAdapter = new MeetingRoomAdapter(meetingMembers, this);
		lv_meeting_room.setAdapter(meetingAdapter);		
	}
	
	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
			case R.id.btn_return:
				finish();
			break;
			case R.id.ll_meeting_edit:				
				startActivity(new Intent(this, MeetingSetupActivity.class));
			break;
			case R.id.ll_meeting_type:  			
				startActivity(new Intent(this, MeetingPropertySetupActivity.class));
			break;
			case R.id.ll_meeting_password:
				startActivity(new Intent(this, MeetingPasswordSetupActivity.class));
			break;
			case R.id.ll_meeting_advance_setup:
				startActivity(new Intent(this, MeetingAdvanceSetupActivity.class));			
			break;	
			case R.id.ll_meeting_delete:
				// Only sends the request; the screen closes later, in the receiver, when a
				// delete-meeting broadcast with the matching flag arrives.
				ClientSessMgr.DeleteMeetingRoom(meetingBaseItem.getUlMeetingID());
			break;
		
			case R.id.rl_meeting_memeber_one:
			case R.id.rl_meeting_memeber_two:
			case R.id.rl_meeting_memeber_there:
			case R.id.rl_meeting_memeber_four:
				
				// The tag is the cell index as a String, set by MeetingRoomAdapter.getView as row
				// times four plus the column.
				meetingCtrl(Integer.valueOf((String)v.getTag()));
			break;
		}
	}

	/**
	 * Member n sits in cell n-1, so cell n is "add member" and cell n+1 is "start meeting". With 3
	 * members, index 3 opens the invite screen, index 4 starts the meeting, and 0 to 2 only show a
	 * toast.
	 */
	private void meetingCtrl(int position) {
		// 成员之后的第一格为添加成员，第二格为开始会议
		if((position - meetingMembers.size()) ==  0){
			Toast.makeText(this, "添加成员", Toast.LENGTH_SHORT).show();
			initSelecedMemeber();
			Intent inviteActivity = new Intent(this,InviteActivity.class);
			inviteActivity.putExtra("flag", CONSTANTS.FROM_MEETINGS_ROOM);			
			// Request code 1 is the one onActivityResult checks before it rewrites the member
			// lists.
			startActivityForResult(inviteActivity, 1);

		}else if((position - meetingMembers.size()) == 1){
			startMeeting();
		}else{
			Toast.makeText(this, position + "成员信息", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * The shared member list is cleared and refilled first, so the user's own entry, appended last
	 * with in-room status, comes after the other members. The application-wide meeting type, owner
	 * flag and meeting id are set before MeetingActivity starts.
	 */
	private void startMeeting(){
		initSelecedMemeber();
		Intent vIntent = new Intent(this, MeetingActivity.class);
		EMeetingApplication.setMeetingType(CONSTANTS.MEETING_TYPE_VIDEO);
		EMeetingApplication.setIsRoomOwner(true);
		EMeetingApplication.setulMeeetingID(meetingBaseItem.getUlMeetingID());
		vIntent.putExtra("meetingType", CONSTANTS.MEETING_TYPE_VIDEO);
		vIntent.putExtra("flag", CONSTANTS.FROM_MEETINGS_HALL);
		
		MeetingMemberBaseItem baseItem = new MeetingMemberBaseItem();
		baseItem.setStrNickName(EMeetingApplication.getUserInfo().getStrNickName());
		baseItem.setStrUserName(EMeetingApplication.getUserInfo().getStrUserName());
		baseItem.setUlUserID(EMeetingApplication.getUlUserID());
		baseItem.setUserInfoStatus(UserInfoStatus.USER_IN_ROOM);
		EMeetingApplication.addToMemberBaseItems(baseItem);
		startActivity(vIntent);
	}
	
	/**
	 * Rebuilds the application-wide member list from meetingMembers, leaving out the entry whose
	 * id equals the current user's, and copies only the id and nickname.
	 */
	private void initSelecedMemeber() {
		List<MeetingMemberBaseItem> memberBaseItems = EMeetingApplication.getMemberBaseItems();
		memberBaseItems.clear();
		
		for ( int i = 0; i < meetingMembers.size(); i++) {
			MeetingMemberBaseItem baseItem = new MeetingMemberBaseItem();
			if(meetingMembers.get(i).getUlMemberID() == EMeetingApplication.getUlUserID()) continue;
				baseItem.setUlUserID(meetingMembers.get(i).getUlMemberID());
				baseItem.setStrNickName(meetingMembers.get(i).getStrmemberName());
			memberBaseItems.add(baseItem);
			
		}
	}

	private String getDateFormatterStr(long date) {
		Date meetingTime = new Date(date);
		// Formats in the device's default time zone and locale; a new formatter is made on each
		// call.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return formatter.format(meetingTime);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(deleteMeetingRoomBroadcaseReceiver);
	}
	
	
	/**
	 * Lays the members out four to a list row, and each row's cells map to member indexes row*4 to
	 * row*4+3.
	 */
	public static class MeetingRoomAdapter extends BaseAdapter {
		private List<MeetingRoomMember> data;
	
		private Context mContext;
		private LayoutInflater mInflater;
		private OnClickListener mOnClickListener;
		private int itemCount;

		public MeetingRoomAdapter(List<MeetingRoomMember> data, Context mContext) {
			this.data = data;

			this.mContext = mContext;
			// The context must implement OnClickListener, or this cast throws; the activity passes
			// itself so cell clicks reach its onClick.
			mOnClickListener = (OnClickListener) mContext;
			mInflater = LayoutInflater.from(this.mContext);
		}

		@Override
		public int getCount() {
			// Each row holds four cells, and the grid needs one cell per member plus two more, for
			// "add member" and "start meeting". For example, 5 members give 7 cells and 2 rows,
			// and 6 members give 8 cells and still 2 rows. The count follows data.size(), so a
			// refresh after new members arrived grows the grid.
			itemCount = ((data.size()+2) % 4) == 0 ? ((data.size()+2) / 4)
					: ((data.size()+2) / 4) + 1;
			return itemCount;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position, so callers read cells through their tags.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 	itemCount;	
		}
		
		/**
		 * Every row is disabled as a list item; only the four cells inside a row handle clicks.
		 */
		@Override
		public boolean isEnabled(int position)
		{
			return false;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call, so visibility changes from an earlier bind
			// never carry over.
			View view = mInflater.inflate(R.layout.meeting_room_listview_item, null);
			RelativeLayout rl_meeting_memeber_one, rl_meeting_memeber_two, rl_meeting_memeber_there, rl_meeting_memeber_four;

			ImageView iv_memeber_head_one, iv_memeber_head_two, iv_memeber_head_there, iv_memeber_head_four;

			TextView tv_memeber_name_one, tv_memeber_name_two, tv_memeber_name_there, tv_memeber_name_four;

			rl_meeting_memeber_one = (RelativeLayout) view.findViewById(R.id.rl_meeting_memeber_one);

			iv_memeber_head_one = (ImageView) view.findViewById(R.id.iv_memeber_head_one); 
			tv_memeber_name_one = (TextView) view.findViewById(R.id.tv_memeber_name_one);

			rl_meeting_memeber_two = (RelativeLayout) view.findViewById(R.id.rl_meeting_memeber_two);
																											
			iv_memeber_head_two = (ImageView) view.findViewById(R.id.iv_memeber_head_two);  
			tv_memeber_name_two = (TextView) view.findViewById(R.id.tv_memeber_name_two);

			rl_meeting_memeber_there = (RelativeLayout) view.findViewById(R.id.rl_meeting_memeber_there);

			
			iv_memeber_head_there = (ImageView) view.findViewById(R.id.iv_memeber_head_there);
			tv_memeber_name_there = (TextView) view.findViewById(R.id.tv_memeber_name_there); 

			rl_meeting_memeber_four = (RelativeLayout) view.findViewById(R.id.rl_meeting_memeber_four);			
			iv_memeber_head_four = (ImageView) view.findViewById(R.id.iv_memeber_head_four); 
			tv_memeber_name_four = (TextView) view.findViewById(R.id.tv_memeber_name_four);

			rl_meeting_memeber_one.setOnClickListener(mOnClickListener);
			rl_meeting_memeber_one.setTag(String.valueOf(position * 4));
			
			rl_meeting_memeber_two.setOnClickListener(mOnClickListener);
			rl_meeting_memeber_two.setTag(String.valueOf(position * 4 + 1));
			
			rl_meeting_memeber_there.setOnClickListener(mOnClickListener);
			rl_meeting_memeber_there.setTag(String.valueOf(position * 4 + 2));
			
			rl_meeting_memeber_four.setOnClickListener(mOnClickListener);
			rl_meeting_memeber_four.setTag(String.valueOf(position * 4 + 3));

			// List.get throws once the index runs past the members, and each catch below turns the
			// first missing index into the "add member" and "start meeting" cells and returns
			// early.
			try {				
				tv_memeber_name_one.setText(data.get(position * 4).getStrmemberName());
			} catch (Exception e) {
				// Reaching this catch means the row starts at index n or n+1. When n is a multiple
				// of 4 (e.g. 4 members, row 1 starts at 4) the row starts with "add member".
				// Otherwise the previous row's last cell held "add member" (e.g. 7 members, row 2
				// starts at 8) and only "start meeting" is left.
				if(data.size() > 0){
					if(data.size() % 4 == 0){
						//显示添加成员
						iv_memeber_head_one.setImageResource(R.drawable.add_memeber);
						tv_memeber_name_one.setVisibility(View.INVISIBLE);
						//显示开始会议
						iv_memeber_head_two.setImageResource(R.drawable.start_meeting);
						tv_memeber_name_two.setVisibility(View.INVISIBLE);
						//其余隐藏
						rl_meeting_memeber_there.setVisibility(View.INVISIBLE);
						rl_meeting_memeber_four.setVisibility(View.INVISIBLE);
						
						return view;
					}else{
						//显示开始会议
						iv_memeber_head_one.setImageResource(R.drawable.start_meeting);
						tv_memeber_name_one.setVisibility(View.INVISIBLE);
						//其余隐藏
						rl_meeting_memeber_two.setVisibility(View.INVISIBLE);
						rl_meeting_memeber_there.setVisibility(View.INVISIBLE);
						rl_meeting_memeber_four.setVisibility(View.INVISIBLE);
						
						return view;				
					}
				}else{					
					//显示添加成员
					iv_memeber_head_one.setImageResource(R.drawable.add_memeber);					
					tv_memeber_name_one.setVisibility(View.INVISIBLE);					
					//显示开始会议
					iv_memeber_head_two.setImageResource(R.drawable.start_meeting);			
					tv_memeber_name_two.setVisibility(View.INVISIBLE);					
					//其余隐藏
					rl_meeting_memeber_there.setVisibility(View.INVISIBLE);
					rl_meeting_memeber_four.setVisibility(View.INVISIBLE);
					
					return view;			
				
				}				
			}
			
			
			try {				
				// Fails when n = row*4+1, e.g. 5 members in row 1, so cell two is "add member" and
				// cell three is "start meeting".
				tv_memeber_name_two.setText(data.get(position * 4 + 1).getStrmemberName());
			} catch (Exception e) {
				//显示添加成员
				iv_memeber_head_two.setImageResource(R.drawable.add_memeber);					
				tv_memeber_name_two.setVisibility(View.INVISIBLE);					
				//显示开始会议
				iv_memeber_head_there.setImageResource(R.drawable.start_meeting);			
				tv_memeber_name_there.setVisibility(View.INVISIBLE);					
				//其余隐藏
				rl_meeting_memeber_four.setVisibility(View.INVISIBLE);
				
				return view;			
			}
			
			
			try {				
				// Fails when n = row*4+2, e.g. 6 members, which fills the row with both action
				// cells.
				tv_memeber_name_there.setText(data.get(position * 4 + 2).getStrmemberName());
			} catch (Exception e) {
				//显示添加成员
				iv_memeber_head_there.setImageResource(R.drawable.add_memeber);					
				tv_memeber_name_there.setVisibility(View.INVISIBLE);					
				//显示开始会议
				iv_memeber_head_four.setImageResource(R.drawable.start_meeting);			
				tv_memeber_name_four.setVisibility(View.INVISIBLE);					
				
				return view;			
			}
			
			try {				
				// Fails when n = row*4+3, e.g. 7 members: only "add member" fits here, and "start
				// meeting" opens the next row through the first catch.
				tv_memeber_name_four.setText(data.get(position * 4 + 3).getStrmemberName());
			} catch (Exception e) {
				//显示添加成员
				iv_memeber_head_four.setImageResource(R.drawable.add_memeber);					
				tv_memeber_name_four.setVisibility(View.INVISIBLE);									
				
				return view;			
			}
			
			return view;
		}

	}
	
	public class DeleteMeetingRoomBroadcaseReceiver extends BroadcastReceiver {

	
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction(); 
			// The delete action carries its flag as a short; 0 is read when none is present, which
			// the switch ignores.
			short flag = intent.getShortExtra("flag", (short) 0);
			
			if (action.equals("com.hinew.kemi.delete-meeting")) { 
				switch (flag) {
				
				case 21:
					// Finishing here leads to onDestroy, which unregisters this receiver.
					MeetingRoomActivity.this.finish();				
				break;
				
				default:
				break;
				}
			}	
			
			// all-meeting carries its flag as an int (C2SNotifyImpl.OnMeetingMemberInfo), delete-meeting as a short.
			if (action.equals("com.hinew.kemi.all-meeting")) { 
				switch (intent.getIntExtra("flag", 0)) {
				case CONSTANTS.REFRESH_MEMBER_LIST:
				
					// Only redraws; the adapter keeps reading meetingMembers, so the refresh shows
					// whatever that list holds now.
					meetingAdapter.notifyDataSetChanged();
				break;
				
				default:
				break;
				}
			}	
	
		}
	
	}


	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Lifecycle order runs this before onResume, whose initData then rebuilds the adapter from
		// the application's member list.
		if(requestCode == 1 && resultCode == RESULT_OK){
			
			List<MeetingMemberBaseItem> memberBaseItems = EMeetingApplication.getMemberBaseItems();
			//删除所有人，除我自己
			for ( int x = memberBaseItems.size()-1; x >= 0; x--) {
				MeetingMemberBaseItem meetingMemberBaseItem = memberBaseItems.get(x);
				if(meetingMemberBaseItem.getUlUserID() == EMeetingApplication.getUlUserID()){
					continue;
				}
				ClientSessMgr.DeleteMeetingMember(meetingBaseItem.getUlMeetingID(), memberBaseItems.get(x).getUlUserID());
				memberBaseItems.remove(x);
			}
			
			// Same backward removal on the room's own member list, again keeping only the current
			// user.
			for ( int y = meetingMembers.size()-1; y>=0; y--) {
				MeetingRoomMember meetingRoomMember= meetingMembers.get(y);
				if(meetingRoomMember.getUlMemberID() == EMeetingApplication.getUlUserID())
					continue;
				meetingMembers.remove(y);
			}
			
			//添加已经选中人到会议
			for ( int z = 0; z < selected.size(); z++) {
				// Each selected person is sent an add request and put into both lists, so both now
				// hold the current user plus the selection.
				ClientSessMgr.AddMeetingMember(meetingBaseItem.getUlMeetingID(), selected.get(z).getUlUserID(), 2);
				memberBaseItems.add(selected.get(z));	
				meetingMembers.add(new MeetingRoomMember(selected.get(z).getUlUserID(),selected.get(z).getStrNickName()));
			}
		}
		
		// Runs for every result, including a cancel or another request code.
		meetingAdapter.notifyDataSetChanged();
	}
	

	
}
