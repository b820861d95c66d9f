/*
 * Renders the meeting's member list as an expandable list in which each group row is one member
 * and its children are the same menu rows for every member. Group rows show the member's name,
 * role icon, mic and camera state and call status, read from the app-wide state in
 * EMeetingApplication. Child rows are shown or hidden by meeting mode, by the local user's role
 * and by the target member's role. Clicks on menu rows and on the mic and camera icons pass that
 * member's user id to IMenuCallBack. setHost or setDirector must be called before the list asks
 * for children, or no group expands.
 */
package com.melriren.ui.video_conference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.module.UserBroadcastStatus;
import com.melriren.mobile.edusch.module.UserInfoStatus;
import com.melriren.util.CONSTANTS;
import com.melriren.util.log.BaseLog;

import java.util.List;

@SuppressLint("InflateParams")
public class MeetingMembersAdapter extends BaseExpandableListAdapter {
	/**
	 * Group position of the last host row drawn. It is static, so every adapter instance shares
	 * it, and it changes only when a host row is rendered.
	 */
	public static int hostPosition;
	public static int directorPosition;
	/**
	 * gPosition and cPosition hold the group and child of the last menu row bound, and are
	 * overwritten on every getChildView call.
	 */
	public static int gPosition;
	public static int cPosition;
	/**
	 * Local viewer's privilege flags, separate from the isHost(long) and isDirector(long) role
	 * checks on a member. If neither flag is set, no group has children.
	 */
	private boolean isHost = false;
	private boolean isDirector = false;
	private IMenuCallBack menuCallBack;

	public boolean isHost() {
		return isHost;
	}

	public void setHost(boolean isHost) {
		this.isHost = isHost;
	}

	public boolean isDirector() {
		return isDirector;
	}

	public void setDirector(boolean isDirector) {
		this.isDirector = isDirector;
	}

	/**
	 * Compares against the app-wide host id only and ignores the isHost flag, so it asks whether a
	 * given member holds the host role.
	 */
	public boolean isHost(long ulUserID) {
		return EMeetingApplication.getHostID() == ulUserID;
	}

	/**
	 * The director role is the meeting creator's id, not a separate id.
	 */
	public boolean isDirector(long ulUserID) {
		return EMeetingApplication.getCreatorID() == ulUserID;
	}

	private boolean isLoginUser(long ulUserID) {
		return EMeetingApplication.getUlUserID() == ulUserID;
	}

	/**
	 * A member counts as receiving when their entry in the receive-status lookup equals 0. Any
	 * exception in the lookup or comparison counts as not receiving.
	 */
	private boolean isRecAV(long ulUserID) {
		boolean state = false;
		try {
			state = EMeetingApplication.getUserRecvStatus().get(ulUserID) == 0;
		} catch (Exception e) {
			state = false;
		}
		return state;
	}

	/**
	 * True only for combined audio and video. Audio-only or video-only gives false, which drives
	 * both row 5's label and its toggle.
	 */
	private boolean isBrocastAV(MeetingMemberBaseItem item) {
		return item.getUserBroadcastStatus() == UserBroadcastStatus.BROCAST_AUDIO_VIDEO;
	}

	private boolean isSpeaker(long ulUserID) {
		return EMeetingApplication.getSpeakerID() == ulUserID;
	}

	List<MeetingMemberBaseItem> memberBaseItems;
	private List<String> menus;
	private Context mContext;

	public MeetingMembersAdapter(List<MeetingMemberBaseItem> memberBaseItems, List<String> menus,
			IMenuCallBack menuCallBack, Context mContext) {
		this.memberBaseItems = memberBaseItems;
		this.menus = menus;
		this.mContext = mContext;
		this.menuCallBack = menuCallBack;
	}

	@Override
	public int getGroupCount() {
		BaseLog.print("memberBaseItems.size()===" + memberBaseItems.size());
		return memberBaseItems.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		BaseLog.print("getChildrenCount.size()===" + menus.size()
				+ "..isHost=" + isHost);
		// When neither privilege flag is set, every group reports zero children. Otherwise every
		// group reports the full menu list, and getChildView hides the rows that don't apply to
		// that member.
		return (isHost == false && isDirector == false) ? 0 : menus.size();
	}

	synchronized @Override
	public MeetingMemberBaseItem getGroup(int groupPosition) {
		MeetingMemberBaseItem item = null;
		try {
			// If the index throws, it returns the element one position earlier. For example,
			// position 5 in a five-item list yields item 4. A second failure propagates.
			item = memberBaseItems.get(groupPosition);
		} catch (Exception e) {
			item = memberBaseItems.get(groupPosition - 1);
		}
		return item;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child depends only on childPosition, so all members share one menu list whose order
		// matches the switch in getChildView.
		return menus.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// All ids are 0 and hasStableIds is false, so the list cannot match rows across data
		// changes by id.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		BaseLog.print("groupPosition=" + groupPosition + "....");
		// Inflates a new layout on every call and ignores convertView, so nothing from an earlier
		// binding carries over to a group row.
		LinearLayout layout = (LinearLayout) LinearLayout.inflate(mContext,
				R.layout.mt_menu_group_layout, null);
		TextView group_title = (TextView) layout.findViewById(R.id.group_title);
		TextView tv_status = (TextView) layout.findViewById(R.id.tv_status);
		ImageView identification = (ImageView) layout
				.findViewById(R.id.img_identification);
		ImageView img_camera = (ImageView) layout.findViewById(R.id.img_camera);
		ImageView img_mic = (ImageView) layout.findViewById(R.id.img_mic);
		ImageView img_group_direction = (ImageView) layout
				.findViewById(R.id.img_group_direction);
		// Roles are tested in the order host, director, speaker, other. A member who is both host
		// and creator therefore gets the host icon, and hostPosition is updated.
		MeetingMemberBaseItem item = getGroup(groupPosition);
		// 主持人
		if (isHost(item.getUlUserID())) {
			// The local user gets the fixed self label. Anyone else gets their remark name, then
			// their nickname, then their user name: an empty remark with nickname "Li" shows "Li".
			if (isLoginUser(item.getUlUserID())) {
				group_title.setText("自 己");
				img_group_direction.setVisibility(View.INVISIBLE);
			} else {
				if (!TextUtils.isEmpty(item.getRemarkName())) {
					group_title.setText(item.getRemarkName());
				} else if (!TextUtils.isEmpty(item.getStrNickName())) {
					group_title.setText(item.getStrNickName());
				} else {
					group_title.setText(item.getStrUserName());
				}
				img_group_direction.setVisibility(View.VISIBLE);
			}

			hostPosition = groupPosition;
			identification.setBackgroundResource(R.drawable.host_img);
		}
		// 导播
		else if (isDirector(item.getUlUserID())) {
			if (isLoginUser(item.getUlUserID())) {
				group_title.setText("自 己");
			} else {
				if (!TextUtils.isEmpty(item.getRemarkName())) {
					group_title.setText(item.getRemarkName());
				} else if (!TextUtils.isEmpty(item.getStrNickName())) {
					group_title.setText(item.getStrNickName());
				} else {
					group_title.setText(item.getStrUserName());
				}
			}
			directorPosition = groupPosition;
			identification.setBackgroundResource(R.drawable.creater_img);
			img_group_direction.setVisibility(View.INVISIBLE);
		}
		// 发言人
		else if (isSpeaker(item.getUlUserID())) {
			if (isLoginUser(item.getUlUserID())) {
				group_title.setText("自 己");
			} else {
				if (!TextUtils.isEmpty(item.getRemarkName())) {
					group_title.setText(item.getRemarkName());
				} else if (!TextUtils.isEmpty(item.getStrNickName())) {
					group_title.setText(item.getStrNickName());
				} else {
					group_title.setText(item.getStrUserName());
				}
			}
			identification.setBackgroundResource(R.drawable.speaker_img);
		} else {
			if (isLoginUser(item.getUlUserID())) {
				group_title.setText("自 己");
			} else {
				if (!TextUtils.isEmpty(item.getRemarkName())) {
					group_title.setText(item.getRemarkName());
				} else if (!TextUtils.isEmpty(item.getStrNickName())) {
					group_title.setText(item.getStrNickName());
				} else {
					group_title.setText(item.getStrUserName());
				}
			}
			identification.setBackgroundResource(R.drawable.m_img);
		}

		// This overrides the arrow visibility set in the role branches above: the viewer's own
		// flags decide first, then host and director member rows are always hidden. Example: a
		// host viewer sees the arrow on a speaker row but not on the creator's row.
		if (isHost() || isDirector()) {
			img_group_direction.setVisibility(View.VISIBLE);
		} else {
			img_group_direction.setVisibility(View.INVISIBLE);
		}
		if (isHost(item.getUlUserID()) || isDirector(item.getUlUserID())) {
			img_group_direction.setVisibility(View.INVISIBLE);
		}
		// Icons use the lit drawables only when the member is in the room with a matching
		// broadcast status. BROCAST_AUDIO while USER_ONLINE falls through to the last branch and
		// shows both icons as off.
		if (item.getUserBroadcastStatus() == UserBroadcastStatus.BROCAST_NONE) {
			img_mic.setBackgroundResource(R.drawable.img_mic_);
			img_camera.setBackgroundResource(R.drawable.img_camera_);
		} else if (item.getUserBroadcastStatus() == UserBroadcastStatus.BROCAST_AUDIO
				&& item.getUserInfoStatus() == UserInfoStatus.USER_IN_ROOM) {
			img_mic.setBackgroundResource(R.drawable.img_mic);
			img_camera.setBackgroundResource(R.drawable.img_camera_);
		} else if (item.getUserBroadcastStatus() == UserBroadcastStatus.BROCAST_VIDEO
				&& item.getUserInfoStatus() == UserInfoStatus.USER_IN_ROOM) {
			img_mic.setBackgroundResource(R.drawable.img_mic_);
			img_camera.setBackgroundResource(R.drawable.img_camera);
		} else if (item.getUserBroadcastStatus() == UserBroadcastStatus.BROCAST_AUDIO_VIDEO
				&& item.getUserInfoStatus() == UserInfoStatus.USER_IN_ROOM) {
			img_mic.setBackgroundResource(R.drawable.img_mic);
			img_camera.setBackgroundResource(R.drawable.img_camera);
		} else {
			img_mic.setBackgroundResource(R.drawable.img_mic_);
			img_camera.setBackgroundResource(R.drawable.img_camera_);
		}

		// 用户状态处理
		if (item.getUserInfoStatus() == UserInfoStatus.USER_OFFLINE
				|| item.getUserInfoStatus() == UserInfoStatus.USER_NONE) {
			tv_status.setTextColor(mContext.getResources().getColor(
					R.color.u_status));
			tv_status.setText(mContext.getString(R.string.cannot_answer));
			EMeetingApplication.getCallingStatus().remove(item.getUlUserID());
		} else if (item.getUserInfoStatus() == UserInfoStatus.USER_ONLINE) {
			tv_status.setTextColor(mContext.getResources().getColor(
					R.color.u_status));
			tv_status.setText(mContext.getString(R.string.calling));
			EMeetingApplication.getCallingStatus().put(item.getUlUserID(), 1L);
		} else if (item.getUserInfoStatus() == UserInfoStatus.USER_IN_ROOM) {
			tv_status.setTextColor(mContext.getResources().getColor(
					R.color.u_status_inroom));
			tv_status.setText(mContext.getString(R.string.speaking));
			EMeetingApplication.getCallingStatus().remove(item.getUlUserID());
		} else if (item.getUserInfoStatus() == UserInfoStatus.USER_IN_OTHER_ROOM) {
			tv_status.setTextColor(mContext.getResources().getColor(
					R.color.u_status));
			tv_status.setText(mContext.getString(R.string.busy_now));
			EMeetingApplication.getCallingStatus().remove(item.getUlUserID());
		} else if (item.getUserInfoStatus() == UserInfoStatus.USER_NO_ANSWER) {
			tv_status.setTextColor(mContext.getResources().getColor(
					R.color.u_status));
			tv_status.setText(mContext.getString(R.string.no_answer));
			EMeetingApplication.getCallingStatus().remove(item.getUlUserID());
		}
		// Membership in the offline list or the add list forces the calling text over whatever
		// status was set above. These loops leave the calling map unchanged.
		for (MeetingMemberBaseItem bean : EMeetingApplication.getOfflineList()) {
			if (bean.getUlUserID() == item.getUlUserID()) {
				tv_status.setTextColor(mContext.getResources().getColor(
						R.color.u_status));
				tv_status.setText(mContext.getString(R.string.calling));
			}
		}
		for (MeetingMemberBaseItem bean : EMeetingApplication.getAddList()) {
			if (bean.getUlUserID() == item.getUlUserID()) {
				tv_status.setTextColor(mContext.getResources().getColor(
						R.color.u_status));
				tv_status.setText(mContext.getString(R.string.calling));
			}
		}

		// The listeners capture this row's item, so a tap reports the member shown. The icons are
		// only visible in director mode, as set below.
		img_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuCallBack.onBroadcastVideo(item.getUlUserID());
			}
		});
		img_mic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuCallBack.onBroadcastAudio(item.getUlUserID());
			}
		});

		// The arrow drawable follows the group's expanded state on each redraw.
		if (isExpanded) {
			img_group_direction
					.setBackgroundResource(R.drawable.direction_down);
		} else {
			img_group_direction.setBackgroundResource(R.drawable.direction_up);
		}

		// Outside director mode the mic and camera icons are GONE, so their state drawables and
		// listeners above have no visible effect.
		if (EMeetingApplication.getUcMeetingMode() == CONSTANTS.MODE_DIRECTOR) {
			img_camera.setVisibility(View.VISIBLE);
			img_mic.setVisibility(View.VISIBLE);
		} else {
			img_camera.setVisibility(View.GONE);
			img_mic.setVisibility(View.GONE);
		}
		return layout;
	}

	@SuppressLint("NewApi")
	@Override
	public View getChildView(final int groupPosition,
			final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		gPosition = groupPosition;
		cPosition = childPosition;
		final String menu = getChild(groupPosition, childPosition).toString();
		ViewHolder viewHolder = null;
		// A recycled convertView keeps its ViewHolder tag and the visibility from its previous
		// binding. The rules below therefore set visibility on each listed case instead of
		// assuming a default.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mt_menu_group_child_layout, null);
			viewHolder.tv_menu_name = (TextView) convertView
					.findViewById(R.id.tv_menu_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final MeetingMemberBaseItem item = getGroup(groupPosition);

		// 根据会议模式显示菜单
		if (EMeetingApplication.getUcMeetingMode() == CONSTANTS.MODE_DIRECTOR) {
			// The local user is both host and creator. Rows 4, 5 and 8 always show, and each pair
			// offers one side by the member's state: row 0 or 1 by host role, row 2 or 3 by
			// speaker role, row 6 or 7 by receiving. For a speaker who is receiving, rows 3 and 7
			// show and rows 2 and 6 hide.
			if (EMeetingApplication.getHostID() == EMeetingApplication
					.getUlUserID()
					&& EMeetingApplication.getCreatorID() == EMeetingApplication
							.getUlUserID()) {
				if (childPosition != 4 && childPosition != 5
						&& childPosition != 8) {
					if (childPosition == 0 && isHost(item.getUlUserID())) {
						viewHolder.tv_menu_name.setVisibility(View.GONE);
					} else if (childPosition == 0
							&& !isHost(item.getUlUserID())) {
						viewHolder.tv_menu_name.setVisibility(View.VISIBLE);
					} else if (childPosition == 1 && isHost(item.getUlUserID())) {
						viewHolder.tv_menu_name.setVisibility(View.VISIBLE);
					} else if (childPosition == 1
							&& !isHost(item.getUlUserID())) {
						viewHolder.tv_menu_name.setVisibility(View.GONE);
					} else if (childPosition == 2 && isSpeaker(item.getUlUserID())) {
						viewHolder.tv_menu_name.setVisibility(View.GONE);
					} else if (childPosition == 2 && !isSpeaker(item.getUlUserID())) {
						viewHolder.tv_menu_name.setVisibility(View.VISIBLE);
					} else if (childPosition == 3 && isSpeaker(item.getUlUserID())) {
						viewHolder.tv_menu_name.setVisibility(View.VISIBLE);
					} else if (childPosition == 3 && !isSpeaker(item.getUlUserID())) {
						viewHolder.tv_menu_name.setVisibility(View.GONE);
					} else if (childPosition == 6 && !isRecAV(item.getUlUserID())) {
						viewHolder.tv_menu_name.setVisibility(View.VISIBLE);
					} else if (childPosition == 6 && isRecAV(item.getUlUserID())) {
						viewHolder.tv_menu_name.setVisibility(View.GONE);
					} else if (childPosition == 7 && !isRecAV(item.getUlUserID())) {
						viewHolder.tv_menu_name.setVisibility(View.GONE);
					} else if (childPosition == 7 && isRecAV(item.getUlUserID())) {
						viewHolder.tv_menu_name.setVisibility(View.VISIBLE);
					}
				} else {
					viewHolder.tv_menu_name.setVisibility(View.VISIBLE);
				}
			} else if (EMeetingApplication.getHostID() == EMeetingApplication
					.getUlUserID()) {
				// Host only: rows 0 and 1 are always hidden; rows 4, 5 and 8 always show.
				if (childPosition != 0
						&& childPosition != 1) {
					if (childPosition == 2 && isSpeaker(item.getUlUserID())) {
						viewHolder.tv_menu_name.setVisibility(View.GONE);
					} else if (childPosition == 2 && !isSpeaker(item.getUlUserID())) {
						viewHolder.tv_menu_name.setVisibility(View.VISIBLE);
					} else if (childPosition == 3 && isSpeaker(item.getUlUserID())) {
						viewHolder.tv_menu_name.setVisibility(View.VISIBLE);
					} else if (childPosition == 3 && !isSpeaker(item.getUlUserID())) {
						viewHolder.tv_menu_name.setVisibility(View.GONE);
					} else if (childPosition == 6 && !isRecAV(item.getUlUserID())) {
						viewHolder.tv_menu_name.setVisibility(View.VISIBLE);
					} else if (childPosition == 6 && isRecAV(item.getUlUserID())) {
						viewHolder.tv_menu_name.setVisibility(View.GONE);
					} else if (childPosition == 7 && !isRecAV(item.getUlUserID())) {
						viewHolder.tv_menu_name.setVisibility(View.GONE);
					} else if (childPosition == 7 && isRecAV(item.getUlUserID())) {
						viewHolder.tv_menu_name.setVisibility(View.VISIBLE);
					} else {
						viewHolder.tv_menu_name.setVisibility(View.VISIBLE);
					}
				} else {
					viewHolder.tv_menu_name.setVisibility(View.GONE);
				}
			} else if (EMeetingApplication.getCreatorID() == EMeetingApplication
					.getUlUserID()) {
				// The local user is creator only. Rows 0 and 1 follow the member's host role and
				// every other row is hidden, so for the current host only row 1 shows.
				if (childPosition == 0 && isHost(item.getUlUserID())) {
					viewHolder.tv_menu_name.setVisibility(View.GONE);
				} else if (childPosition == 0 && !isHost(item.getUlUserID())) {
					viewHolder.tv_menu_name.setVisibility(View.VISIBLE);
				} else if (childPosition == 1 && isHost(item.getUlUserID())) {
					viewHolder.tv_menu_name.setVisibility(View.VISIBLE);
				} else if (childPosition == 1 && !isHost(item.getUlUserID())) {
					viewHolder.tv_menu_name.setVisibility(View.GONE);
				} else {
					viewHolder.tv_menu_name.setVisibility(View.GONE);
				}
			} else {
				// In director mode a local user who is neither host nor creator sees no menu rows.
				viewHolder.tv_menu_name.setVisibility(View.GONE);
			}

		} else {
			if (EMeetingApplication.getCreatorID() == EMeetingApplication
					.getUlUserID()) {
				// Outside director mode the creator gets rows 4 and 8; every other row, and every
				// row for other users, is hidden.
				if (childPosition == 0 || childPosition == 1 || childPosition == 2
						|| childPosition == 3 || childPosition == 5 || childPosition == 6 || childPosition == 7) {
					viewHolder.tv_menu_name.setVisibility(View.GONE);
				}
				if( childPosition == 4  || childPosition == 8){
					viewHolder.tv_menu_name.setVisibility(View.VISIBLE);
				}
			} else {
				viewHolder.tv_menu_name.setVisibility(View.GONE);
			}
		}
		// Row 5's label switches to the fixed cancel text while the member broadcasts audio and
		// video. Otherwise it uses the menu string at that position.
		viewHolder.tv_menu_name.setText(childPosition == 5 && isBrocastAV(item) ? "取消广播音视频" : menu);
		// A new listener is attached on each binding, so a recycled view always acts on its
		// current childPosition and member.
		viewHolder.tv_menu_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Child positions map to actions: 0 set host, 1 release host, 2 set speaker, 3
				// release speaker, 4 invite, 5 broadcast toggle, 6 receive, 7 stop receiving, 8
				// kick out. The menus list must follow the same order.
				switch (childPosition) {
				case 0:
					menuCallBack.onSetHost(item.getUlUserID());
					break;
				case 1:
					menuCallBack.onReleaseHost(item.getUlUserID());
					break;
				case 2:
					menuCallBack.onSetSpeaker(item.getUlUserID());
					break;
				case 3:
					menuCallBack.onReleaseSpeaker(item.getUlUserID());
					break;
				case 4:
					menuCallBack.onInvite(item.getUlUserID());
					break;
				case 5:
					// Each member's own broadcast status is the toggle state: a member broadcasting
					// audio and video is stopped, any other is started. The row's label follows it.
					if(!isBrocastAV(item)) {
						menuCallBack.onBroadcastAV(item.getUlUserID());
					} else {
						menuCallBack.onStopBroadcastAV(item.getUlUserID());
					}
					// Rebinds every row, so row 5's label is recomputed from the member's
					// broadcast status as it stands when the list redraws.
					notifyDataSetChanged();
					break;
				case 6:
					menuCallBack.onReceiveAV(item.getUlUserID());
					break;
				case 7:
					menuCallBack.onStopReceiveAV(item.getUlUserID());
					break;
				case 8:
					menuCallBack.onKickOut(item.getUlUserID());
					break;
				default:
					break;
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every menu row is selectable, including rows whose text view is currently hidden.
		return true;
	}

	/**
	 * Caches the menu text view on a recycled child view so findViewById runs only when the view
	 * is first inflated.
	 */
	final static class ViewHolder {
		TextView tv_menu_name;
	}

	/**
	 * 回调函数
	 */
	public interface IMenuCallBack {
		public void onSetHost(long id);

		public void onReleaseHost(long id);

		public void onSetSpeaker(long id);

		public void onReleaseSpeaker(long id);

		public void onInvite(long id);

		public void onReceiveAV(long id);

		public void onStopReceiveAV(long id);

		public void onKickOut(long id);

		public void onBroadcastAudio(long id);

		public void onBroadcastVideo(long id);

		public void onBroadcastAV(long id);
		
		public void onStopBroadcastAV(long id);
	}
}
