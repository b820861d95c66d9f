/*
 * Drives an expandable contact picker in which each group is a department and each child is one of
 * its users. All check state lives on the beans rather than on the views: department flags, user
 * flags, and the flags of the meeting members passed to setSelected. Every bind of a row or group
 * rebuilds its checkbox from those flags. Taps write back to the beans, keep the department flag
 * and the matching meeting member in step, and push an app-wide "anything selected" flag to
 * EMeetingApplication. setSelected must run before setDepartments for existing members to be
 * pre-checked. getCompanySelected turns the checked users into new member items.
 */
package com.melriren.mobile.edusch.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.melriren.EMeetingApplication;
import com.melriren.bean.DepartMentBean;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.bean.UserBean;
import com.melriren.bean.UserInfo;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.model.ContactsModel;
import com.melriren.mobile.edusch.ui.personal.information.ContactsPersonalInformationActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.log.BaseLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint({ "InflateParams", "ResourceAsColor" })
public class ExpandableListAdapter extends BaseExpandableListAdapter {
	// 定义上下文
	private Context mContext;
	// 触摸事件监听器
	private IItemClickListener listener;
	// Called with the group index only when a group checkbox turns on, never when it turns off.
	private IGroupItemClickListener groupItemClickListener;
	// 定义各个部门
	private List<DepartMentBean> departments = new ArrayList<DepartMentBean>();
	// 定义已选成员
	private List<MeetingMemberBaseItem> selected;
	// Shows row checkboxes and lets a row tap toggle its user; when false, row taps do nothing.
	private boolean isEnableCheckBox;
	private boolean isEnableGroupSel;
	private boolean isBgBalck;
	private boolean isEnableGroupIndicator;
	private boolean isEnableAvatar;
	private boolean isEnableDetails;
	// Chooses the binding mode for users already in the meeting. When true, their box mirrors the
	// member's own flag and stays usable. When false, their box is forced checked and disabled.
	private boolean isDisableCheckBox;
	private boolean isEnableStatus;
	private DisplayImageOptions options;
	// Recomputed from scratch by each getCompanySelected call.
	private int selCount;
	// Overrides the parent's onLoadingComplete without calling it, so avatars shown through this
	// listener get no fade-in; they are saved to disk instead.
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// The file name is the last path segment up to its first dot, so ".../head/abc.png" is
			// saved as "abc.jpeg".
			String[] splits = imageUri.split("/");
			try {
				saveMyBitmap(loadedImage,
						splits[splits.length - 1].split("\\.")[0]);
			} catch (Exception e) {
				// A failed save is only printed; the avatar is still shown.
				e.printStackTrace();
			}
		}

		// 将加载完成的头像以 JPEG 格式保存到本地图片目录
		public void saveMyBitmap(Bitmap bmp, String fileName)
				throws Exception {
			File dir = new File(CONSTANTS.PICTURE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, fileName + ".jpeg");
			// If the file already exists this returns false, and the stream below overwrites it
			// anyway.
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				// Quality 80 on JPEG's 0 to 100 scale.
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		}
	};

	/**
	 * 用于记录组和子项的位置
	 */
	public static int gPosition, cPosition;

	// Marks every incoming member as checked, then keeps the same list. isInMeeting,
	// getCheckBoxState and ChangeCkStateInMeeting all read and write it later. A null or empty
	// list leaves those helpers treating nobody as a meeting member.
	public void setSelected(List<MeetingMemberBaseItem> selected) {
		if (selected != null && selected.size() != 0) {
			for (MeetingMemberBaseItem item : selected) {
				item.setChecked(true);
			}
		}
		this.selected = selected;
	}

	public void setListener(IItemClickListener listener) {
		this.listener = listener;
	}

	public void setGroupItemClickListener(
			IGroupItemClickListener groupItemClickListener) {
		this.groupItemClickListener = groupItemClickListener;
	}

	// Only sets flags to true, never clears them. A user matches when its userid text equals the
	// member's numeric id as text, so id 42 matches "42" but not "042". The list is not redrawn
	// here.
	public void setDepartments(List<DepartMentBean> departments) {
		this.departments = departments;
		if (selected != null && selected.size() != 0) {
			for (DepartMentBean bean : departments) {
				for (MeetingMemberBaseItem member : selected) {
					for (UserBean item : bean.getUsers()) {
						if (item.getUserid().equals(
								String.valueOf(member.getUlUserID()))) {
							BaseLog.print(item.getNickname());
							item.setChecked(true);
						}
					}
				}
			}
		}
	}

	// Unchecks every user with this id in every department, so someone listed under two
	// departments is cleared in both.
	public void removeDuplicates(int userID) {
		if (departments != null && departments.size() != 0) {
			for (DepartMentBean bean : departments) {
				for (UserBean item : bean.getUsers()) {
					if (item.getUserid().equals(String.valueOf(userID))) {
						item.setChecked(false);
					}
				}
			}
		}
	}

	// Runs the full collection only to refresh selCount; the built list is discarded.
	public int getSelCount() {
		getCompanySelected();
		return selCount;
	}

	/**
	 * 生成分组标题：部门名称加组内人数
	 * 
	 * @param groupPosition
	 *            组下标
	 * @return 分组标题
	 */
	private String getGroupTitle(int groupPosition) {
		// For a department "Sales" with 3 users this gives "Sales(3)".
		String title = departments.get(groupPosition).getDepartmentname() + "("
				+ getChildrenCount(groupPosition) + ")";
		return title;
	}

	private boolean isEnableCheckBox() {
		return isEnableCheckBox;
	}

	public void setEnableCheckBox(boolean isEnableCheckBox) {
		this.isEnableCheckBox = isEnableCheckBox;
	}

	public boolean isEnableGroupSel() {
		return isEnableGroupSel;
	}

	public void setEnableGroupSel(boolean isEnableGroupSel) {
		this.isEnableGroupSel = isEnableGroupSel;
	}

	public boolean isBgBalck() {
		return isBgBalck;
	}

	public void setBgBalck(boolean isBgBalck) {
		this.isBgBalck = isBgBalck;
	}

	public boolean isEnableGroupIndicator() {
		return isEnableGroupIndicator;
	}

	/**
	 * 设置分组是否有指示器
	 * 
	 * @param isEnableGroupIndicator
	 *            是否有指示器
	 */
	public void setEnableGroupIndicator(boolean isEnableGroupIndicator) {
		this.isEnableGroupIndicator = isEnableGroupIndicator;
	}

	public boolean isEnableAvatar() {
		return isEnableAvatar;
	}

	public void setEnableAvatar(boolean isEnableAvatar) {
		this.isEnableAvatar = isEnableAvatar;
	}

	public boolean isEnableDetails() {
		return isEnableDetails;
	}

	public void setEnableDetails(boolean isEnableDetails) {
		this.isEnableDetails = isEnableDetails;
	}

	public boolean isDisableCheckBox() {
		return isDisableCheckBox;
	}

	public void setDisableCheckBox(boolean isDisableCheckBox) {
		this.isDisableCheckBox = isDisableCheckBox;
	}

	public boolean isEnableStatus() {
		return isEnableStatus;
	}

	public void setEnableStatus(boolean isEnableStatus) {
		this.isEnableStatus = isEnableStatus;
	}

	// Avatars use the same drawable for loading, empty and failed states and are drawn circular
	// with a zero-width border. Memory and disk caching are off, so every bind downloads again and
	// the save listener writes the file again.
	public ExpandableListAdapter(Context context) {
		mContext = context;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.u128) // Resource or drawable
				.showImageForEmptyUri(R.drawable.u128) // Resource or drawable
				.showImageOnFail(R.drawable.u128) // Resource or drawable
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.displayer(
						new CircleBitmapDisplayer(Color.WHITE, 0))
				.build();
	}

	@Override
	public int getGroupCount() {
		return departments.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return departments.get(groupPosition).getUsers().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupTitle(groupPosition);
	}

	@Override
	public UserBean getChild(int groupPosition, int childPosition) {
		return departments.get(groupPosition).getUsers().get(childPosition);
	}

	// Every group and child id is 0, which is consistent with hasStableIds returning false.
	@Override
	public long getGroupId(int groupPosition) {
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

	// True only when isactive equals exactly 1.
	public boolean isActive(int groupPosition, int childPosition) {
		final UserBean model = getChild(groupPosition, childPosition);
		return model.getIsactive() == 1 ? true : false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is ignored, so no old listener
		// can survive on a reused group box.
		LinearLayout view = (LinearLayout) LinearLayout.inflate(mContext,
				R.layout.contact_group_layout, null);
		TextView group_title = (TextView) view.findViewById(R.id.group_title);
		ImageView group_state = (ImageView) view.findViewById(R.id.group_state);
		CheckBox ck = (CheckBox) view.findViewById(R.id.cb);
		group_title.setText(getGroup(groupPosition).toString());
		if (isBgBalck()) {
			view.setBackgroundColor(mContext.getResources().getColor(R.color.black));
			group_title.setTextColor(EMeetingApplication.getContext()
					.getResources().getColor(R.color.white));
		}
		if (isEnableGroupIndicator()) {
			if (isExpanded) {
				group_state.setBackgroundResource(R.drawable.contacts_expand);
			} else {
				group_state.setBackgroundResource(R.drawable.contacts_collapse);
			}
		} else {
			group_state.setVisibility(View.INVISIBLE);
		}
		if (!isEnableGroupSel()) {
			ck.setVisibility(View.GONE);
		}
		if (departments.get(groupPosition).isChecked()) {
			// This runs before the listener below is attached, so restoring the state does not
			// fire it. The box is only ever set here, never cleared.
			ck.setChecked(true);
		}
		ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The order matters. The group flag is set first, then every child, then the
				// app-wide flag is recomputed, then the callback runs, and the redraw comes last
				// so rows rebind from the updated flags.
				departments.get(groupPosition).setChecked(isChecked);
				setChildsCheckedStates(groupPosition, isChecked);
				isSelected();
				if (isChecked) {
					groupItemClickListener.onGroupItemClick(groupPosition);
				}
				notifyDataSetChanged();
			}
		});
		return view;
	}

	/**
	 * 定义联系人选择列表数据容器
	 */
	static final class ViewHolder {
		// 联系人姓名
		TextView tvTitle;
		// 联系人checkBox
		CheckBox cb;
		// 联系人头像
		ImageView img_avatar;
		// 点击区域
		RelativeLayout rl_item;
		// 详情按钮
		ImageButton btn_details;
	}

	@SuppressLint("NewApi")
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// These statics record the last row drawn, which is not necessarily the last row tapped.
		gPosition = groupPosition;
		cPosition = childPosition;
		final UserBean mContent = getChild(groupPosition, childPosition);
		ViewHolder viewHolder = null;
		// Rows are recycled. The holder caches the child views so only the first inflation pays
		// for findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.contact_group_child_layout, null);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.title);
			viewHolder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			viewHolder.rl_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_item);
			viewHolder.img_avatar = (ImageView) convertView
					.findViewById(R.id.img_avatar);
			viewHolder.btn_details = (ImageButton) convertView
					.findViewById(R.id.btn_details);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (isBgBalck()) {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.black));
			viewHolder.tvTitle.setTextColor(EMeetingApplication.getContext()
					.getResources().getColor(R.color.white));
		}
		// A row view reused for another contact must not report that contact's change.
		if (!mContent.getUserid().equals(viewHolder.cb.getTag())) {
			viewHolder.cb.setOnCheckedChangeListener(null);
		}
		// Remembers which user this box now shows, for the comparison on the next bind.
		viewHolder.cb.setTag(mContent.getUserid());
		if (isDisableCheckBox()) {
			if (isInMeeting(mContent)) {
				// For a meeting member, the user's flag is overwritten with the member's own flag.
				mContent.setChecked(getCheckBoxState(mContent));
				viewHolder.cb.setChecked(getCheckBoxState(mContent));
			} else {
				// This is overridden by the child-flag check just below, so the row's own flag
				// decides the box either way.
				if (departments.get(groupPosition).isChecked()) {
					viewHolder.cb.setChecked(true);
				}
				if (!departments.get(groupPosition).getUsers()
						.get(childPosition).isChecked()) {
					viewHolder.cb.setChecked(false);
				} else {
					viewHolder.cb.setChecked(true);
				}
			}
		} else {
			// Meeting members are locked as checked in this mode; their box cannot be toggled.
			if (isInMeeting(mContent)) {
				viewHolder.cb.setChecked(true);
				viewHolder.cb.setEnabled(false);
			} else {
				if (departments.get(groupPosition).isChecked()) {
					viewHolder.cb.setChecked(true);
				}
				if (!departments.get(groupPosition).getUsers()
						.get(childPosition).isChecked()) {
					viewHolder.cb.setChecked(false);
					viewHolder.cb.setBackground(mContext.getResources()
							.getDrawable(R.drawable.not_select));
				} else {
					viewHolder.cb.setChecked(true);
					viewHolder.cb.setBackground(mContext.getResources()
							.getDrawable(R.drawable.select));
				}
			}
		}
		// INVISIBLE keeps the box's space in the layout, unlike GONE.
		viewHolder.cb.setVisibility(isEnableCheckBox() ? View.VISIBLE
				: View.INVISIBLE);
		viewHolder.img_avatar.setVisibility(isEnableCheckBox() ? View.VISIBLE
				: View.GONE);
		// Rebound on every bind. It fires on any later setChecked, including the ones the row
		// click makes, and it reports only the child position, not the group.
		viewHolder.cb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isSelected();
						listener.onItemClick(childPosition);
					}
				});
		final ViewHolder holder = viewHolder;
		// A direct tap on the box has already toggled it. Forwarding to the row makes the row
		// handler flip the stored flag and redraw the box from it.
		viewHolder.cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.rl_item.performClick();
			}
		});
		viewHolder.tvTitle.setText(mContent.getNickname());
		viewHolder.rl_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored flag is flipped (a tap on the box has already toggled the box itself).
				// The box, the group flag and the matching meeting member are then brought in line
				// with it.
				if (isEnableCheckBox()) {
					CheckBox cb = holder.cb;
					departments.get(groupPosition).getUsers().get(childPosition)
							.setChecked(!departments.get(groupPosition).getUsers().get(childPosition).isChecked());
					if (departments.get(groupPosition).getUsers()
							.get(childPosition).isChecked()) {
						cb.setBackground(mContext.getResources()
								.getDrawable(R.drawable.select));
						cb.setChecked(true);
					} else {
						cb.setBackground((mContext.getResources()
								.getDrawable(R.drawable.not_select)));
						cb.setChecked(false);
					}
					// Keeps the department flag true only while every user in it is checked.
					if (isChildAllSelected(groupPosition)) {
						departments.get(groupPosition).setChecked(true);
					} else {
						departments.get(groupPosition).setChecked(false);
					}
					// Copies the user's new flag onto any meeting member with the same id.
					ChangeCkStateInMeeting(departments.get(groupPosition)
							.getUsers().get(childPosition));
				}
			}
		});
		viewHolder.btn_details.setVisibility(isEnableDetails() ? View.VISIBLE
				: View.GONE);
		viewHolder.btn_details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EMeetingApplication.getContext(),
						ContactsPersonalInformationActivity.class);
				// Needed because the activity is started from the application context, not from an
				// activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				UserInfo wrap = ContactsModel.wrap(mContent);
				intent.putExtra("USERINFO_MODULE", (Parcelable) wrap);
				EMeetingApplication.getContext().startActivity(intent);
			}
		});
		BaseLog.print("mContent.getPicHead()=" + mContent.getPicHead());
		if (isEnableAvatar()) {
			viewHolder.img_avatar.setVisibility(View.VISIBLE);
			// The request URL is the server URL with the user's picHead path appended.
			ImageLoader.getInstance().displayImage(
					CONSTANTS.getServerUrl() + mContent.getPicHead(),
					viewHolder.img_avatar, options, animateFirstListener);
		} else {
			viewHolder.img_avatar.setVisibility(View.GONE);
		}
		return convertView;
	}

	// Fades an image in only the first time its URI loads in this process. Later loads of the same
	// URI appear at once. The list is static and synchronized, so all instances share it.
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// The nested conditional reduces to count == size. A group with no users therefore counts as
	// fully selected (0 == 0).
	public boolean isChildAllSelected(int groupPosition) {
		int count = 0;
		for (UserBean bean : departments.get(groupPosition).getUsers()) {
			if (bean.isChecked()) {
				count++;
			}
		}
		return (count == departments.get(groupPosition).getUsers().size()) ? true
				: (count < departments.get(groupPosition).getUsers().size()) ? false
						: false;
	}

	private void setChildsCheckedStates(int groupPosition, boolean isChecked) {
		for (UserBean bean : departments.get(groupPosition).getUsers()) {
			bean.setChecked(isChecked);
		}
	}

	// Resets the app-wide flag and sets it again if any user in any department is checked. The
	// break only leaves the inner loop; the outer loop keeps going, which changes nothing.
	private void isSelected() {
		EMeetingApplication.setCompnaySelected(false);
		for (int i = 0; i < departments.size(); i++) {
			for (UserBean bean : departments.get(i).getUsers()) {
				if (bean.isChecked()) {
					EMeetingApplication.setCompnaySelected(true);
					break;
				}
			}
		}
	}

	// Returns the first matching member's own flag. It returns false when nobody matches or no
	// members were given.
	private boolean getCheckBoxState(UserBean mContent) {
		if (selected == null || selected.size() == 0) {
			return false;
		}
		for (MeetingMemberBaseItem bean : selected) {
			if (String.valueOf(bean.getUlUserID()).equals(mContent.getUserid())) {
				return bean.isChecked();
			}
		}
		return false;
	}

	// Membership is the same id-as-text match used by setDepartments.
	private boolean isInMeeting(UserBean mContent) {
		if (selected == null || selected.size() == 0) {
			return false;
		}
		for (MeetingMemberBaseItem bean : selected) {
			if (String.valueOf(bean.getUlUserID()).equals(mContent.getUserid())) {
				return true;
			}
		}
		return false;
	}

	// Updates every member with a matching id, not just the first one.
	private void ChangeCkStateInMeeting(UserBean mContent) {
		if (selected == null || selected.size() == 0) {
			return;
		}
		for (MeetingMemberBaseItem bean : selected) {
			if (String.valueOf(bean.getUlUserID()).equals(mContent.getUserid())) {
				bean.setChecked(mContent.isChecked());
			}
		}
	}

	// The local list hides the field of the same name. Each checked user is wrapped and turned
	// into a new member item. A user checked under two departments is added and counted twice.
	public List<MeetingMemberBaseItem> getCompanySelected() {
		selCount = 0;
		List<MeetingMemberBaseItem> selected = new ArrayList<MeetingMemberBaseItem>();
		for (int i = 0; i < departments.size(); i++) {
			for (UserBean bean : departments.get(i).getUsers()) {
				if (bean.isChecked()) {
					selected.add(ContactsModel.exchangeMMBI(ContactsModel.wrap(bean)));
					selCount++;
				}
			}
		}
		return selected;
	}

	public interface IGroupItemClickListener {
		public void onGroupItemClick(int position);
	}

	// Receives only the child position, so the group must be found another way.
	public interface IItemClickListener {
		public void onItemClick(int position);
	}


}
