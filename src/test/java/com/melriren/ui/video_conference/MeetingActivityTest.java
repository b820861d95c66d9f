/*
 * Runs the app's video meeting screen against the server and against other users logged in through
 * StandInClient. Each test checks what the app shows and the events those clients receive. The
 * setup helpers build on one another: main logs the app in as a user and waits for the connection.
 * dial, hosting, ringing, joined and openRoom each reach a MeetingActivity in one role, and
 * hosting and ringing record the meeting id in mid. await, dialog, answer, pick and row wait for
 * client events, dialogs, menu entries and list rows while the app runs. Every client goes into
 * clients and is closed after each test, once the activities are destroyed.
 */
package com.melriren.ui.video_conference;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melriren.AppTestBase;
import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.core.VideoParam;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.model.RecentModel;
import com.melriren.mobile.edusch.module.RecenListItem;
import com.melriren.mobile.edusch.module.UserBroadcastStatus;
import com.melriren.mobile.edusch.module.UserInfoStatus;
import com.melriren.mobile.edusch.ui.MainActivity;
import com.melriren.mobile.edusch.ui.SplashActivity;
import com.melriren.mobile.edusch.ui.meeting.InvitedJoinMeetingActivity;
import com.melriren.standin.client.StandInClient;
import com.melriren.standin.client.StandInClient.Event;
import com.melriren.standin.server.StandInServer;
import com.melriren.standin.shadows.ShadowConferenceMgr;
import com.melriren.util.CONSTANTS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Video meetings and classes: the app's user (张老师 unless said) with others on stand-in clients. */
public class MeetingActivityTest extends AppTestBase {

    private static final String LI = "13800000002";
    private static final String WANG = "13800000003";
    /**
     * The classroom id that the room tests open in the app and pass to the server and clients.
     */
    private static final long ROOM = 5001;

    /**
     * Every client made by client, so that close can shut them all after the test.
     */
    private final List<StandInClient> clients = new ArrayList<>();
    /**
     * The current call's meeting id, set by hosting and ringing and then used when a client acts
     * on the meeting.
     */
    private long mid;

    /**
     * Registers the media the app plays so the media player shadow can prepare it. The default
     * ringtone gets a duration of 600000 ms, and the in and out tones get 1000 ms each, all with
     * no preparation delay.
     */
    @Before
    public void sounds() {
        // The device's ringtone and the app's tones, as its media player finds them.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(
                RingtoneManager.TYPE_RINGTONE)), new ShadowMediaPlayer.MediaInfo(600000, 0));
        for (int raw : new int[] {R.raw.in, R.raw.out}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + app.getPackageName() + "/" + raw), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /**
     * Activities are destroyed before the clients close, after every test.
     */
    @After
    public void close() {
        destroyActivities();
        clients.forEach(StandInClient::close);
    }

    /**
     * Connects to the server on the loopback address and default port, then logs in. An
     * IOException becomes an AssertionError, which fails the test without a throws clause on
     * callers.
     */
    private StandInClient client(String user) {
        try {
            StandInClient c = new StandInClient("127.0.0.1", StandInServer.DEFAULT_PORT);
            clients.add(c);
            c.login(user, PASSWORD);
            return c;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private MainActivity main(String user) {
        // The saved account lets the splash screen log in on its own and go to MainActivity.
        saveAccount(user, PASSWORD);
        // The app also keeps the logged-in user in memory; a new run starts without it.
        ReflectionHelpers.setStaticField(EMeetingApplication.class, "userInfo", null);
        launch(SplashActivity.class);
        MainActivity main = next(MainActivity.class);
        waitUntil("online", () -> server.isOnline(server.userId(user)));
        // The tabs are set up again when the "connecting" banner goes, at the service's next tick.
        long start = System.currentTimeMillis();
        // banner[0] records whether the connecting banner was ever seen. Once it has been seen,
        // the wait ends when it is gone; if it never shows, the wait ends 3500 ms after start. So
        // a banner seen at 200 ms and gone at 900 ms ends the wait at 900, and one never seen ends
        // it at 3500.
        boolean[] banner = {false};
        waitUntil("connected", () -> (banner[0] |= main.findViewById(R.id.state_tv) != null)
                ? main.findViewById(R.id.state_tv) == null : System.currentTimeMillis() - start > 3500);
        return main;
    }

    /** The first view under root, root included, that matches. */
    private static View any(View root, Predicate<View> match) {
        // Depth first, parent before children, so the first match in tree order wins; null when
        // nothing matches.
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = any(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of the list that shows this text. */
    private View row(ViewGroup list, String text) {
        // Only direct children of list count as rows. Text deeper inside a row therefore matches
        // the row, not the text view.
        Predicate<View> row = v -> v.getParent() == list && screenText(v).contains(text);
        waitUntil("a row with " + text, () -> any(list, row) != null);
        return any(list, row);
    }

    private void check(ListView list, String name) {
        View row = row(list, name);
        // performItemClick with the row's position runs the list's item listener, checking the
        // contact as a tap would.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** The user calls 李老师 by video from the contacts tab. */
    private MeetingActivity dial() {
        MainActivity main = main(USER);
        view(main, R.id.id_tab_bottom_contacts).performClick();
        waitUntil("the contacts", () -> main.findViewById(R.id.lv_friends) != null);
        waitUntilDialogsClose();
        view(main, R.id.contact_rtn_friend).performClick();
        check(view(main, R.id.lv_friends), "李老师");
        view(main, R.id.callVideoButton).performClick();
        return next(MeetingActivity.class);
    }

    /** The user's call, which 李老师 answers: the user creates, hosts and directs the meeting. */
    private MeetingActivity hosting(StandInClient li) {
        // The invite's first long is the meeting id. The second is passed back when accepting or
        // rejecting.
        MeetingActivity meeting = dial();
        Event invite = await(li, "OnIEMMeetingInvite", e -> true);
        mid = invite.l(0);
        li.acceptInvitation(mid, invite.l(1));
        waitUntil("李老师 in the meeting", () -> inRoom(li.getUserId()));
        // Five seconds of device time pass once both users are in the meeting.
        later(5);
        return meeting;
    }

    private MeetingActivity ringing(StandInClient caller) {
        main(USER);
        // The caller dials the user with 3 as the last argument. The meeting id it returns goes
        // into mid.
        mid = caller.call(server.userId(USER), 3);
        return next(MeetingActivity.class);
    }

    /** 李老师 calls the user, who answers. */
    private MeetingActivity joined(StandInClient li) {
        // The incoming-call screen is answered with the accept button. Both users must then be in
        // the room in the app's member list.
        MeetingActivity meeting = ringing(li);
        view(meeting, R.id.acceptBtn).performClick();
        waitUntil("in the meeting", () -> inRoom(li.getUserId()) && inRoom(server.userId(USER)));
        later(5);
        return meeting;
    }

    private MeetingActivity openRoom(MainActivity main) {
        view(main, R.id.id_tab_bottom_meeting_room).performClick();
        // The classroom's row in the meeting-room tab has its own start button.
        row(view(main, R.id.lv_meeting), "张老师的课堂").findViewById(R.id.btn_start_meeting).performClick();
        return next(MeetingActivity.class);
    }

    private static boolean inRoom(long uid) {
        // Reads the app's own member list, so it shows what the app has learned, not what the
        // server holds.
        return EMeetingApplication.getMemberBaseItems().stream().anyMatch(m -> m.getUlUserID() == uid
                && m.getUserInfoStatus() == UserInfoStatus.USER_IN_ROOM);
    }

    /**
     * Counts the members the app lists as broadcasting audio and video.
     */
    private static long broadcasting() {
        return EMeetingApplication.getMemberBaseItems().stream().filter(m ->
                m.getUserBroadcastStatus() == UserBroadcastStatus.BROCAST_AUDIO_VIDEO).count();
    }

    /** Lets the device's clock run on. */
    private void later(int seconds) {
        // Moves the main looper's clock so that tasks due within that time run, then settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle(100);
    }

    private AlertDialog dialog(String message) {
        // The latest dialog must be showing and carry exactly this message. An earlier dialog, or
        // one with another text, does not count.
        waitUntil(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void answer(String message, int button) {
        dialog(message).getButton(button).performClick();
        settle(50);
    }

    /** Runs the app until the client has got a matching event, and takes it. */
    private Event await(StandInClient c, String name, Predicate<Event> match) {
        // A one-element array lets the lambda pass the event out.
        Event[] got = new Event[1];
        waitUntil(name, () -> {
            try {
                // waitFor throws AssertionError when no match has arrived within its wait. The
                // error is caught and returns false, so the outer wait keeps the app running and
                // tries again.
                got[0] = c.waitFor(name, match, 1);
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        return got[0];
    }

    private static Predicate<Event> state(long uid, long state) {
        // Matches events whose second long is the user id and whose third is the state. The tests
        // use it on OnBrocastMember with states 0 and 3.
        return e -> e.l(1) == uid && e.l(2) == state;
    }

    /** Opens the members panel and the menu of this member, and picks the entry. */
    private void pick(MeetingActivity meeting, String member, String entry) {
        view(meeting, R.id.txt_members).performClick();
        ExpandableListView list = view(meeting, R.id.lv_members);
        // The member's row gives a flat position, which becomes a packed position and then its
        // group index. Expanding that group shows the member's menu below it.
        int group = ExpandableListView.getPackedPositionGroup(
                list.getExpandableListPosition(list.getPositionForView(row(list, member))));
        list.expandGroup(group);
        Predicate<View> item = v -> v.getId() == R.id.tv_menu_name && v.isShown()
                && entry.contentEquals(((TextView) v).getText());
        // Entries may lie below the visible rows. For k up to 8, the list scrolls child k of the
        // group to the top until the entry is shown, letting 50 ms of looper time pass each time.
        for (int k = 0; k < 9 && any(list, item) == null; k++) { // scrolls down the menu
            list.setSelectionFromTop(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, k)), 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        waitUntil(entry, () -> any(list, item) != null);
        any(list, item).performClick();
        settle(50);
    }

    private void assertLayout(MeetingActivity meeting, Class<?> type) {
        // The layout in use is the fragment in layout_container, so its class is waited for.
        waitUntil(type.getSimpleName(), () -> type.isInstance(
                meeting.getFragmentManager().findFragmentById(R.id.layout_container)));
    }

    @Test
    public void startsVideoMeetingWithCheckedContact() {
        StandInClient li = client(LI);
        // A stored VQTag of 1 must lead to a video size of 5 in the parameters the app connects
        // with.
        app.getSharedPreferences("VIDEO_QUALITY", 0).edit().putInt("VQTag", 1).commit();
        MeetingActivity meeting = hosting(li);
        VideoParam param = (VideoParam) ShadowConferenceMgr.getConnectParam();
        assertEquals(5, ReflectionHelpers.<Byte>getField(param, "ucVideoSize").intValue());
        // The hint toast after joining, and a panel line showing 李老师 in class.
        assertEquals("轻轻滑动屏幕可显示或隐藏菜单栏", ShadowToast.getTextOfLatestToast());
        String panel = screenText(view(meeting, R.id.right_container));
        assertTrue(panel, panel.contains("李老师\n课堂中"));
    }

    @Test
    public void callClosesWhenTheOnlyInviteeRejects() {
        StandInClient li = client(LI);
        MeetingActivity meeting = dial();
        Event invite = await(li, "OnIEMMeetingInvite", e -> true);
        // When the only invitee rejects, the app must close the call, and the server must hold no
        // members for it.
        li.rejectInvitation(invite.l(0), invite.l(1), 0);
        waitUntil("the call closes", () -> meeting.isFinishing() && server.meetingMembers(invite.l(0)).isEmpty());
    }

    @Test
    public void ownerOpensClassroomAndInvitesItsMembers() {
        StandInClient li = client(LI);
        MeetingActivity meeting = openRoom(main(USER));
        // Opening one's own classroom puts the user in it on the server and sends 李老师 an invite
        // for ROOM.
        waitUntil("in the class", () -> server.meetingMembers(ROOM).contains(server.userId(USER)));
        await(li, "OnIEMMeetingInvite", e -> e.l(0) == ROOM);
        assertFalse(meeting.isFinishing());
    }

    @Test
    public void memberJoinsClassroom() {
        StandInClient zhang = client(USER);
        // 张老师 joins through a client first. 李老师 then opens the same room in the app, and the
        // client must learn of 李老师's arrival.
        zhang.joinMeetingRoom(ROOM);
        MeetingActivity meeting = openRoom(main(LI));
        await(zhang, "OnMemberBaseItem", e -> e.o(0).get("ulUserID").getAsLong() == server.userId(LI));
        waitUntil("张老师 seen in the class", () -> inRoom(zhang.getUserId()));
        view(meeting, R.id.radioHangup).performClick();
        answer(meeting.getString(R.string.str_exit), BUTTON_POSITIVE);
        destroyActivities();
        // The record names the classroom's creator as the other party.
        RecenListItem record = new RecentModel().getHistroyCall(server.userId(LI)).get(0);
        // The record is read after the activities are destroyed and holds the classroom creator's
        // id.
        assertEquals(String.valueOf(zhang.getUserId()), record.getUlUserID());
        assertEquals("张老师", record.getPeople());
    }

    /** Adds new users to the classroom until it has this many members. */
    private void fillRoom(StandInClient c, int members) {
        // The loop adds members - 2 users, so fillRoom(c, 15) adds 13, numbered 1390000002 to
        // 13900000014.
        for (int i = 2; i < members; i++) {
            c.addMeetingMember(ROOM, server.addUser("139000000" + i, "学生" + i, "", ""), 2);
        }
    }

    @Test
    public void classroomOfMoreThanFourteenIsRefused() {
        fillRoom(client(LI), 15);
        MeetingActivity meeting = openRoom(main(USER));
        // Fifteen members are over the limit. The warning dialog is confirmed, the activity
        // finishes and nobody joins on the server.
        answer(meeting.getString(R.string.str_members_limit), BUTTON_POSITIVE);
        assertTrue(meeting.isFinishing());
        assertTrue(server.meetingMembers(ROOM).isEmpty());
    }

    @Test
    public void atFifteenMembersInvitingIsRefused() {
        StandInClient li = client(LI);
        // Fourteen members can open. A fifteenth is added once the user is in, and after the app
        // lists 15, invite shows a toast and starts no picker.
        fillRoom(li, 14);
        MeetingActivity meeting = openRoom(main(USER));
        waitUntil("in the class", () -> server.meetingMembers(ROOM).contains(server.userId(USER)));
        li.addMeetingMember(ROOM, server.addUser("13900000099", "新同学", "", ""), 2);
        waitUntil("15 members", () -> EMeetingApplication.getMemberBaseItems().size() == 15);
        view(meeting, R.id.radioInvite).performClick();
        assertEquals(meeting.getString(R.string.warning_number_limit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void answersIncomingVideoInvitation() {
        StandInClient li = client(LI);
        MeetingActivity meeting = ringing(li);
        assertEquals("李老师", ((TextView) view(meeting, R.id.nameText)).getText().toString());
        assertEquals(meeting.getString(R.string.str_video_incoming), ((TextView) view(meeting, R.id.call_hint)).getText().toString());
        view(meeting, R.id.acceptBtn).performClick();
        // Accepting sends the caller OnAcceptJoinMeeting, puts the user in the meeting and hides
        // the call-in layout.
        await(li, "OnAcceptJoinMeeting", e -> true);
        waitUntil("in the meeting", () -> server.meetingMembers(mid).contains(server.userId(USER)));
        assertEquals(View.GONE, view(meeting, R.id.layout_callin).getVisibility());
    }

    @Test
    public void rejectsIncomingInvitationByHandOrAfterAMinute() {
        StandInClient li = client(LI);
        MeetingActivity meeting = ringing(li);
        view(meeting, R.id.rejectBtn).performClick();
        // A rejection by hand sends 0 as the third long; the rejection after a minute below sends
        // 1.
        assertEquals(0, await(li, "OnRejectJoinMeeting", e -> true).l(2));
        assertTrue(meeting.isFinishing());
        destroyActivities();

        StandInClient wang = client(WANG);
        mid = wang.call(server.userId(USER), 3);
        meeting = next(MeetingActivity.class);
        // After 59 seconds of ringing the call is still open. One more second rejects it.
        later(59);
        assertFalse(meeting.isFinishing());
        later(1);
        assertEquals(1, await(wang, "OnRejectJoinMeeting", e -> true).l(2));
        assertTrue(meeting.isFinishing());
    }

    @Test
    public void memberLeavesAfterConfirmAndRecordIsSaved() {
        StandInClient li = client(LI);
        MeetingActivity meeting = joined(li);
        view(meeting, R.id.radioHangup).performClick();
        answer(meeting.getString(R.string.str_exit), BUTTON_POSITIVE);
        // The leave event names the user as its first long.
        assertEquals(server.userId(USER), await(li, "OnMemberLeaveMeeting", e -> true).l(0));
        assertTrue(meeting.isFinishing());
        destroyActivities();
        // The wake lock held during the meeting must be released once the activities are
        // destroyed.
        assertFalse("the screen may sleep again", ShadowPowerManager.getLatestWakeLock().isHeld());
        // Exactly one history record, naming the caller 李老师 as the other party.
        List<RecenListItem> records = new RecentModel().getHistroyCall(server.userId(USER));
        assertEquals(1, records.size());
        assertEquals(String.valueOf(li.getUserId()), records.get(0).getUlUserID());
    }

    @Test
    public void hostEndsMeetingForEveryoneAfterConfirm() {
        StandInClient li = client(LI);
        MeetingActivity meeting = hosting(li);
        view(meeting, R.id.radioHangup).performClick();
        // The negative button keeps the meeting. The positive one ends it, and li receives
        // OnEndMeeting with the meeting id.
        answer(meeting.getString(R.string.str_end), BUTTON_NEGATIVE);
        assertFalse(meeting.isFinishing());
        view(meeting, R.id.radioHangup).performClick();
        answer(meeting.getString(R.string.str_end), BUTTON_POSITIVE);
        assertEquals(mid, await(li, "OnEndMeeting", e -> true).l(0));
        assertTrue(meeting.isFinishing());
    }

    @Test
    public void invitesMorePeopleWithThePickerAndAgainFromTheMenu() {
        StandInClient li = client(LI);
        StandInClient wang = client(WANG);
        MeetingActivity meeting = hosting(li);
        view(meeting, R.id.radioInvite).performClick();
        Activity picker = next(InvitedJoinMeetingActivity.class);
        view(picker, R.id.txt_friend).performClick();
        check(view(picker, R.id.lv_friends), "小王");
        view(picker, R.id.add_to_list).performClick();
        // The picker's result is handed to the meeting activity along with the intent it was
        // started with.
        shadowOf(meeting).receiveResult(shadowOf(meeting).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Event invite = await(wang, "OnIEMMeetingInvite", e -> true);
        // After the rejection, inviting the same contact from the members menu must send a second
        // invite.
        wang.rejectInvitation(mid, invite.l(1), 1);
        pick(meeting, "小王", "邀请");
        await(wang, "OnIEMMeetingInvite", e -> true);
    }

    @Test
    public void hostDeclinesThenAcceptsARequestToSpeak() {
        StandInClient li = client(LI);
        MeetingActivity meeting = hosting(li);
        String asks = "李老师" + meeting.getString(R.string.str_apply_speaker);
        li.applySpokenMan(mid);
        // The first request is declined and the second accepted. Only one OnSetSpokenMan may reach
        // li, so a decline sends none.
        answer(asks, BUTTON_NEGATIVE);
        li.applySpokenMan(mid);
        answer(asks, BUTTON_POSITIVE);
        assertEquals(li.getUserId(), await(li, "OnSetSpokenMan", e -> true).l(1));
        await(li, "OnBrocastMember", state(li.getUserId(), 0));
        assertEquals(1, li.events().stream().filter(e -> e.name.equals("OnSetSpokenMan")).count());
        pick(meeting, "李老师", "取消发言人");
        await(li, "OnReleaseSpokenMan", e -> e.l(1) == li.getUserId());
    }

    @Test
    public void memberAsksToSpeakThenGrabsAndReleasesTheMicInFreeMode() {
        StandInClient li = client(LI);
        MeetingActivity meeting = joined(li);
        long me = server.userId(USER);
        // In the default mode the member can only apply. After li switches to mode 1, the user's
        // state becomes 3. The mic button then takes it to 0, and after a confirm back to 3,
        // adding and removing the user in the speaker panel.
        view(meeting, R.id.txt_apply_speaker).performClick();
        assertEquals(me, await(li, "OnApplySpokenMan", e -> true).l(1));
        assertEquals(meeting.getString(R.string.str_apply_hint), ShadowToast.getTextOfLatestToast());
        li.setMeetingMode(mid, 1);
        await(li, "OnBrocastMember", state(me, 3));
        TextView mic = view(meeting, R.id.txt_req_mic);
        assertEquals("抢麦发言", mic.getText().toString());
        mic.performClick();
        await(li, "OnBrocastMember", state(me, 0));
        View panel = view(meeting, R.id.right_container);
        waitUntil("listed as speaker", () -> screenText(panel).contains("张老师"));
        mic.performClick();
        answer("你已经抢到麦了,确定释放吗？", BUTTON_POSITIVE);
        await(li, "OnBrocastMember", state(me, 3));
        waitUntil("off the list", () -> !screenText(panel).contains("张老师"));
    }

    @Test
    public void grabbingTheMicFailsWhenFourSpeak() {
        StandInClient li = client(LI);
        MeetingActivity meeting = joined(li);
        li.setMeetingMode(mid, 1);
        await(li, "OnBrocastMember", state(li.getUserId(), 0));
        // Each of three new users joins and broadcasts. With 李老师 that makes four speaking, so the
        // user's grab fails with a dialog.
        for (int i = 0; i < 3; i++) {
            server.addUser("1390000001" + i, "学生" + i, "", "");
            StandInClient other = client("1390000001" + i);
            other.joinMeetingRoom(mid);
            other.setBrocastMember(other.getUserId(), 0);
            await(li, "OnBrocastMember", state(other.getUserId(), 0));
        }
        view(meeting, R.id.txt_req_mic).performClick();
        dialog("抢麦发言失败");
    }

    @Test
    public void hostChangesTheLayoutForHimselfOrForEveryone() {
        StandInClient li = client(LI);
        MeetingActivity meeting = hosting(li);
        // Each layout button asks how to switch. The first four are answered negative and the last
        // positive, so li gets exactly one OnSetMeetingTMType, carrying 1.
        int[] buttons = {R.id.radioPIP, R.id.radioThree, R.id.radioFour, R.id.radioStandard, R.id.radioOne};
        Class<?>[] layouts = {FragmentForPIP.class, FragmentForThree.class, FragmentForFour.class,
                FragmentForStandard.class, FragmentForOne.class};
        for (int i = 0; i < buttons.length; i++) {
            view(meeting, buttons[i]).performClick();
            answer(meeting.getString(R.string.str_title_switch), i < 4 ? BUTTON_NEGATIVE : BUTTON_POSITIVE);
            assertLayout(meeting, layouts[i]);
        }
        assertEquals(1, await(li, "OnSetMeetingTMType", e -> true).l(0));
        assertEquals(1, li.events().stream().filter(e -> e.name.equals("OnSetMeetingTMType")).count());
    }

    @Test
    public void layoutFollowsTheHostAndIsRefusedWhenTooManyBroadcast() {
        StandInClient li = client(LI);
        MeetingActivity meeting = joined(li);
        // The layout li sets is followed. With two members broadcasting, the one-view button is
        // refused with a dialog, and the screen ends on PIP.
        li.setMeetingTMType(3, mid);
        assertLayout(meeting, FragmentForThree.class);
        li.setBrocastMember(li.getUserId(), 0);
        li.setBrocastMember(server.userId(USER), 0);
        waitUntil("two broadcast", () -> broadcasting() == 2);
        view(meeting, R.id.radioOne).performClick();
        answer(meeting.getString(R.string.str_switch_limit), BUTTON_POSITIVE);
        assertLayout(meeting, FragmentForPIP.class);
    }

    @Test
    public void membersPanelSetsAndReleasesSpeakerAndHost() {
        StandInClient li = client(LI);
        MeetingActivity meeting = hosting(li);
        long id = li.getUserId();
        // Setting speaker and host each asks for confirmation. Releasing the speaker does not ask,
        // and releasing the host does.
        pick(meeting, "李老师", "设为发言人");
        answer("确定设置李老师为发言人吗？", BUTTON_POSITIVE);
        await(li, "OnSetSpokenMan", e -> e.l(1) == id);
        pick(meeting, "李老师", "取消发言人");
        await(li, "OnReleaseSpokenMan", e -> e.l(1) == id);
        pick(meeting, "李老师", "设为主持人");
        answer("确定设置李老师为主持人吗？", BUTTON_POSITIVE);
        assertEquals(id, await(li, "OnSetHostMan", e -> true).l(0));
        pick(meeting, "李老师", "取消主持人");
        answer("确定取消李老师的主持人身份吗？", BUTTON_POSITIVE);
        assertEquals(id, await(li, "OnReleaseHostMan", e -> true).l(0));
    }

    @Test
    public void membersPanelBroadcastsReceivesAndKicksOut() {
        StandInClient li = client(LI);
        MeetingActivity meeting = hosting(li);
        long id = li.getUserId();
        pick(meeting, "李老师", "广播音视频");
        // Broadcasting moves 李老师 to state 0 and cancelling moves back to 3. Receiving and stopping
        // are checked in the conference manager's receiving set.
        await(li, "OnBrocastMember", state(id, 0));
        pick(meeting, "李老师", "取消广播音视频");
        await(li, "OnBrocastMember", state(id, 3));
        pick(meeting, "李老师", "接收音视频");
        assertTrue(ShadowConferenceMgr.getReceiving().contains(id));
        pick(meeting, "李老师", "停止接收");
        assertFalse(ShadowConferenceMgr.getReceiving().contains(id));
        pick(meeting, "李老师", "踢出");
        answer("确定将李老师踢出课堂吗？", BUTTON_POSITIVE);
        // Once 李老师 is kicked out the host is alone, and the meeting finishes.
        await(li, "OnKickOutMeetingMember", e -> true);
        waitUntil("alone, the host leaves", meeting::isFinishing);
    }

    @Test
    public void eachMemberHasItsOwnBroadcastToggle() {
        StandInClient li = client(LI);
        StandInClient wang = client(WANG);
        MeetingActivity meeting = hosting(li);
        wang.joinMeetingRoom(mid);
        pick(meeting, "李老师", "广播音视频");
        await(li, "OnBrocastMember", state(li.getUserId(), 0));
        ((ExpandableListView) view(meeting, R.id.lv_members)).collapseGroup(1);
        pick(meeting, "小王", "广播音视频");
        await(wang, "OnBrocastMember", state(wang.getUserId(), 0));
    }

    @Test
    public void hostWhoDidNotCreateTheMeetingHasMemberRowsInDirectorModeOnly() {
        StandInClient li = client(LI);
        StandInClient wang = client(WANG);
        MeetingActivity meeting = joined(li);
        wang.joinMeetingRoom(mid);
        // li makes the user host. The user did not create this meeting, so the members menu
        // depends on the mode.
        li.setHostMan(mid, server.userId(USER), 1);
        waitUntil("host", () -> EMeetingApplication.getHostID() == server.userId(USER));
        view(meeting, R.id.txt_members).performClick();
        ExpandableListView list = view(meeting, R.id.lv_members);
        row(list, "小王");
        list.expandGroup(2); // 小王's menu first, then 李老师's
        settle(50);
        list.expandGroup(1);
        // In the default mode, the creator's rows show set-speaker, invite and broadcast.
        waitUntil("李老师's rows", () -> screenText(list).contains("李老师\n课堂中\n设为发言人\n邀请\n广播音视频"));
        li.setMeetingMode(mid, 1);
        waitUntil("free mode", () -> EMeetingApplication.getUcMeetingMode() == CONSTANTS.MODE_FREE);
        view(meeting, R.id.txt_members).performClick();
        // After free mode starts and the panel is reopened with the group still expanded, no menu
        // entry may be shown.
        waitUntil("no member rows in free mode", () -> list.isShown() && list.isGroupExpanded(1)
                && any(list, v -> v.getId() == R.id.tv_menu_name && v.isShown()) == null);
    }

    @Test
    public void sidePanelsInviteContactsAndSwitchTheLayout() {
        StandInClient li = client(LI);
        StandInClient wang = client(WANG);
        MeetingActivity meeting = hosting(li);
        // The add panel lists contacts. A checked row's background turns black, and adding invites
        // the contact and then shows the members panel.
        view(meeting, R.id.txt_add).performClick();
        View panel = view(meeting, R.id.right_container);
        panel.findViewById(R.id.txt_friend).performClick();
        check(panel.findViewById(R.id.lv_friends), "小王");
        assertEquals(Color.BLACK, ((ColorDrawable) row(panel.findViewById(R.id.lv_friends), "小王").getBackground()).getColor());
        panel.findViewById(R.id.add_to_list).performClick();
        await(wang, "OnIEMMeetingInvite", e -> true);
        waitUntil("the members panel", () -> view(meeting, R.id.lv_members).isShown());
        view(meeting, R.id.txt_switch).performClick();
        // Choosing two views from the switch panel sends type 2 to everyone and shows the PIP
        // layout.
        view(meeting, R.id.txt_two).performClick();
        assertEquals(2, await(li, "OnSetMeetingTMType", e -> true).l(0));
        assertLayout(meeting, FragmentForPIP.class);
    }

    @Test
    public void settingsPanelKeepsQualityAndSetsModeAndOthersVideo() {
        StandInClient li = client(LI);
        MeetingActivity meeting = hosting(li);
        long id = li.getUserId();
        li.setBrocastMember(id, 0);
        waitUntil("李老师 broadcasts", () -> broadcasting() == 2);
        view(meeting, R.id.txt_setting).performClick();
        // The 480 button stores VQTag 1 in the video-quality preferences.
        view(meeting, R.id.rdo_480).performClick();
        assertEquals(1, app.getSharedPreferences("VIDEO_QUALITY", 0).getInt("VQTag", 0));
        view(meeting, R.id.rdo_free).performClick();
        // Free mode sends mode 1 to li, whose state then goes to 3 and back to 0.
        assertEquals(1, await(li, "OnSetMeetingMode", e -> true).l(1));
        await(li, "OnBrocastMember", state(id, 3));
        await(li, "OnBrocastMember", state(id, 0));
        settle(500); // the app takes the same two answers, which keep the speakers list
        view(meeting, R.id.txt_members).performClick(); // outside director mode: invite and kick out
        ExpandableListView members = view(meeting, R.id.lv_members);
        members.expandGroup(1);
        waitUntil("the creator's rows", () -> screenText(members).contains("李老师\n课堂中\n邀请\n踢出"));
        // Free mode opens the speakers panel; back to the settings.
        view(meeting, R.id.txt_setting).performClick();
        waitUntil("video switches", () -> meeting.findViewById(R.id.rdo_close).isShown());
        // Closing and opening video moves li's state to 3 and back to 0.
        view(meeting, R.id.rdo_close).performClick();
        await(li, "OnBrocastMember", state(id, 3));
        view(meeting, R.id.rdo_open).performClick();
        await(li, "OnBrocastMember", state(id, 0));
    }

    @Test
    public void flingTogglesTheMenuAndTonesMarkJoiningAndLeaving() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player the app creates is collected, so the tone each one plays can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        StandInClient li = client(LI);
        MeetingActivity meeting = hosting(li);
        assertTrue(players.stream().anyMatch(p -> p.getSourceResId() == R.raw.in));
        View menu = view(meeting, R.id.right_menu);
        for (int visibility : new int[] {View.GONE, View.VISIBLE}) {
            long t = SystemClock.uptimeMillis();
            for (int i = 0; i < 3; i++) { // down, move, up along the top bar, above the menu
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
                // Three events 10 ms apart, moving 50 px right at y 24. The first gesture hides
                // the menu and the second shows it again.
                meeting.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 100 + 50 * i, 24, 0));
            }
            settle(50);
            assertEquals(visibility, menu.getVisibility());
        }
        li.exitMeeting(mid);
        // When li exits the meeting, a player for the out tone must appear.
        waitUntil("the leaving tone", () -> players.stream().anyMatch(p -> p.getSourceResId() == R.raw.out));
    }

    @Test
    public void hostTurningOffOwnVideoBesideAnotherClosesItsCamera() {
        // Registers a camera at id 0, so the app has one to open for its own video.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        StandInClient li = client(LI);
        MeetingActivity meeting = joined(li);
        long me = server.userId(USER);
        li.setBrocastMember(li.getUserId(), 0);
        li.setBrocastMember(me, 0);
        waitUntil("two broadcast", () -> broadcasting() == 2);
        assertLayout(meeting, FragmentForPIP.class);
        BaseFragment slots = (BaseFragment) meeting.getFragmentManager().findFragmentById(R.id.layout_container);
        // The user's own video must be in the first surface slot.
        waitUntil("own video beside 李老师's", () -> slots.availableSurfaces.get(String.valueOf(me)) == slots.mSurfaceView1);
        // the device creates the surface
        shadowOf(slots.mSurfaceView1).getFakeSurfaceHolder().getCallbacks()
                .forEach(c -> c.surfaceCreated(slots.mSurfaceView1.getHolder()));
        // The camera opened for that surface is kept, so its release can be checked after the
        // user's state goes to 3.
        Camera camera = ReflectionHelpers.getField(slots.cameraHelper1, "mCamera");
        li.setBrocastMember(me, 3);
        waitUntil("own video closed", () -> !slots.mSurfaceView1.isShown());
        assertTrue("the camera is released", shadowOf(camera).isReleased());
    }

    @Test
    public void cameraPreviewSwitchAndNetworkIcon() {
        // A back and a front camera are registered under their facing values, so the last opened
        // id tells which one is in use.
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        StandInClient li = client(LI);
        MeetingActivity meeting = joined(li);
        View video = view(meeting, R.id.layout_container);
        // The camera button starts local capture and shows the preview label. The front camera
        // opens first, and the switch button moves to the back one.
        view(meeting, R.id.btn_camera).performClick();
        assertTrue(ShadowConferenceMgr.isLocalVideoCapturing());
        assertTrue(view(meeting, R.id.txt_camera_preview).isShown());
        settle(50);
        // any only visits every view here; the predicate always returns false, so the whole tree
        // is walked.
        any(video, v -> { // the device creates the surfaces shown
            if (v instanceof SurfaceView && v.isShown()) {
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
                new ArrayList<>(holder.getCallbacks()).forEach(c -> c.surfaceCreated(holder));
            }
            return false;
        });
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        view(meeting, R.id.img_switch).performClick();
        settle(50);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        view(meeting, R.id.btn_camera).performClick();
        assertFalse(ShadowConferenceMgr.isLocalVideoCapturing());
        assertFalse(view(meeting, R.id.txt_camera_preview).isShown());

        li.setBrocastMember(li.getUserId(), 0);
        waitUntil("李老师's picture", () -> screenText(video).contains("李老师"));
        // A network status of 2 for li must put the bad-network icon on li's picture.
        server.reportNetStatus(li.getUserId(), 2);
        waitUntil("the bad-network icon", () -> any(video, v -> v instanceof ImageView && v.isShown()
                && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.ns_bad) != null);
    }
}
