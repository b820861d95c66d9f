/*
 * Tests the classroom list set up by ClassroomTestBase: the user's own rooms come first, then a
 * separator row, then rooms of others the user has joined, each row with a start or join button.
 * Starting one's own room or joining another's opens the meeting screen and records the meeting ID
 * and room ownership in the application. A room with a password asks for it in a dialog and
 * refuses a wrong one.
 */
package com.melriren.mobile.edusch.ui.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melriren.EMeetingApplication;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.child.room.ClassroomTestBase;
import com.melriren.ui.video_conference.MeetingActivity;
import com.melriren.util.CONSTANTS;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MeetingRoomFragmentTest extends ClassroomTestBase {

    /**
     * The label on the start button in the row that shows this room's name.
     */
    private String button(String room) {
        return ((TextView) rowWith(rooms, room).findViewById(R.id.btn_start_meeting)).getText().toString();
    }

    @Test
    public void listShowsOwnRoomsSeparatorThenJoinedRooms() throws Exception {
        // A room owned by OTHER with no password and USER in it, so that it lists under the user's
        // joined rooms.
        roomOf(OTHER, "李老师的语文课", "", USER);
        openClassrooms(USER, "李老师的语文课");
        // A room number is 9 followed by the owner's number.
        assertTrue(screenText(rooms).contains("课堂号码:9" + USER));
        int own = rooms.indexOfChild(rowWith(rooms, "张老师的课堂"));
        int joined = rooms.indexOfChild(rowWith(rooms, "李老师的语文课"));
        // Exactly one row, the separator, sits between the two groups, and it has no meeting item
        // layout.
        assertEquals(own + 2, joined);
        assertNull(rooms.getChildAt(own + 1).findViewById(R.id.ll_meeting_item));
        assertEquals("召 开", button("张老师的课堂"));
        assertEquals("加 入", button("李老师的语文课"));
        assertTrue(screenText(rowWith(rooms, "李老师的语文课")).contains("9" + OTHER));
    }

    @Test
    public void startingOwnRoomFromListOpensItsMeeting() {
        openClassrooms(USER, "张老师的课堂");
        rowWith(rooms, "张老师的课堂").findViewById(R.id.btn_start_meeting).performClick();
        Intent meeting = started(MeetingActivity.class);
        assertEquals(CONSTANTS.FROM_MEETINGS_HALL, meeting.getIntExtra("flag", -1));
        assertEquals(5001, EMeetingApplication.getulMeetingID());
    }

    @Test
    public void othersRoomWithPasswordAsksAndRefusesWrongOne() throws Exception {
        long id = roomOf(OTHER, "李老师的语文课", "8888", USER);
        openClassrooms(USER, "李老师的语文课");
        View join = rowWith(rooms, "李老师的语文课").findViewById(R.id.btn_start_meeting);

        join.performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText("1111");
        // The prompt's view is the password field, and 1111 does not match the room's 8888.
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals("课堂房间密码错误!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        settle(300);
        // Once the error is closed, no meeting screen has been started.
        assertNull(shadowOf(app).getNextStartedActivity());

        join.performClick();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText("8888");
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        // The right password opens the meeting as a join from the hall, with this room's ID as the
        // current meeting.
        Intent meeting = started(MeetingActivity.class);
        assertEquals(CONSTANTS.FROM_MEETINGS_HALL_JOIN, meeting.getIntExtra("flag", -1));
        assertEquals(id, EMeetingApplication.getulMeetingID());
        assertFalse("one who joins another's room does not own it", EMeetingApplication.getIsRoomOwner());
    }
}
