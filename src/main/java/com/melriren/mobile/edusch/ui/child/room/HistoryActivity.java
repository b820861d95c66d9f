/*
 * Shows the signed-in user's classroom history records in a swipe list, with runs of consecutive
 * records for the same people merged into one row. Records come from
 * RecentModel.getHistoryRecords(userId), are grouped by loadData into groupedRecords and displayed
 * through HistoryRecordAdapter. recentDateChange rebuilds that list on every resume and whenever
 * RecentObserver calls back. A swipe delete removes every record behind a row through RecentModel
 * and then reloads. Tapping a row hands the row and the full record list to HistoryDetailActivity
 * through static fields on EMeetingApplication.
 */
package com.melriren.mobile.edusch.ui.child.room;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.bean.SortModel;
import com.melriren.bean.UserInfo;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.adapter.HistoryRecordAdapter;
import com.melriren.mobile.edusch.model.ContactsModel;
import com.melriren.mobile.edusch.model.RecentModel;
import com.melriren.mobile.edusch.module.ContactItem;
import com.melriren.mobile.edusch.module.HistoryRecord;
import com.melriren.mobile.edusch.module.UserInfoStatus;
import com.melriren.mobile.edusch.observers.RecentObserver;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.mobile.edusch.ui.base.swipemenulistview.SwipeMenu;
import com.melriren.mobile.edusch.ui.base.swipemenulistview.SwipeMenuCreator;
import com.melriren.mobile.edusch.ui.base.swipemenulistview.SwipeMenuItem;
import com.melriren.mobile.edusch.ui.base.swipemenulistview.SwipeMenuListView;
import com.melriren.mobile.edusch.ui.personal.information.HistoryDetailActivity;
import com.melriren.util.UIUtils;
import com.melriren.util.log.BaseLog;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends SwipeBackActivity implements RecentObserver.RecentDateChangeListener {

	private static final String TAG = HistoryActivity.class.getSimpleName();
	private SwipeMenuListView mListView;
	private HistoryRecordAdapter adapter;
	private RecentModel module;
	private RecentFragmentEvent event;
	private long userId = 0;
	/**
	 * Records as RecentModel returns them for userId; they are reloaded by recentDateChange and
	 * also handed to the detail screen.
	 */
	private List<HistoryRecord> historyRecords;
	/**
	 * Rows the adapter shows, built by loadData from historyRecords; each row's index and cout
	 * locate its records in historyRecords, so both lists must come from the same load.
	 */
	private List<HistoryRecord> groupedRecords;
	private Button btn_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_fragment_recent);
		// initViewAndData must run first because registerEvent uses mListView, adapter and
		// btn_return, which are assigned there.
		initViewAndData();
		registerEvent();
	}

	private void registerEvent() {
		// Pairs with unRegisterObserver in onDestroy; while registered, RecentObserver can call
		// recentDateChange.
		RecentObserver.getInstance().registerObserver(this);
		event = new RecentFragmentEvent();
		// Long clicks reach this context menu because onItemLongClick returns false and so leaves
		// the event unconsumed.
		registerForContextMenu(mListView);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(event);
		mListView.setOnMenuItemClickListener(event);
		mListView.setOnSwipeListener(event);
		mListView.setCloseInterpolator(event);
		mListView.setOnItemLongClickListener(event);
		btn_return.setOnClickListener(event);
	}

	private void initViewAndData() {
		UIUtils.initSystemBarStyle(this);
		mListView = (SwipeMenuListView) findViewById(R.id.recentListView);
		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_activity_title.setText("课堂记录");
		btn_return = (Button) findViewById(R.id.btn_return);
		createMenuCreator();
		module = new RecentModel();
		// userId is read once here, and every later reload and delete uses it.
		userId = EMeetingApplication.getUserInfo().getUlUserID();
		historyRecords = module.getHistoryRecords(userId);
		groupedRecords = loadData(historyRecords);
		adapter = new HistoryRecordAdapter(this, groupedRecords);
	}

	// Groups consecutive records of the same people into one entry, remembering start index and count
	private List<HistoryRecord> loadData(List<HistoryRecord> recentList) {
		// The same HistoryRecord objects from recentList are returned and changed in place, so the
		// "(n)" suffix, index and cout also appear on the entries of historyRecords. Example:
		// people A, A, B gives A(2) with index 0 and cout 2, then B with index 2 and cout 1.
		List<HistoryRecord> callLog = new ArrayList<HistoryRecord>();
		if (recentList == null || recentList.size() == 0) {
			return callLog;
		}
		if (recentList.size() == 1) {
			HistoryRecord recenListItem = recentList.get(0);
			recenListItem.setIndex(0);
			recenListItem.setCout(1);
			callLog.add(recenListItem);
		} else {
			HistoryRecord recent = null;
			HistoryRecord recentNext = null;
			int cout = 1;
			for (int i = 0; i < recentList.size(); i++) {
				if (recent == null) {
					recent = recentList.get(i);
					recent.setIndex(i);
				} else {
					recentNext = recentList.get(i);
					// The group's first record keeps its plain people value until the group
					// closes, so each comparison is against the name without a suffix.
					if (recent.getPeople().equals(recentNext.getPeople())) {
						cout++;
						// A run that reaches the end of the list has no differing record to close
						// it, so the count suffix is added here; A, B, B ends with B(2).
						if (i == recentList.size() - 1) {
							recent.setPeople(recent.getPeople() + "(" + cout + ")");
						}
					} else {
						if (cout > 1) {
							recent.setPeople(recent.getPeople() + "(" + cout + ")");
						}
						recent.setCout(cout);
						callLog.add(recent);
						cout = 1;
						recent = recentNext;
						recent.setIndex(i);
					}
					// The last group is added here on either branch, because the loop ends without
					// another record to close it.
					if (i == recentList.size() - 1) {
						recent.setCout(cout);
						callLog.add(recent);
					}
				}
			}
		}
		return callLog;
	}

	@Override
	public void onResume() {
		super.onResume();
		BaseLog.print("RecentFragment2.onResume.recentDateChange");
		// Reloading on every resume means changes to the stored records made while this screen was
		// hidden show up on return.
		recentDateChange();
	}

	private void createMenuCreator() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(HistoryActivity.this);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// The width goes through dp2px so the button is 90 dp wide on any screen density.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);
	}

	private class RecentFragmentEvent implements AdapterView.OnItemClickListener,
			SwipeMenuListView.OnMenuItemClickListener, SwipeMenuListView.OnSwipeListener, Interpolator,
			AdapterView.OnItemLongClickListener, View.OnClickListener {
		List<SortModel> contactsList;
		List<MeetingMemberBaseItem> wrap;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HistoryRecord recenListItem = (HistoryRecord) adapter.getItem(position);
			// The detail screen gets the tapped row and the full list, whose positions the row's
			// index and cout refer to, through these static fields instead of Intent extras.
			EMeetingApplication.historyRecord = recenListItem;
			EMeetingApplication.historyRecords = historyRecords;
			startActivity(new Intent(HistoryActivity.this, HistoryDetailActivity.class));
		}

		private void updateUserStatus(List<SortModel> contactsList, List<MeetingMemberBaseItem> wrap) {
			for (MeetingMemberBaseItem member : wrap) {
				ContactItem sortModel = (ContactItem) ContactsModel.find(contactsList, member.getUlUserID());
				assert sortModel != null;
				if (sortModel != null) {
					Log.d(TAG, "updateUserStatus: " + sortModel.getNickName() + " - " + sortModel.getInfoStatus());
					UserInfoStatus infoStatus = sortModel.getInfoStatus();
					member.setUserInfoStatus(infoStatus);
				}
			}
		}

		private boolean isFriendWithNumber(List<SortModel> contactsList, List<UserInfo> wrap) {
			String number = wrap.get(0).getStrUserName();
			boolean hasFriend = false;
			for (SortModel sortModel : contactsList) {
				if (number.equals(sortModel.getName())) {
					hasFriend = true;
					break;
				}
			}
			return hasFriend;
		}

		@Override
		public void onMenuItemClick(int position, SwipeMenu menu, int index) {
			switch (index) {

			case 0:
				// The delete item is the only one the menu creator adds, so it is index 0. The row
				// stands for cout records in historyRecords starting at its index, and all of them
				// are removed.
				HistoryRecord recenListItem = groupedRecords.get(position);
				int itemIndex = recenListItem.getIndex();
				int cout = recenListItem.getCout();
				List<HistoryRecord> temp = new ArrayList<HistoryRecord>();
				// This relies on groupedRecords having been built from this same historyRecords list,
				// so index and cout point into it.
				for (int i = itemIndex; i < itemIndex + cout; i++) {
					temp.add(historyRecords.get(i));
				}
				for (int i = 0; i < temp.size(); i++) {
					// Each record is deleted by its end value together with its user id.
					module.deleteHistoryRecordByUserId(temp.get(i).getEnd(), temp.get(i).getUlUserID());
				}

				adapter.notifyDataSetChanged();
				// The reload rebuilds groupedRecords, which drops the deleted row and recomputes
				// index and cout for the rows that remain.
				recentDateChange();
				break;
			case 1:
				break;
			default:
				break;
			}
		}

		@Override
		public void onSwipeStart(int position) {
		}

		@Override
		public void onSwipeEnd(int position) {
		}

		@Override
		public float getInterpolation(float input) {
			return 0;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			return false;// 不屏蔽长按事件
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_return:
				finish();
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ButterKnife.reset(this);
		RecentObserver.getInstance().unRegisterObserver(this);
	}

	/**
	 * Reloads the records, as RecentActivity does, so a deleted row leaves the list.
	 */
	@Override
	public void recentDateChange() {
		// groupedRecords is cleared and refilled rather than replaced, so the list object given to
		// the adapter's constructor in initViewAndData is the one that changes.
		historyRecords = module.getHistoryRecords(userId);
		groupedRecords.clear();
		groupedRecords.addAll(loadData(historyRecords));
		adapter.notifyDataSetChanged();
	}

	private int dp2px(int dp) {
		// Example: at density 2.0, dp2px(90) gives 180 px; a fractional result is truncated by the
		// cast.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

}
