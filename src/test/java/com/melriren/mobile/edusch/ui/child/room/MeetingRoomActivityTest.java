/*
 * Drives a room's detail page, which is opened by tapping one of the user's rooms in the
 * classrooms list. Each test either uses the seed room or makes a new one with roomOf, then reads
 * the page's labels and its member grid. The room field is set by openRoom and shared by the
 * helpers. The setup screens, the add cell, the start cell and a member notification are each
 * followed back to the page, and the result is checked against the labels, the grid or the server.
 */
package com.melriren.mobile.edusch.ui.child.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melriren.EMeetingApplication;
import com.melriren.core.C2SNotifyImpl;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.contacts.InviteActivity;
import com.melriren.ui.video_conference.MeetingActivity;
import com.melriren.util.CONSTANTS;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

public class MeetingRoomActivityTest extends ClassroomTestBase {

    private static final String SEED_ROOM = "张老师的课堂";

    /**
     * Set by openRoom. text, cell, grid and saveAndReturn all read it.
     */
    private MeetingRoomActivity room;

    private MeetingRoomActivity openRoom(String name) {
        openClassrooms(USER, name);
        room = openMyRoom(name);
        return room;
    }

    private String text(int id) {
        return ((TextView) view(room, id)).getText().toString();
    }

    /** A cell of the members grid: members first, then "add members", then "start". */
    private View cell(int index) {
        ListView grid = view(room, R.id.lv_meeting_room);
        int[] cells = {R.id.rl_meeting_memeber_one, R.id.rl_meeting_memeber_two,
                R.id.rl_meeting_memeber_there, R.id.rl_meeting_memeber_four};
        // Child 0 of the grid is skipped, and each child after it holds four cells. For example,
        // index 2 is child 1, cell rl_meeting_memeber_there; index 4 is child 2, cell
        // rl_meeting_memeber_one.
        return grid.getChildAt(1 + index / 4).findViewById(cells[index % 4]);
    }

    private String grid() {
        // The whole grid as one string, so tests can check names without knowing which cell holds
        // them.
        return screenText(view(room, R.id.lv_meeting_room));
    }

    /** Saves a setup screen, waits for it to close on the server's answer and comes back to the room page. */
    private void saveAndReturn(Activity setup) {
        view(setup, R.id.btn_extend_func).performClick();
        // Waiting on isFinishing before returnTo makes sure the page is resumed only after the
        // server's answer has been applied.
        waitUntil("the setup screen closes", setup::isFinishing);
        returnTo(room);
    }

    @Test
    public void roomPageShowsDetailsAndMembers() throws Exception {
        roomOf(USER, "物理课", "", OTHER);
        openRoom("物理课");
        // The room number label shows the owner's account prefixed with "9".
        assertEquals("9" + USER, text(R.id.tv_meeting_num));
        assertEquals("物理课", text(R.id.tv_meeting_name));
        // Only the date part of the label is compared, because roomOf schedules the room at the
        // current time.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(R.id.tv_meeting_date).substring(0, 10));
        assertEquals("(人数:2人)", text(R.id.tv_meeting_member_count));
        assertEquals("私有会议", text(R.id.tv_meeting_type));
        assertEquals("无密码", text(R.id.tv_meeting_password));
        assertTrue(grid(), grid().contains("张老师") && grid().contains("李老师"));
        // A room that has a time shows the delete button. The seed room, which has none, hides it.
        assertEquals(View.VISIBLE, view(room, R.id.ll_meeting_delete).getVisibility());
    }

    @Test
    public void setupScreensSaveAndRoomPageShowsChange() {
        openRoom(SEED_ROOM);
        assertEquals("数学公开课", text(R.id.tv_meeting_theme));
        assertEquals("公开会议", text(R.id.tv_meeting_type));
        // The default room, which has no time, shows no date and cannot be deleted.
        assertEquals("", text(R.id.tv_meeting_date));
        assertEquals(View.INVISIBLE, view(room, R.id.ll_meeting_delete).getVisibility());
        view(room, R.id.ll_meeting_edit).performClick();
        MeetingSetupActivity setup = next(MeetingSetupActivity.class);
        ((EditText) view(setup, R.id.et_meeting_name)).setText("几何课");
        ((EditText) view(setup, R.id.et_meeting_theme)).setText("三角形");
        saveAndReturn(setup);
        assertEquals("几何课", text(R.id.tv_meeting_name));
        assertEquals("三角形", text(R.id.tv_meeting_theme));

        view(room, R.id.ll_meeting_type).performClick();
        MeetingPropertySetupActivity property = next(MeetingPropertySetupActivity.class);
        view(property, R.id.rb_private_meeting).performClick();
        saveAndReturn(property);
        assertEquals("私有会议", text(R.id.tv_meeting_type));

        view(room, R.id.ll_meeting_password).performClick();
        MeetingPasswordSetupActivity password = next(MeetingPasswordSetupActivity.class);
        view(password, R.id.rb_have_password).performClick();
        // Cancelling the password dialog has to leave the "no password" choice checked.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("a cancelled password means none", R.id.rb_no_password,
                ((RadioGroup) view(password, R.id.rg_select_password)).getCheckedRadioButtonId());
        view(password, R.id.rb_have_password).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("abc");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        saveAndReturn(password);
        assertEquals("有密码", text(R.id.tv_meeting_password));
        // The saved password is also read from the application's current meeting item, not only
        // from the page's label.
        assertEquals("abc", EMeetingApplication.getMeetingBaseItem().getSzPass());
        view(room, R.id.ll_meeting_password).performClick();
        // This reopens the password screen and saves with nothing changed, to prove the existing
        // password is not wiped.
        saveAndReturn(next(MeetingPasswordSetupActivity.class));
        assertEquals("saving without a new choice keeps the password", "有密码", text(R.id.tv_meeting_password));
        assertEquals("abc", EMeetingApplication.getMeetingBaseItem().getSzPass());
    }

    @Test
    public void advancedSetupShowsTransportChoicesAndSavesNothing() {
        openRoom(SEED_ROOM);
        view(room, R.id.ll_meeting_advance_setup).performClick();
        MeetingAdvanceSetupActivity advance = next(MeetingAdvanceSetupActivity.class);
        int[][] choices = {{R.id.rg_select_data_protocol, R.id.rb_data_tcp_protocol},
                {R.id.rg_select_audio_protocol, R.id.rb_audio_tcp_protocol}, {R.id.rg_select_video_protocol, R.id.rb_video_tcp_protocol}};
        for (int[] choice : choices) {
            // Every protocol group starts on its TCP button.
            assertEquals(choice[1], ((RadioGroup) view(advance, choice[0])).getCheckedRadioButtonId());
        }
        assertTrue(screenText(advance).contains("UDP") && screenText(advance).contains("RTP"));
        view(advance, R.id.rb_video_udp_protocol).performClick();
        view(advance, R.id.btn_extend_func).performClick();
        // Saving a changed choice does not close the screen. Only the return button does.
        assertFalse(advance.isFinishing());
        view(advance, R.id.btn_return).performClick();
        assertTrue(advance.isFinishing());
    }

    @Test
    public void deletingRoomClosesPageAndListDropsIt() throws Exception {
        roomOf(USER, "物理课", "", OTHER);
        openRoom("物理课");
        view(room, R.id.ll_meeting_delete).performClick();
        waitUntil("the room page closes", room::isFinishing);
        returnTo(main);
        // The wait requires the seed room to be present as well, so an empty list that has not
        // loaded yet does not count as the room being gone.
        waitUntil("the list without the room", () -> rowWith(rooms, SEED_ROOM) != null && rowWith(rooms, "物理课") == null);
        assertTrue(server.roomMembers("物理课").isEmpty());
    }

    @Test
    public void addingMembersUpdatesRoomAndGrid() {
        long zhao = server.addUser("13900000001", "赵同学", "test.meeting.example", "研发部");
        openRoom(SEED_ROOM);
        // The seed room has two members, so cell 2 is the add-members cell.
        cell(2).performClick();
        InviteActivity invite = next(InviteActivity.class);
        pick(invite, "赵同学");
        view(invite, R.id.add_to_list).performClick();
        // The picker's result, under code 1, is delivered back to the room page. The grid then
        // refreshes on its own, which is why the test waits for it.
        returnTo(room, 1, invite);
        waitUntil("the grid with the new member", () -> grid().contains("赵同学"));
        assertTrue(grid(), grid().contains("张老师") && grid().contains("李老师"));
        assertEquals("(人数:3人)", text(R.id.tv_meeting_member_count));
        // The server's member set is polled, because the add reaches it asynchronously.
        waitUntil("the server's room", () -> server.roomMembers(SEED_ROOM).equals(
                new HashSet<>(Arrays.asList(server.userId(USER), server.userId(OTHER), zhao))));
    }

    @Test
    public void startCellOpensMeetingOfThisRoom() {
        openRoom(SEED_ROOM);
        // With two members and the add cell at index 2, index 3 is the start cell.
        cell(3).performClick();
        Intent meeting = started(MeetingActivity.class);
        // The meeting screen is started as coming from the meetings hall, as a video meeting. The
        // application's globals must hold this room's id and mark the user as owner.
        assertEquals(CONSTANTS.FROM_MEETINGS_HALL, meeting.getIntExtra("flag", -1));
        assertEquals(CONSTANTS.MEETING_TYPE_VIDEO, meeting.getShortExtra("meetingType", (short) 0));
        assertEquals(5001, EMeetingApplication.getulMeetingID());
        assertTrue(EMeetingApplication.getIsRoomOwner());
    }

    @Test
    public void memberReportedLaterRedrawsGrid() {
        openRoom(SEED_ROOM);
        // The notifier is called directly on the main looper's handler, as if the server had
        // reported a new member of meeting 5001.
        new C2SNotifyImpl(new Handler(Looper.getMainLooper())).OnMeetingMemberInfo(5001, 1003, "王同学", 1);
        waitUntil("the grid shows the new member", () -> grid().contains("王同学"));
        // With three members the grid has five cells, so the start cell moves to index 4, which is
        // the first cell of grid child 2.
        assertEquals("the start cell moves to a second row", View.VISIBLE, cell(4).getVisibility());
    }
}
