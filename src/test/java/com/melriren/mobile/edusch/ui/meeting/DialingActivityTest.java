package com.melriren.mobile.edusch.ui.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melriren.AppTestBase;
import com.melriren.bean.UserInfo;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.model.RecentModel;
import com.melriren.mobile.edusch.module.RecenListItem;
import com.melriren.mobile.edusch.ui.MainActivity;
import com.melriren.mobile.edusch.ui.SplashActivity;
import com.melriren.mobile.edusch.ui.contacts.InviteActivity;
import com.melriren.mobile.edusch.ui.personal.information.ContactsPersonalInformationActivity;
import com.melriren.standin.client.StandInClient;
import com.melriren.standin.client.StandInClient.Event;
import com.melriren.standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class DialingActivityTest extends AppTestBase {

    private static final long ZHANG = 1001;
    private static final long LI = 1002;
    private static final long WANG = 1003;

    private final List<StandInClient> clients = new ArrayList<>();
    private long meetingId;

    /** The device's ringtone, which the ringing screen plays. */
    @Before
    public void ringtone() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    @After
    public void hangUpAll() {
        destroyActivities();
        clients.forEach(StandInClient::close);
    }

    private StandInClient client(String user) throws IOException {
        StandInClient c = new StandInClient("127.0.0.1", StandInServer.DEFAULT_PORT);
        clients.add(c);
        c.login(user, PASSWORD);
        return c;
    }

    /** Waits, driving the app, for the oldest event of that name the client has not taken yet. */
    private Event await(StandInClient c, String name, Predicate<Event> match) {
        Event[] got = new Event[1];
        waitUntil(name, () -> {
            try {
                got[0] = c.waitFor(name, match, 0);
                return true;
            } catch (AssertionError e) {
                return false;
            }
        });
        return got[0];
    }

    private Event await(StandInClient c, String name) {
        return await(c, name, e -> true);
    }

    private MainActivity loggedIn() {
        saveAccount(USER, PASSWORD);
        launch(SplashActivity.class);
        MainActivity main = next(MainActivity.class);
        waitUntil("online", () -> server.isOnline(ZHANG));
        return main;
    }

    /** Opens the contact's profile as the contact lists do and presses its voice call button. */
    private DialingActivity call(long uid, String userName, boolean online) {
        UserInfo user = new UserInfo();
        user.setUlUserID(uid);
        user.setStrUserName(userName);
        user.setStrNickName(server.nickName(uid));
        user.setUcStatus((byte) (online ? 1 : 0));
        Intent profile = new Intent(app, ContactsPersonalInformationActivity.class)
                .putExtra("USERINFO_MODULE", (Serializable) user);
        view(launch(ContactsPersonalInformationActivity.class, profile), R.id.img_btn_voice_call).performClick();
        return next(DialingActivity.class);
    }

    /** Li is online and gets called. */
    private DialingActivity callLi(StandInClient li) {
        DialingActivity dialing = call(LI, "13800000002", true);
        meetingId = await(li, "OnIEMMeetingInvite").l(0);
        return dialing;
    }

    /** Li calls the app; the ringing screen opens. */
    private DialingActivity calledBy(StandInClient li) {
        meetingId = li.call(ZHANG, 4);
        return next(DialingActivity.class);
    }

    private static String grid(DialingActivity dialing) {
        return screenText(dialing.findViewById(R.id.mulGridView));
    }

    private void waitForGrid(DialingActivity dialing, String text) {
        try {
            waitUntil("grid showing " + text, () -> grid(dialing).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; it shows " + grid(dialing));
        }
    }

    private static void tapMember(DialingActivity dialing, int position) {
        GridView grid = dialing.findViewById(R.id.mulGridView);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private List<RecenListItem> records() {
        return new RecentModel().getHistroyCall(ZHANG);
    }

    private void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void voiceCallInvitesCalleeWithRingBackToneAndGrid() throws Exception {
        StandInClient li = client("13800000002");
        loggedIn();
        DialingActivity dialing = callLi(li);
        Event invite = li.events().stream().filter(e -> e.name.equals("OnIEMMeetingInvite")).findFirst().get();
        assertEquals(ZHANG, invite.l(1));
        assertEquals(4, invite.l(2));
        assertEquals("张老师", invite.s(3));
        assertTrue(server.meetingMembers(meetingId).contains(ZHANG));

        SoundPool tone = ReflectionHelpers.getField(ReflectionHelpers.getField(dialing, "model"), "sp");
        shadowOf(tone).notifyResourceLoaded(R.raw.abc_dudu, true);
        assertEquals(-1, shadowOf(tone).getResourcePlaybacks(R.raw.abc_dudu).get(0).loop);

        waitForGrid(dialing, "李老师");
        assertEquals("自己\n已接通\n李老师\n呼叫中…\n", grid(dialing));
    }

    @Test
    public void calleeAcceptsAndTimerRuns() throws Exception {
        StandInClient li = client("13800000002");
        loggedIn();
        DialingActivity dialing = callLi(li);
        li.acceptInvitation(meetingId, ZHANG);
        await(li, "OnSelfJoinMeetingRoom");
        waitForGrid(dialing, "李老师\n已接通");
        assertEquals(2, server.meetingMembers(meetingId).size());

        TextView timer = view(dialing, R.id.chronometer);
        assertTrue(timer.isShown());
        dialing.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        String before = timer.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(before, timer.getText().toString());
    }

    @Test
    public void calleeBusyIsMarkedAndRejectionEndsCall() throws Exception {
        StandInClient li = client("13800000002");
        loggedIn();
        DialingActivity dialing = callLi(li);
        li.rejectInvitation(meetingId, ZHANG, 2);
        waitForGrid(dialing, "李老师\n忙线中");
        view(dialing, R.id.hangUpButton).performClick();
        destroyFinished();

        dialing = callLi(li);
        li.rejectInvitation(meetingId, ZHANG, 0);
        DialingActivity first = dialing;
        waitUntil("the call ends", first::isFinishing);
        waitUntil("the room empties", () -> server.meetingMembers(meetingId).isEmpty());
    }

    @Test
    public void noAnswerIn60sHangsUpAndSavesRecord() throws Exception {
        StandInClient li = client("13800000002");
        loggedIn();
        DialingActivity dialing = callLi(li);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(dialing.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dialing.isFinishing());
        assertEquals(dialing.getString(R.string.abc_no_ans_end_up), ShadowToast.getTextOfLatestToast());
        await(li, "OnEndMeeting");
        destroyFinished();
        assertEquals(1, records().size());
        assertEquals("李老师", records().get(0).getPeople());
        assertEquals(RecentModel.TalkState.call_out_NoListen.ordinal(), records().get(0).getStatus());
    }

    @Test
    public void incomingCallShowsCallerAndAcceptJoins() throws Exception {
        StandInClient li = client("13800000002");
        loggedIn();
        DialingActivity ringing = calledBy(li);
        assertTrue(screenText(ringing).contains("李老师\n" + ringing.getString(R.string.str_voice_incoming)));
        view(ringing, R.id.acceptBtn).performClick();
        await(li, "OnAcceptJoinMeeting", e -> e.l(1) == ZHANG);
        waitUntil("in the call", () -> server.meetingMembers(meetingId).contains(ZHANG));
        waitForGrid(ringing, "李老师\n已接通");
        assertTrue(view(ringing, R.id.chronometer).isShown());
        assertFalse(view(ringing, R.id.acceptBtn).isShown());
    }

    @Test
    public void incomingCallRejectedOrAcceptedWithoutNetworkCloses() throws Exception {
        StandInClient li = client("13800000002");
        loggedIn();
        DialingActivity ringing = calledBy(li);
        view(ringing, R.id.rejectBtn).performClick();
        assertEquals(0, await(li, "OnRejectJoinMeeting").l(2));
        assertTrue(ringing.isFinishing());
        li.exitMeeting(meetingId);
        destroyFinished();

        ringing = calledBy(li);
        setWifi(false);
        view(ringing, R.id.acceptBtn).performClick();
        assertEquals("已断开网络连接", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ringing.isFinishing());
        assertFalse(server.meetingMembers(meetingId).contains(ZHANG));
    }

    @Test
    public void muteAndSpeakerFollowTheButtons() throws Exception {
        StandInClient li = client("13800000002");
        loggedIn();
        DialingActivity dialing = callLi(li);
        li.acceptInvitation(meetingId, ZHANG);
        await(li, "OnBrocastMember", e -> e.l(1) == ZHANG && e.l(2) == 2);

        view(dialing, R.id.muteButton).performClick();
        View unmute = view(dialing, R.id.muteNotButton);
        assertTrue(unmute.isShown());
        assertFalse(unmute.isEnabled());
        await(li, "OnBrocastMember", e -> e.l(1) == ZHANG && e.l(2) == 3);
        waitUntil("the echo enables unmute", unmute::isEnabled);
        unmute.performClick();
        await(li, "OnBrocastMember", e -> e.l(1) == ZHANG && e.l(2) == 2);
        waitUntil("the echo enables mute", view(dialing, R.id.muteButton)::isEnabled);

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        view(dialing, R.id.hangFreeButton).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        view(dialing, R.id.hangFreeNotButton).performClick();
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void cameraOnSwitchOffAndRefusedWithoutFreeChannel() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        StandInClient li = client("13800000002");
        StandInClient wang = client("13800000003");
        loggedIn();
        DialingActivity dialing = callLi(li);
        li.acceptInvitation(meetingId, ZHANG);
        await(li, "OnBrocastMember", e -> e.l(1) == ZHANG && e.l(2) == 2);

        view(dialing, R.id.cameraOpenButton).performClick();
        await(li, "OnBrocastMember", e -> e.l(1) == ZHANG && e.l(2) == 0);
        waitUntil("own video shown", dialing.mSurfaceView::isShown);
        SurfaceHolder holder = dialing.mSurfaceView.getHolder();
        shadowOf(dialing.mSurfaceView).getFakeSurfaceHolder().getCallbacks().forEach(c -> c.surfaceCreated(holder));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        view(dialing, R.id.switchButton).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        view(dialing, R.id.cameraCloseButton).performClick();
        await(li, "OnBrocastMember", e -> e.l(1) == ZHANG && e.l(2) == 2);
        waitUntil("own video closed", () -> !dialing.mSurfaceView.isShown());

        wang.joinMeetingRoom(meetingId);
        await(wang, "OnSelfJoinMeetingRoom");
        li.setBrocastMember(LI, 1);
        wang.setBrocastMember(WANG, 1);
        await(li, "OnBrocastMember", e -> e.l(1) == WANG);
        view(dialing, R.id.cameraOpenButton).performClick();
        waitForToast(dialing.getString(R.string.camera_failed));
        assertTrue(view(dialing, R.id.cameraOpenButton).isShown());
        assertFalse(view(dialing, R.id.switchButton).isShown());
    }

    @Test
    public void hangUpLeavesAndSavesRecord() throws Exception {
        StandInClient li = client("13800000002");
        loggedIn();
        DialingActivity ringing = calledBy(li);
        view(ringing, R.id.acceptBtn).performClick();
        waitForGrid(ringing, "李老师\n已接通");
        view(ringing, R.id.hangUpButton).performClick();
        assertTrue(ringing.isFinishing());
        assertEquals(ZHANG, await(li, "OnMemberLeaveMeeting").l(0));
        destroyFinished();
        assertEquals("李老师", records().get(0).getPeople());
        assertEquals(RecentModel.TalkState.call_in_accpet.ordinal(), records().get(0).getStatus());
    }

    @Test
    public void inviteMoreDuringCallUpToFiveInAll() throws Exception {
        server.addUser("13800000005", "赵同学", ZHANG);
        server.addUser("13800000006", "钱同学", ZHANG);
        server.addUser("13800000007", "孙同学", ZHANG);
        StandInClient li = client("13800000002");
        StandInClient wang = client("13800000003");
        loggedIn();
        DialingActivity dialing = callLi(li);
        li.acceptInvitation(meetingId, ZHANG);
        waitForGrid(dialing, "李老师\n已接通");

        view(dialing, R.id.inviteButton).performClick();
        InviteActivity invite = next(InviteActivity.class);
        view(invite, R.id.txt_friend).performClick();
        ListView friends = view(invite, R.id.lv_friends);
        waitUntil("the friends", () -> screenText(friends).contains("孙同学"));
        for (String name : new String[] {"小王", "赵同学", "钱同学", "孙同学"}) {
            pick(friends, name);
        }
        view(invite, R.id.add_to_list).performClick();
        assertEquals(invite.getString(R.string.str_voice_max),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(invite.isFinishing());
        pick(friends, "孙同学");
        view(invite, R.id.add_to_list).performClick();
        assertTrue(invite.isFinishing());

        shadowOf(dialing).receiveResult(invite.getIntent(), -1, null);
        assertEquals(ZHANG, await(wang, "OnIEMMeetingInvite").l(1));
        waitForGrid(dialing, "小王\n呼叫中…");
        waitForGrid(dialing, "钱同学\n离线");
        assertEquals(5, ((GridView) view(dialing, R.id.mulGridView)).getCount());
    }

    private static void pick(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (screenText(list.getChildAt(i)).contains(name)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, position);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    @Test
    public void hostMenuReinvitesAndKicksOut() throws Exception {
        StandInClient li = client("13800000002");
        loggedIn();
        DialingActivity dialing = call(WANG, "13800000003", false);
        waitForGrid(dialing, "离线");
        tapMember(dialing, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("用户处于离线状态", ShadowToast.getTextOfLatestToast());
        view(dialing, R.id.hangUpButton).performClick();
        destroyFinished();

        dialing = callLi(li);
        waitForGrid(dialing, "李老师\n呼叫中…");
        tapMember(dialing, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(meetingId, await(li, "OnIEMMeetingInvite").l(0));
        li.acceptInvitation(meetingId, ZHANG);
        waitForGrid(dialing, "李老师\n已接通");
        tapMember(dialing, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("成员已在课堂中", ShadowToast.getTextOfLatestToast());
        tapMember(dialing, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(LI, await(li, "OnKickOutMeetingMember").l(1));
        assertTrue(dialing.isFinishing());
        waitUntil("the room empties", () -> server.meetingMembers(meetingId).isEmpty());
    }

    @Test
    public void otherSideEndingOrLinkDropClosesCallWithRecord() throws Exception {
        StandInClient li = client("13800000002");
        loggedIn();
        DialingActivity ringing = calledBy(li);
        view(ringing, R.id.acceptBtn).performClick();
        waitForGrid(ringing, "李老师\n已接通");
        li.exitMeeting(meetingId);
        waitUntil("the call closes", ringing::isFinishing);
        destroyFinished();
        assertEquals(1, records().size());

        DialingActivity dialing = callLi(li);
        li.acceptInvitation(meetingId, ZHANG);
        waitForGrid(dialing, "李老师\n已接通");
        server.close();
        waitUntil("the call closes", dialing::isFinishing);
        assertEquals(dialing.getString(R.string.str_end_by_net_error), ShadowToast.getTextOfLatestToast());
        destroyFinished();
        assertEquals(2, records().size());
        server = StandInServer.start(StandInServer.DEFAULT_PORT, StandInServer.DEFAULT_HTTP_PORT);
    }
}
