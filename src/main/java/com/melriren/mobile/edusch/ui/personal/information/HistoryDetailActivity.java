/*
 * Shows the details of one recent-call history entry: a header with the other party's name and
 * audio/video call buttons, above a list of that party's records. The selected record and the full
 * record list are read from static fields of EMeetingApplication. The selected record's index and
 * count pick the consecutive slice of the list to show. The contact is loaded from the local
 * database by user id, or built from the record itself if that lookup fails. Starting a call adds
 * both the current user and the contact to the shared member list and then finishes this screen.
 */
package com.melriren.mobile.edusch.ui.personal.information;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.bean.UserInfo;
import com.melriren.db.DbHelper;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.adapter.HistoryRecordAdapter;
import com.melriren.mobile.edusch.module.HistoryNickName;
import com.melriren.mobile.edusch.module.HistoryRecord;
import com.melriren.mobile.edusch.module.UserInfoStatus;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.mobile.edusch.ui.meeting.DialingActivity;
import com.melriren.ui.video_conference.MeetingActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明： 最近通话详情
 */
public class HistoryDetailActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Despite its name, this header label shows the contact's nickname, set at the end of
     * initData.
     */
    private TextView tv_phone;
    private ImageButton img_btn_voice_call, img_btn_video_call; // 语音通话, 视频通话
    private ListView lv_recent_detail;// 列表
    private LayoutInflater mInflater;
    /**
     * Header row inflated in initView. It holds tv_phone and both call buttons, which is why they
     * are found through headview rather than the activity.
     */
    private LinearLayout headview;
    private Button btn_return; // 返回按键
    /**
     * Filled in initData, from the database or from the fallback branch, and read by every call
     * action.
     */
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_activity_recent_detail);
        // initView must run first because registEvent and initData both use the views it looks up.
        initView();
        registEvent();
        initData();
    }

    private void registEvent() {
        img_btn_voice_call.setOnClickListener(this);
        img_btn_video_call.setOnClickListener(this);
        btn_return.setOnClickListener(this);
    }

    private void initView() {
        UIUtils.initSystemBarStyle(this);
        mInflater = LayoutInflater.from(this);
        lv_recent_detail = (ListView) findViewById(R.id.lv_recent_detail);
        headview = (LinearLayout) mInflater.inflate(
                R.layout.abc_activity_recent_detail_header, null);
        // The header is added before initData sets the adapter. Older ListView versions reject
        // addHeaderView once an adapter is set.
        lv_recent_detail.addHeaderView(headview);
        tv_phone = (TextView) headview.findViewById(R.id.tv_phone);
        img_btn_voice_call = (ImageButton) headview.findViewById(R.id.img_btn_voice_call);
        img_btn_video_call = (ImageButton) headview.findViewById(R.id.img_btn_video_call);

        btn_return = (Button) findViewById(R.id.btn_return); // 返回

        TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
        // The title is a fixed string rather than a resource.
        tv_activity_title.setText("课堂详情");

    }

    private void initData() {
        // Both static fields must be set before this screen starts. A null selected record makes
        // the lookup below throw.
        HistoryRecord recenListItem = EMeetingApplication.historyRecord;
        List<HistoryRecord> recenListItemes = EMeetingApplication.historyRecords;
        try {

            DbHelper<UserInfo> dbHelper = new DbHelper<UserInfo>();
            // queryForEq returns a list, and get(0) throws when no row matches. Any exception here
            // falls through to building the contact from the record.
            userInfo = dbHelper.queryForEq(UserInfo.class, "ulUserID",
                    recenListItem.getUlUserID()).get(0);

        } catch (Exception e) {
            userInfo = new UserInfo();
            // The fallback assumes the selected record is a HistoryNickName. Another subtype would
            // fail this cast.
            HistoryNickName recentNickItem = (HistoryNickName) recenListItem;
            // The stored nickname is used without its last character. A five-character value
            // becomes its first four characters.
            userInfo.setStrNickName(recentNickItem.getNickName().substring(0,
                    recentNickItem.getNickName().length() - 1));
            userInfo.setStrUserName(recentNickItem.getUserPhoneNumber());
            userInfo.setUlUserID(Long.valueOf(recenListItem.getUlUserID()));
        }

        // The slice runs from index to index + cout - 1. With index 3 and cout 2, records 3 and 4
        // are shown. A range past the end of the list throws.
        int index = recenListItem.getIndex();
        int cout = recenListItem.getCout();

        List<HistoryRecord> temp = new ArrayList<HistoryRecord>();
        for (int i = index; i < index + cout; i++) {
            temp.add(recenListItemes.get(i));
        }

        tv_phone.setText(userInfo.getStrNickName());
        lv_recent_detail.setAdapter(new HistoryRecordAdapter(this, temp));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_btn_voice_call: // 语音通信
                callByKemi(CONSTANTS.MEETING_TYPE_AUDIO);
                break;
            case R.id.img_btn_video_call: // 视频通信
                callByKemi(CONSTANTS.MEETING_TYPE_VIDEO);
                break;
            case R.id.btn_return: // 返回 键
                finish();
                break;
            default:
                break;

        }
    }

    /**
     * 发起语音或视频通话
     */
    private void callByKemi(short callType) {
            // Without an active network, the user is sent to network setup and no call starts.
            if (!UIUtils.isNetworkActive(this)) {
                UIUtils.setupNet(this);
            } else {
                Intent vIntent;
                if (callType == CONSTANTS.MEETING_TYPE_VIDEO) {
                    vIntent = new Intent(this, MeetingActivity.class);
                    EMeetingApplication.setIsRoomOwner(true);
                } else {
                    vIntent = new Intent(this, DialingActivity.class);
                }
                EMeetingApplication.setMeetingType(callType);
                vIntent.putExtra(CONSTANTS.IS_DIAL, true);
                vIntent.putExtra(CONSTANTS.EXTRA_MEETING_TYPE, callType);
                // The current user is added to the member list first, marked as already in the
                // room, and the contact is added after it.
                MeetingMemberBaseItem baseItem = new MeetingMemberBaseItem();
                baseItem.setStrNickName(EMeetingApplication.getUserInfo().getStrNickName());
                baseItem.setStrUserName(EMeetingApplication.getUserInfo().getStrUserName());
                baseItem.setUlUserID(EMeetingApplication.getUlUserID());
                baseItem.setUserInfoStatus(UserInfoStatus.USER_IN_ROOM);
                EMeetingApplication.addToMemberBaseItems(baseItem);
                MeetingMemberBaseItem bean = new MeetingMemberBaseItem();
                bean.setStrNickName(userInfo.getStrNickName());
                bean.setUlUserID(userInfo.getUlUserID());
                bean.setStrUserName(userInfo.getStrUserName());
                bean.setUcStatus(userInfo.getUcStatus());
                bean.setRemarkName(userInfo.getRemarkName());
                EMeetingApplication.addToMemberBaseItems(bean);
                startActivity(vIntent);
                // Finishing after starting the call means leaving the call screen does not return
                // to this detail page.
                finish();
            }

    }


    /**
     * 系统电话呼出
     */
    private void callBySystemPhone() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // Same direct-dial behaviour as in the contact screen: the user name is used as the phone
        // number.
        intent.setData(Uri.parse("tel:" + userInfo.getStrUserName()));
        startActivity(intent);
    }

    /**
     * 发送SMS
     */
    private void sendSMS() {
        // Opens a messaging app addressed to the user name, with no message body.
        Uri smsToUri = Uri.parse("smsto:" + userInfo.getStrUserName());
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
                smsToUri);
        startActivity(intent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar home item closes the screen. The event is still passed to the
            // superclass, and its return value is returned.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
