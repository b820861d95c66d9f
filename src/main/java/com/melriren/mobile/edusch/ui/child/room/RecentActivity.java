/*
 * Shows the current user's call history as a swipeable list in which consecutive records with the
 * same contact are merged into one row. onCreate loads the records from RecentModel into
 * histroyCall and folds them with loadData into tempRecent, which backs RecentAdapter. It then
 * registers this activity with RecentObserver and wires the list and return button to one
 * RecentFragmentEvent. Each change notice, each onResume and each swipe-delete goes through
 * recentDateChange, which reloads, refolds and redraws through the handler. Merged rows keep the
 * start index and count of their run so that a delete can map a row back to histroyCall.
 */
package com.melriren.mobile.edusch.ui.child.room;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.melriren.mobile.edusch.adapter.RecentAdapter;
import com.melriren.mobile.edusch.model.ContactsModel;
import com.melriren.mobile.edusch.model.RecentModel;
import com.melriren.mobile.edusch.module.ContactItem;
import com.melriren.mobile.edusch.module.RecenListItem;
import com.melriren.mobile.edusch.module.UserInfoStatus;
import com.melriren.mobile.edusch.observers.RecentObserver;
import com.melriren.mobile.edusch.ui.base.swipemenulistview.SwipeMenu;
import com.melriren.mobile.edusch.ui.base.swipemenulistview.SwipeMenuCreator;
import com.melriren.mobile.edusch.ui.base.swipemenulistview.SwipeMenuItem;
import com.melriren.mobile.edusch.ui.base.swipemenulistview.SwipeMenuListView;
import com.melriren.mobile.edusch.ui.personal.information.RecentDetailActivity;
import com.melriren.util.UIUtils;
import com.melriren.util.log.BaseLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近
 *
 */
public class RecentActivity extends Activity implements RecentObserver.RecentDateChangeListener {
    private static final String TAG = RecentActivity.class.getSimpleName();
    private SwipeMenuListView mListView;
    private RecentAdapter adapter;
    protected static final int RECENT_DATA_CHANGED = 0;
    private Button btn_return;
    private RecentFragmentEvent event;
    /**
     * Raw records in the order RecentModel returns them; merged rows in tempRecent point into this
     * list by start index and count, so both must come from the same load.
     */
    List<RecenListItem> histroyCall;
    /**
     * Merged rows shown by the adapter; this same list object is refilled on every reload rather
     * than replaced.
     */
    List<RecenListItem> tempRecent;
    private RecentModel module;
    private long userId = 0L;
    /**
     * Created on the main thread while the activity is constructed, so its messages run there;
     * recentDateChange sends RECENT_DATA_CHANGED to make the adapter redraw.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECENT_DATA_CHANGED:
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_fragment_recent);

        // Views, the swipe menu and the adapter must exist before registerEvent attaches them and
        // their listeners.
        initViewAndData();

        registerEvent();

    }

    private void registerEvent() {
        RecentObserver.getInstance().registerObserver(this);
        event = new RecentFragmentEvent();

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
        TextView tv_activitytitle = (TextView) findViewById(R.id.tv_activity_title);
        tv_activitytitle.setText("会议记录");
        btn_return = (Button) findViewById(R.id.btn_return);
        // create a MenuCreator
        createMenuCreator();
        module = new RecentModel();
        // The initial load and every reload use the user ID read once here.
        userId = EMeetingApplication.getUserInfo().getUlUserID();
        histroyCall = module.getHistroyCall(userId);
        tempRecent = loadData(histroyCall);
        adapter = new RecentAdapter(this, tempRecent);
    }


    /**
     * 把从数据库里获取的数据根据联系人做分类
     *
     * @return 合并相邻同一联系人后的记录列表
     */
    private List<RecenListItem> loadData(List<RecenListItem> recentList) {
        // Walks the records once, keeping the head of the current run of equal getPeople values.
        // When the contact changes or the list ends, the head gets the run length via setCout and,
        // if the run is longer than one, a "(n)" suffix on its name. The items passed in are
        // changed in place. Example: A, A, B gives A(2) with index 0 and count 2, then B with
        // index 2 and count 1.
        List<RecenListItem> callLog = new ArrayList<RecenListItem>();
        if (recentList != null && recentList.size() != 0) {
            // A single record is its own run; null or empty input returns an empty list.
            if (recentList.size() == 1) {
                RecenListItem recenListItem = recentList.get(0);
                recenListItem.setIndex(0);
                recenListItem.setCout(1);
                callLog.add(recenListItem);
            } else {
                RecenListItem recent = null;
                RecenListItem recentNext = null;
                int cout = 1;
                for (int i = 0; i < recentList.size(); i++) {
                    if (recent == null) {
                        recent = recentList.get(i);
                        recent.setIndex(i);
                    } else {
                        recentNext = recentList.get(i);
                        if (recent.getPeople().equals(recentNext.getPeople())) {
                            cout++;
                            // When a run reaches the last element, the suffix is added here
                            // because the else branch that normally adds it is not reached.
                            if (i == recentList.size() - 1) {
                                recent.setPeople(recent.getPeople() + "(" + cout + ")");
                            }
                        } else {
                            if (cout > 1) {
                                recent.setPeople(recent.getPeople() + "(" + cout + ")");
                            }
                            recent.setCout(cout);
                            callLog.add(recent);
                            cout=1;
                            recent = recentNext;
                            recent.setIndex(i);
                        }
                        // The last element closes whichever run is open, whether it started at
                        // this element or continued from earlier ones.
                        if (i == recentList.size() - 1) {
                            recent.setCout(cout);
                            callLog.add(recent);
                        }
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
        // Reloads each time the activity returns to the foreground, in addition to the load
        // already done in onCreate.
        recentDateChange();
    }

    /**
     * 最近向左划后  显示的菜单布局
     */
    private void createMenuCreator() {
        // Every row gets the same single delete item, so onMenuItemClick only sees menu index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        RecentActivity.this);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);

    }

    /**
     * 向Activity 提供相应的点击事件
     *
     */
    private class RecentFragmentEvent implements AdapterView.OnItemClickListener,
            SwipeMenuListView.OnMenuItemClickListener, SwipeMenuListView.OnSwipeListener, Interpolator,
            AdapterView.OnItemLongClickListener, View.OnClickListener {
        List<SortModel> contactsList;
        List<MeetingMemberBaseItem> wrap;
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked merged row and the whole raw history are handed to RecentDetailActivity
            // through static fields on EMeetingApplication, which must be set before
            // startActivity.
            RecenListItem recenListItem = (RecenListItem) adapter.getItem(position);
            EMeetingApplication.recenListItem=recenListItem;
            EMeetingApplication.recenListItemes = histroyCall;
            Intent intent=new Intent(RecentActivity.this,RecentDetailActivity.class);
            startActivity(intent);
        }


        /**
         * 更新各个用户的 用户状态
         * @param contactsList
         * @param wrap
         */
        private void updateUserStatus(List<SortModel> contactsList,List<MeetingMemberBaseItem> wrap) {
            // Copies the contact's status onto each meeting member found by user ID in
            // contactsList; members with no match keep their current status.
            for (MeetingMemberBaseItem member : wrap) {
                ContactItem sortModel = (ContactItem) ContactsModel.find(contactsList, member.getUlUserID());
                assert sortModel != null;
                if ( sortModel != null ){
                    Log.d(TAG, "updateUserStatus: "+ sortModel.getNickName() +" - " + sortModel.getInfoStatus()) ;
                    UserInfoStatus infoStatus = sortModel.getInfoStatus();
                    member.setUserInfoStatus(infoStatus);
                }
            }
        }

        /**
         * 判断是否有相同的号码
         * @param contactsList
         * @param wrap
         * @return
         */
        private boolean isFriendWithNumber(List<SortModel> contactsList,
                                           List<UserInfo> wrap) {

            boolean hasFriend = false;
            // Only the first element's user name is compared, against each contact's name; wrap
            // must hold at least one element or get(0) throws.
            String number = wrap.get(0).getStrUserName();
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
                    // The row's start index and count select its run in histroyCall; for example a
                    // row with index 3 and count 2 deletes records 3 and 4, each by begin time and
                    // user ID.
                    RecenListItem recent =tempRecent.get(position);
                    int inde = recent.getIndex();
                    int cout = recent.getCout();
                    List<RecenListItem> temp = new ArrayList<RecenListItem>();
                    for (int i = inde; i < inde+cout; i++) {
                        temp.add(histroyCall.get(i));
                    }
                    for (int i=0;i<temp.size();i++){
                        module.deleteRecord(temp.get(i).getBegin(),temp.get(i).getUlUserID());
                    }
                    // 删除记录后重新加载数据并更新UI
                    recentDateChange();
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
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            return false;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_return:
                    RecentActivity.this.finish();
                    break;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
        // Unregisters the observer added in registerEvent so no change notices reach this finished
        // activity.
        RecentObserver.getInstance().unRegisterObserver(this);
    }

    /**
     *接收通知 当 最近 的 数据发生改变时候   更改UI
     */
    @Override
    public void recentDateChange() {
        // Called by RecentObserver and from this class alike: reloads from the model, rebuilds the
        // merged rows inside the existing tempRecent list, then posts the redraw so
        // notifyDataSetChanged runs on the main thread.
        histroyCall = module.getHistroyCall(userId);
        tempRecent.clear();
        tempRecent.addAll(loadData(histroyCall));
        handler.sendEmptyMessage(RECENT_DATA_CHANGED);
        Log.d(TAG, "recentDateChange");
    }

    /**
     * Converts density-independent pixels to pixels for this screen, truncating; 90 dp at density
     * 2.0 gives 180.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
}
