/*
 * Edits the current room's name and theme. The fields are filled from the application's stored
 * meeting item, save sends an edited clone, and the confirming broadcast closes the screen.
 * Nothing here writes to the stored item, so leaving without a confirmation keeps the old values
 * everywhere.
 */
package com.melriren.mobile.edusch.ui.child.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingBaseItem;
import com.melriren.core.ClientSessMgr;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.util.UIUtils;

/**
 * 编辑会议室: changes the room's name and theme. Like MeetingPropertySetupActivity, the change is
 * sent on a clone of EMeetingApplication.getMeetingBaseItem() through CSMUpdataMeetingRoom, and
 * the screen closes when "com.hinew.kemi.update-meeting" reports flag 8 (C2SNotifyImpl then
 * stores the new item).
 */
public class MeetingSetupActivity extends SwipeBackActivity implements View.OnClickListener {

    private EditText et_meeting_name;
    private EditText et_meeting_theme;
    /**
     * Source of the initial texts and template for every update request.
     */
    private MeetingBaseItem meetingBaseItem;
    private UpdatedMeetingRoomBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_activity_meeting_setup);
        UIUtils.initSystemBarStyle(this);
        ((Button) findViewById(R.id.btn_return)).setOnClickListener(this);
        Button btn_extend_func = (Button) findViewById(R.id.btn_extend_func);
        btn_extend_func.setVisibility(View.VISIBLE);
        btn_extend_func.setText(R.string.str_save_info);
        btn_extend_func.setOnClickListener(this);

        // Falls back to a blank item so the screen still opens when the application holds no
        // current room.
        meetingBaseItem = EMeetingApplication.getMeetingBaseItem() != null
                ? EMeetingApplication.getMeetingBaseItem() : new MeetingBaseItem();
        et_meeting_name = (EditText) findViewById(R.id.et_meeting_name);
        et_meeting_theme = (EditText) findViewById(R.id.et_meeting_theme);
        et_meeting_name.setText(meetingBaseItem.getStrMeetingName());
        et_meeting_theme.setText(meetingBaseItem.getStrMeetingTitle());

        receiver = new UpdatedMeetingRoomBroadcastReceiver();
        // Registered in onCreate so a confirmation of any save made on this screen is heard.
        registerReceiver(receiver, new IntentFilter("com.hinew.kemi.update-meeting"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_return:
                finish();
                break;
            case R.id.btn_extend_func:
                updateMeetingRoom();
                break;
            default:
                break;
        }
    }

    /**
     * Each tap sends a fresh request built from the current field texts.
     */
    private void updateMeetingRoom() {
        try {
            // Only the copy carries the new texts; the stored item changes when the server
            // confirms.
            MeetingBaseItem temp = (MeetingBaseItem) meetingBaseItem.clone();
            // Both texts are trimmed; an emptied field sends an empty string.
            temp.setStrMeetingName(et_meeting_name.getText().toString().trim());
            temp.setStrMeetingTitle(et_meeting_theme.getText().toString().trim());
            ClientSessMgr.CSMUpdataMeetingRoom(temp);
        } catch (CloneNotSupportedException e) {
            // If cloning fails, nothing is sent and the screen stays open with no message to the
            // user.
            e.printStackTrace();
        }
    }

    private class UpdatedMeetingRoomBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other flags are ignored; a missing flag reads as 0 and is ignored too.
            if (intent.getIntExtra("flag", 0) == 8) {
                finish();
            }
        }
    }
}
