package com.melriren.ui.video_conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melriren.AppTestBase;
import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.core.VideoParam;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.model.RecentModel;
import com.melriren.mobile.edusch.module.RecenListItem;
import com.melriren.mobile.edusch.module.UserInfoStatus;
import com.melriren.mobile.edusch.ui.MainActivity;
import com.melriren.mobile.edusch.ui.SplashActivity;
import com.melriren.standin.client.StandInClient;
import com.melriren.standin.server.StandInServer;
import com.melriren.standin.shadows.ShadowConferenceMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Video meetings and classes, run as the app's user (张老师 unless said) with other users on stand-in clients. */
public class MeetingActivityTest extends AppTestBase {

    private static final String LI = "13800000002";
    private static final String WANG = "13800000003";
    private static final long ROOM = 5001;

    private final List<StandInClient> clients = new ArrayList<>();
    private long mid;

    @Before
    public void sounds() {
        // The device's ringtone and the app's tones, as a media player finds them.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new ShadowMediaPlayer.MediaInfo(600000, 0));
        ShadowMediaPlayer.MediaInfo sound = new ShadowMediaPlayer.MediaInfo(1000, 0);
        for (int raw : new int[] {R.raw.in, R.raw.out}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw), sound);
        }
    }

    @After
    public void close() {
        destroyActivities();
        clients.forEach(StandInClient::close);
    }

    private StandInClient client(String user) throws Exception {
        StandInClient c = new StandInClient("127.0.0.1", StandInServer.DEFAULT_PORT);
        clients.add(c);
        c.login(user, PASSWORD);
        return c;
    }

    private MainActivity main(String user) {
        saveAccount(user, PASSWORD);
        // The app keeps the logged-in user in memory too; a new run of the app starts without it.
        ReflectionHelpers.setStaticField(EMeetingApplication.class, "userInfo", null);
        launch(SplashActivity.class);
        MainActivity main = next(MainActivity.class);
        waitUntil("online", () -> server.isOnline(server.userId(user)));
        // The tabs are set up again once the "connecting" banner goes.
        waitUntil("the connecting banner", () -> main.findViewById(R.id.state_tv) != null);
        waitUntil("connected", () -> main.findViewById(R.id.state_tv) == null);
        return main;
    }

    /** The child of the group (a list row) that shows this text. */
    private View row(ViewGroup list, String text) {
        waitUntil("a row with " + text, () -> find(list, text) != null);
        return find(list, text);
    }

    private static View find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (screenText(group.getChildAt(i)).contains(text)) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    private static void clickRow(ListView list, View row) {
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
    }

    /** The user calls 李老师 by video from the contacts tab. */
    private MeetingActivity dial() {
        MainActivity main = main(USER);
        view(main, R.id.id_tab_bottom_contacts).performClick();
        waitUntil("the contacts", () -> main.findViewById(R.id.lv_friends) != null);
        view(main, R.id.contact_rtn_friend).performClick();
        ListView friends = view(main, R.id.lv_friends);
        clickRow(friends, row(friends, "李老师"));
        view(main, R.id.callVideoButton).performClick();
        return next(MeetingActivity.class);
    }

    /** The user's call to 李老师, who answers: the user is creator, host and director. */
    private MeetingActivity hosting(StandInClient li) {
        MeetingActivity meeting = dial();
        StandInClient.Event invite = li.waitFor("OnIEMMeetingInvite", 5000);
        mid = invite.l(0);
        li.acceptInvitation(mid, invite.l(1));
        waitUntil("李老师 in the meeting", () -> inRoom(li.getUserId()));
        later(5);
        return meeting;
    }

    /** 李老师's call, which the user answers. */
    private MeetingActivity joined(StandInClient li) {
        MeetingActivity meeting = ringing(li);
        view(meeting, R.id.acceptBtn).performClick();
        waitUntil("in the meeting", () -> inRoom(li.getUserId()) && inRoom(server.userId(USER)));
        later(5);
        return meeting;
    }

    private MeetingActivity ringing(StandInClient caller) {
        main(USER);
        mid = caller.call(server.userId(USER), 3);
        return next(MeetingActivity.class);
    }

    private static boolean inRoom(long uid) {
        for (MeetingMemberBaseItem m : EMeetingApplication.getMemberBaseItems()) {
            if (m.getUlUserID() == uid && m.getUserInfoStatus() == UserInfoStatus.USER_IN_ROOM) {
                return true;
            }
        }
        return false;
    }

    /** Lets the device's clock run on. */
    private void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle(100);
    }

    private AlertDialog dialog(String message) {
        waitUntil("the dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void answer(String message, int button) {
        dialog(message).getButton(button).performClick();
        settle(50);
    }

    @Test
    public void startsVideoMeetingWithCheckedContact() throws Exception {
        StandInClient li = client(LI);
        MeetingActivity meeting = hosting(li);
        assertEquals(3, ReflectionHelpers.<Byte>getField((VideoParam) ShadowConferenceMgr.getConnectParam(), "ucVideoSize").intValue());
        assertEquals("轻轻滑动屏幕可显示或隐藏菜单栏", ShadowToast.getTextOfLatestToast());
        assertEquals(8, meeting.findViewById(R.id.layout_callin).getVisibility());
        String panel = screenText(view(meeting, R.id.right_container));
        assertTrue(panel, panel.contains("李老师\n课堂中"));
    }

    @Test
    public void ownerOpensClassroomFromClassroomsTab() throws Exception {
        StandInClient li = client(LI);
        MainActivity main = main(USER);
        view(main, R.id.id_tab_bottom_meeting_room).performClick();
        ListView rooms = view(main, R.id.lv_meeting);
        row(rooms, "张老师的课堂").findViewById(R.id.btn_start_meeting).performClick();
        MeetingActivity meeting = next(MeetingActivity.class);
        waitUntil("in the class", () -> server.meetingMembers(ROOM).contains(server.userId(USER)));
        li.waitFor("OnIEMMeetingInvite", e -> e.l(0) == ROOM, 5000);
        assertFalse(meeting.isFinishing());
    }

    @Test
    public void memberJoinsClassroomFromClassroomsTab() throws Exception {
        StandInClient zhang = client(USER);
        zhang.joinMeetingRoom(ROOM);
        MainActivity main = main(LI);
        view(main, R.id.id_tab_bottom_meeting_room).performClick();
        ListView rooms = view(main, R.id.lv_meeting);
        row(rooms, "张老师的课堂").findViewById(R.id.btn_start_meeting).performClick();
        next(MeetingActivity.class);
        zhang.waitFor("OnMemberBaseItem", e -> e.o(0).get("ulUserID").getAsLong() == server.userId(LI), 5000);
        waitUntil("张老师 seen in the class", () -> inRoom(zhang.getUserId()));
    }

    @Test
    public void classroomOfMoreThanFourteenIsRefused() throws Exception {
        StandInClient li = client(LI);
        for (int i = 0; i < 13; i++) {
            li.addMeetingMember(ROOM, server.addUser("1390000000" + i, "学生" + i), 2);
        }
        MainActivity main = main(USER);
        view(main, R.id.id_tab_bottom_meeting_room).performClick();
        ListView rooms = view(main, R.id.lv_meeting);
        row(rooms, "张老师的课堂").findViewById(R.id.btn_start_meeting).performClick();
        MeetingActivity meeting = next(MeetingActivity.class);
        answer(meeting.getString(R.string.str_members_limit), DialogInterface.BUTTON_POSITIVE);
        assertTrue(meeting.isFinishing());
        assertTrue(server.meetingMembers(ROOM).isEmpty());
    }

    @Test
    public void answersIncomingVideoInvitation() throws Exception {
        StandInClient li = client(LI);
        MeetingActivity meeting = ringing(li);
        assertEquals("李老师", ((TextView) view(meeting, R.id.nameText)).getText().toString());
        assertEquals(meeting.getString(R.string.str_video_incoming), ((TextView) view(meeting, R.id.call_hint)).getText().toString());
        view(meeting, R.id.acceptBtn).performClick();
        li.waitFor("OnAcceptJoinMeeting", 5000);
        waitUntil("in the meeting", () -> server.meetingMembers(mid).contains(server.userId(USER)));
        assertEquals(View.GONE, view(meeting, R.id.layout_callin).getVisibility());
    }

    @Test
    public void rejectsIncomingInvitationByHandOrAfterAMinute() throws Exception {
        StandInClient li = client(LI);
        MeetingActivity meeting = ringing(li);
        view(meeting, R.id.rejectBtn).performClick();
        assertEquals(0, li.waitFor("OnRejectJoinMeeting", 5000).l(2));
        assertTrue(meeting.isFinishing());
        destroyActivities();

        StandInClient wang = client(WANG);
        mid = wang.call(server.userId(USER), 3);
        meeting = next(MeetingActivity.class);
        later(59);
        assertFalse(meeting.isFinishing());
        later(1);
        assertEquals(1, wang.waitFor("OnRejectJoinMeeting", 5000).l(2));
        assertTrue(meeting.isFinishing());
    }

    @Test
    public void memberLeavesAfterConfirmAndRecordIsSaved() throws Exception {
        StandInClient li = client(LI);
        MeetingActivity meeting = joined(li);
        view(meeting, R.id.radioHangup).performClick();
        answer(meeting.getString(R.string.str_exit), DialogInterface.BUTTON_POSITIVE);
        assertEquals(server.userId(USER), li.waitFor("OnMemberLeaveMeeting", 5000).l(0));
        assertTrue(meeting.isFinishing());
        destroyActivities();
        List<RecenListItem> records = new RecentModel().getHistroyCall(server.userId(USER));
        assertEquals(1, records.size());
        assertEquals("李老师", records.get(0).getPeople());
    }

    @Test
    public void hostEndsMeetingForEveryoneAfterConfirm() throws Exception {
        StandInClient li = client(LI);
        MeetingActivity meeting = hosting(li);
        view(meeting, R.id.radioHangup).performClick();
        answer(meeting.getString(R.string.str_end), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(meeting.isFinishing());
        view(meeting, R.id.radioHangup).performClick();
        answer(meeting.getString(R.string.str_end), DialogInterface.BUTTON_POSITIVE);
        assertEquals(mid, li.waitFor("OnEndMeeting", 5000).l(0));
        assertTrue(meeting.isFinishing());
    }
}
