package com.melriren.mobile.edusch.ui.child.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.contacts.InviteActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

public class CreateMeetingActivityTest extends ClassroomTestBase {

    private CreateMeetingActivity openCreate() {
        openClassrooms(USER, "张老师的课堂");
        view(main, R.id.ib_add_meeting).performClick();
        return next(CreateMeetingActivity.class);
    }

    @Test
    public void createsRoomWithPickedMembersAndListShowsIt() {
        CreateMeetingActivity create = openCreate();
        ((EditText) view(create, R.id.et_meeting_name)).setText("物理课");
        ((EditText) view(create, R.id.et_meeting_theme)).setText("力学");
        ((EditText) view(create, R.id.passwordEditText)).setText("1234");
        view(create, R.id.ll_meeting_memeber).performClick();
        InviteActivity invite = next(InviteActivity.class);
        pick(invite, "李老师");
        view(invite, R.id.add_to_list).performClick();
        returnTo(create, 1, invite);
        assertEquals("1", ((TextView) view(create, R.id.tv_meeting_member_count)).getText().toString());

        view(create, R.id.btn_extend_func).performClick();
        waitUntil("the screen closes", create::isFinishing);
        returnTo(main);
        waitUntil("the new room in the list", () -> rowWith(rooms, "课堂名称: 物理课") != null);
        assertEquals(new HashSet<>(Arrays.asList(server.userId(USER), server.userId(OTHER))), server.roomMembers("物理课"));
    }

    @Test
    public void fifteenPicksAreRefused() {
        String[] names = new String[15];
        for (int i = 0; i < names.length; i++) {
            names[i] = "学生" + i;
            server.addUser("139000000" + (10 + i), names[i], "test.meeting.example", "研发部");
        }
        CreateMeetingActivity create = openCreate();
        view(create, R.id.ll_meeting_memeber).performClick();
        InviteActivity invite = next(InviteActivity.class);
        pick(invite, names);
        view(invite, R.id.add_to_list).performClick();
        assertEquals(invite.getString(R.string.str_video_max),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(invite.isFinishing());
        assertEquals(0, CreateMeetingActivity.selected.size());
    }
}
