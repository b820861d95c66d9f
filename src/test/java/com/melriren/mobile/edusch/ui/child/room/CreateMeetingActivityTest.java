/*
 * Drives the create-room screen, which is reached from the "+" button on the classrooms tab,
 * together with its member picker. The first test fills the form, picks a member, saves, and
 * checks the new row and the server's member set. The others check the picker on its own: it
 * refuses too many picks, keeps a company pick after the friends list recycles its row views, and
 * keeps showing avatars after the activity is recreated.
 */
package com.melriren.mobile.edusch.ui.child.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.contacts.InviteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

public class CreateMeetingActivityTest extends ClassroomTestBase {

    private CreateMeetingActivity openCreate() {
        // The seed room's row is the signal that the list has loaded before the add button is
        // pressed.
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
        // The picker's result, under code 1, is handed back to the create screen. The count label
        // should then show the single picked member.
        returnTo(create, 1, invite);
        assertEquals("1", ((TextView) view(create, R.id.tv_meeting_member_count)).getText().toString());

        view(create, R.id.btn_extend_func).performClick();
        // The screen only finishes once the server has answered, so the test waits for that
        // instead of checking straight away.
        waitUntil("the screen closes", create::isFinishing);
        returnTo(main);
        waitUntil("the new room in the list", () -> rowWith(rooms, "课堂名称: 物理课") != null);
        // The server's member set also holds USER, the room's creator, as well as the picked
        // OTHER.
        assertEquals(new HashSet<>(Arrays.asList(server.userId(USER), server.userId(OTHER))), server.roomMembers("物理课"));
    }

    @Test
    public void fifteenPicksAreRefused() {
        String[] names = new String[15];
        // Fifteen users are added to one department so that pick can tick them all. Their phone
        // numbers run from 13900000010 (i = 0) up to 13900000024 (i = 14).
        for (int i = 0; i < names.length; i++) {
            names[i] = "学生" + i;
            server.addUser("139000000" + (10 + i), names[i], "test.meeting.example", "研发部");
        }
        CreateMeetingActivity create = openCreate();
        view(create, R.id.ll_meeting_memeber).performClick();
        InviteActivity invite = next(InviteActivity.class);
        pick(invite, names);
        view(invite, R.id.add_to_list).performClick();
        // Over the limit, add_to_list shows the str_video_max dialog, keeps the picker open, and
        // leaves CreateMeetingActivity.selected empty.
        assertEquals(invite.getString(R.string.str_video_max),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(invite.isFinishing());
        assertEquals(0, CreateMeetingActivity.selected.size());
    }

    @Test
    public void scrollingTheFriendsKeepsTheCompanyPicks() {
        // Forty extra friends of USER make the friends list long enough that scrolling recycles
        // row views.
        for (int i = 0; i < 40; i++) {
            server.addUser("1390001" + (1000 + i), "赵同学" + i, "", "", server.userId(USER));
        }
        CreateMeetingActivity create = openCreate();
        view(create, R.id.ll_meeting_memeber).performClick();
        InviteActivity invite = next(InviteActivity.class);
        pick(invite, "李老师");
        view(invite, R.id.txt_friend).performClick();
        ListView friends = view(invite, R.id.lv_friends);
        clickRow(friends, "李老师");
        waitUntil("the end of the friends", () -> { // 李老师's row scrolls off and its view shows another friend
            friends.scrollListBy(100);
            // The list moves 100 px per poll until the last visible position reaches 41, which is
            // the end of the list. By then the view that first showed 李老师 has been rebound to
            // another friend.
            return friends.getLastVisiblePosition() == 41;
        });
        view(invite, R.id.txt_company).performClick();
        ExpandableListView company = view(invite, R.id.company_list);
        for (int i = 0; i < company.getExpandableListAdapter().getGroupCount(); i++) {
            company.collapseGroup(i); // and open again below, which shows each row anew
        }
        // With no names, pick only waits for the departments and expands them again.
        pick(invite);
        waitUntil("the row of 李老师", () -> rowWith(company, "李老师") != null);
        // The checkbox reflects the selection state that was kept, not a view that simply survived
        // the scrolling.
        assertTrue(((CheckBox) rowWith(company, "李老师").findViewById(R.id.cb)).isChecked());
    }

    @Test
    public void turnedPickerKeepsItsListOptions() {
        view(openCreate(), R.id.ll_meeting_memeber).performClick();
        // A second picker is built from the very intent the create screen started, then set up and
        // recreated, the same way a rotation would.
        ActivityController<InviteActivity> picker = Robolectric.buildActivity(InviteActivity.class,
                started(InviteActivity.class)).setup().recreate();
        ViewGroup lists = view(picker.get(), R.id.layout_content); // the lists it had come back
        // Only the children of layout_content that hold a company_list are checked. The other
        // lists it restores are skipped.
        for (int i = 0; i < lists.getChildCount(); i++) {
            ExpandableListView company = lists.getChildAt(i).findViewById(R.id.company_list);
            if (company != null) {
                waitUntil("the departments", () -> company.getExpandableListAdapter().getGroupCount() > 0);
                company.expandGroup(0);
                // Child 0 is the expanded department's header, so the first member row is child 1.
                waitUntil("a member row", () -> company.getChildCount() > 1);
                assertEquals(View.VISIBLE, company.getChildAt(1).findViewById(R.id.img_avatar).getVisibility());
            }
        }
        // The controller's activity is torn down by hand, since it was built outside the launch
        // and next helpers.
        picker.pause().stop().destroy();
    }
}
