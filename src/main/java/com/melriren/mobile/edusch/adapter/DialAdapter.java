/*
 * Turns meeting members into grid cells for a dial screen. getView reuses each cell's ViewHolder
 * through the view tag. It maps a member's info status to a status string and avatar, and its net
 * status to a signal icon, and it marks the current user and the host. Offline and unanswered
 * members are set to dropped before the icon is chosen, so the order of the two switches matters.
 * checkPeopInMeeting counts the application-wide member list, not this adapter's data.
 */
package com.melriren.mobile.edusch.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.module.UserInfoStatus;
import com.melriren.mobile.edusch.module.UserNetStatus;

import java.util.List;

/**
 * Silences the lint warning for inflating the cell with a null parent below.
 */
@SuppressLint("InflateParams")
public class DialAdapter extends BaseAdapter<MeetingMemberBaseItem> {

	public DialAdapter(Context context,
			List<MeetingMemberBaseItem> listData) {
		super(context, listData);
	}

	static class ViewHolder {
		@InjectView(R.id.nameTextView) TextView nameTextView;
		@InjectView(R.id.img_host) ImageView img_host;
		@InjectView(R.id.call_status) TextView call_status;
		@InjectView(R.id.img_net_status) ImageView img_net_status;
		@InjectView(R.id.avatarImageView) ImageView avatarImageView;
		
		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell gets its holder stored as the tag, and a recycled cell reads that tag back.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dial_grid_item_layout, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MeetingMemberBaseItem member = getItem(position);

		// Zero means no string resource, which the default branch leaves in place; call_status
		// then shows empty text.
		int status = 0;
		UserInfoStatus infoStatus = member.getUserInfoStatus();
		switch(infoStatus){
		case USER_OFFLINE :
			status = R.string.off_line;
			member.setUserNetStatus(UserNetStatus.NS_DROPPED);
			break;
		case USER_ONLINE :
			status = R.string.calling;
			break;
		case USER_IN_ROOM :
			status = R.string.abc_accepted;
			break;
		case USER_IN_OTHER_ROOM :
			status = R.string.abc_reject;
			break;
		case USER_NO_ANSWER :
			status = R.string.abc_abc_out_not;
			member.setUserNetStatus(UserNetStatus.NS_DROPPED);
			break;
		default :
			Log.d("MYDEBUG","DEFAULT======="+infoStatus);
		}
		// Read after the first switch, so an offline or no-answer member gets the dropped icon
		// because of the change written to the shared item above.
		UserNetStatus uns = member.getUserNetStatus();
		
		switch(uns){
		case NS_GOOD : 
			holder.img_net_status.setImageResource(R.drawable.ns_good);
			break;
		case NS_NORMAL   :
			holder.img_net_status.setImageResource(R.drawable.ns_normal);
			break;
		case NS_BAD  :
			holder.img_net_status.setImageResource(R.drawable.ns_bad);
			break;
		case NS_WORSE :
			holder.img_net_status.setImageResource(R.drawable.ns_worse);
			break;
		case NS_DROPPED   :
			holder.img_net_status.setImageResource(R.drawable.ns_dropped);
			break;
		default :
			break;
		}
		
		String strStatus = "";
		if (status!=0) {
			strStatus = getContext().getResources().getString(status);
		}
		// the current user is shown as "self"
		if (member.getUlUserID() == EMeetingApplication.getUlUserID()) {
			holder.nameTextView.setText("自己");
		}else{
			holder.nameTextView.setText(EMeetingApplication.getDisplayName(member));
		}
		// The host marker uses INVISIBLE rather than GONE, so the cell keeps its layout space
		// either way.
		if (member.getUlUserID() == EMeetingApplication.getHostID()) {
			
			holder.img_host.setVisibility(View.VISIBLE);
		}else{
			holder.img_host.setVisibility(View.INVISIBLE);
		}
		
		holder.call_status.setText(strStatus);		
		
		// Only USER_OFFLINE gets the offline avatar; no-answer and every other status show the
		// online one.
		int  avatar = infoStatus ==UserInfoStatus.USER_OFFLINE ?R.drawable.off_line:R.drawable.on_line;
		holder.avatarImageView.setImageResource(avatar);//图片
		
		return convertView;
	}
	
	
	/**
	 * Any exception while reading the application member list, such as a null list, is swallowed
	 * and yields 0.
	 */
	public int checkPeopInMeeting(){
		
		int num =0;
		try {
			num=EMeetingApplication.getMemberBaseItems().size();
		} catch (Exception e) {
		}
		return num;
	}

}
