/*
 * Collects a new room's settings and creates it in two stages. Confirm sends the room through
 * ClientSessMgr.CreateRoomMetting. Only when the registered receiver hears the creation flag does
 * it add every picked member to the returned meeting ID and close the screen. Members pass between
 * this screen and the picker through the static selected list, not through the result Intent, so
 * onCreate and the receiver both empty it. Start time and cycle live in fields that the picker
 * dialogs update and the labels mirror.
 */
package com.melriren.mobile.edusch.ui.child.room;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melriren.bean.MeetingBaseItem;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.core.ClientSessMgr;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.mobile.edusch.ui.contacts.InviteActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.StringUtils;
import com.melriren.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 创建课堂: name, theme, time, repeat cycle, password and members of a new classroom. The room is
 * created with ClientSessMgr.CreateRoomMetting; a time above 0 makes C2SNotifyImpl answer with
 * "com.hinew.kemi.create-meeting" flag 1064 and the new MeetingID, and the picked members are
 * then added to it, as MeetingRoomActivity does.
 */
public class CreateMeetingActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Request code of the member picker; onActivityResult refreshes the count only for this code
     * with RESULT_OK.
     */
    private static final int REQUEST_MEMBERS = 1;

    /** Filled by InviteActivity (flag FROM_MEETINGS_HALL) with the picked members. */
    public static List<MeetingMemberBaseItem> selected = new ArrayList<MeetingMemberBaseItem>();

    private EditText et_meeting_name, et_meeting_theme, passwordEditText;
    private TextView tv_meeting_date, tv_meeting_cycle, tv_meeting_member_count;
    private Button btn_extend_func;
    /** Start of the class; it defaults to now, so the server treats the room as scheduled. */
    private final Calendar time = Calendar.getInstance();
    /** Index of the repeat choice in rg_cycle_type: 0 once, 1 daily, 2 weekly, 3 monthly, 4 yearly. */
    private int cycle;
    /**
     * Hears the creation answer for the whole life of the screen: registered in onCreate, removed
     * in onDestroy.
     */
    private CreateMeetingBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_activity_create_meeting);
        UIUtils.initSystemBarStyle(this);
        // The list is static and outlives earlier screens, so it is emptied here; otherwise
        // members picked for a previous room would be added to this one.
        selected.clear();

        ((Button) findViewById(R.id.btn_return)).setOnClickListener(this);
        btn_extend_func = (Button) findViewById(R.id.btn_extend_func);
        btn_extend_func.setVisibility(View.VISIBLE);
        btn_extend_func.setText(R.string.confirm);
        btn_extend_func.setOnClickListener(this);
        findViewById(R.id.ll_meeting_time).setOnClickListener(this);
        findViewById(R.id.ll_meeting_cycle).setOnClickListener(this);
        findViewById(R.id.ll_meeting_memeber).setOnClickListener(this);

        et_meeting_name = (EditText) findViewById(R.id.et_meeting_name);
        et_meeting_theme = (EditText) findViewById(R.id.et_meeting_theme);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        tv_meeting_date = (TextView) findViewById(R.id.tv_meeting_date);
        tv_meeting_cycle = (TextView) findViewById(R.id.tv_meeting_cycle);
        tv_meeting_member_count = (TextView) findViewById(R.id.tv_meeting_member_count);
        // Shows the default, the moment the screen opened, until the user picks a time.
        showTime();
        tv_meeting_member_count.setText(String.valueOf(selected.size()));

        receiver = new CreateMeetingBroadcastReceiver();
        // Registered before the confirm button can be used, so the answer to a create request
        // cannot arrive unheard.
        registerReceiver(receiver, new IntentFilter("com.hinew.kemi.create-meeting"));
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
            case R.id.ll_meeting_time:
                pickDate();
                break;
            case R.id.ll_meeting_cycle:
                pickCycle();
                break;
            case R.id.ll_meeting_memeber:
                // The picker writes its choice into the static selected list, so the result Intent
                // carries no members.
                Intent intent = new Intent(this, InviteActivity.class);
                intent.putExtra("flag", CONSTANTS.FROM_MEETINGS_HALL);
                startActivityForResult(intent, REQUEST_MEMBERS);
                break;
            case R.id.btn_extend_func:
                createMeeting();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MEMBERS && resultCode == RESULT_OK) {
            // The count is read from the shared list, not from data, which may be null.
            tv_meeting_member_count.setText(String.valueOf(selected.size()));
        }
    }

    /** Date first, then the time of day. */
    private void pickDate() {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only the date is set here; hour and minute keep their old values until the time
                // dialog answers. The label is refreshed only in onTimeSet, so cancelling the time
                // dialog keeps the new date in time while the label still shows the old one.
                time.set(year, month, dayOfMonth);
                // Opened from inside the date callback so the two dialogs run one after the other,
                // seeded with the current hour and minute and using the 24-hour clock.
                new TimePickerDialog(CreateMeetingActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        time.set(Calendar.MINUTE, minute);
                        showTime();
                    }
                }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true).show();
            }
        }, time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showTime() {
        // HH is the 24-hour field, so half past two in the afternoon shows as 14:30.
        tv_meeting_date.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time.getTime()));
    }

    /** abc_meeting_cycle holds rg_cycle_type, whose radio buttons are its direct children. */
    private void pickCycle() {
        View content = View.inflate(this, R.layout.abc_meeting_cycle, null);
        final RadioGroup group = (RadioGroup) content.findViewById(R.id.rg_cycle_type);
        // Checks the button at the stored index so the dialog opens on the last choice; cycle 0
        // checks the first child. This runs before the listener is attached, so it cannot close
        // the dialog straight away.
        group.check(group.getChildAt(cycle).getId());
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(content).show();
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup g, int checkedId) {
                RadioButton button = (RadioButton) g.findViewById(checkedId);
                // The index among the group's children is stored, not the view ID, so the value
                // sent as the cycle property depends only on the order of the buttons in the
                // layout.
                cycle = g.indexOfChild(button);
                tv_meeting_cycle.setText(button.getText());
                // Tapping the button that is already checked fires no change, so in that case the
                // dialog stays open until the user dismisses it.
                dialog.dismiss();
            }
        });
    }

    private void createMeeting() {
        // Trimmed, so a name of only spaces counts as empty and gets the date-time name.
        String name = et_meeting_name.getText().toString().trim();
        MeetingBaseItem item = new MeetingBaseItem();
        // An unnamed room is named after its creation time, as MeetingModel.createMeeting does.
        item.setStrMeetingName(TextUtils.isEmpty(name) ? StringUtils.getDateTime() : name);
        item.setStrMeetingTitle(et_meeting_theme.getText().toString().trim());
        // The password is not trimmed: spaces typed are part of it, and an empty field sends an
        // empty password.
        item.setSzPass(passwordEditText.getText().toString());
        // The stored radio index goes out as is: 0 for once through 4 for yearly.
        item.setnCycleyProperty(cycle);
        // In seconds, like MeetingRoomActivity reads it back.
        item.setUlMeetingTime(time.getTimeInMillis() / 1000);
        // One room per tap: the button stays off until the answer closes the screen.
        btn_extend_func.setEnabled(false);
        // This only sends the request; the outcome arrives later as the broadcast handled by
        // CreateMeetingBroadcastReceiver.
        ClientSessMgr.CreateRoomMetting(item);
    }

    /**
     * Finishes the second stage of creation once the server reports the new room.
     */
    private class CreateMeetingBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other flags on the same action are ignored and leave the screen open; a missing flag
            // reads as 0.
            if (intent.getIntExtra("flag", 0) == CONSTANTS.ROOM_CREATED_OVER) {
                // 0 if the extra is missing.
                long meetingID = intent.getLongExtra("MeetingID", 0);
                // Room members get type 2, as MeetingRoomActivity adds them.
                for (MeetingMemberBaseItem member : selected) {
                    // One request per member; with nobody picked, the room is simply created
                    // empty.
                    ClientSessMgr.AddMeetingMember(meetingID, member.getUlUserID(), 2);
                }
                // Emptied before closing so these members cannot leak into the next use of the
                // shared list.
                selected.clear();
                finish();
            }
        }
    }
}
