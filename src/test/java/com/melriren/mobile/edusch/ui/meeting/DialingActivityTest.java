/*
 * Tests voice calls in DialingActivity with the app logged in as ZHANG through the splash screen.
 * li, and in some tests wang, are extra StandInClient connections whose received server events the
 * tests await. Outgoing calls start from the voice button of the contact profile and take
 * meetingId from li's invite. Incoming calls come from li.call. Checks read the member grid's
 * text, the timer, the camera, sound and audio shadows, toasts and dialogs, the server's meeting
 * members and the recent-call records. callLi or calledByLi must run before anything that uses
 * meetingId, and every client made by client() is closed after each test.
 */
package com.melriren.mobile.edusch.ui.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melriren.AppTestBase;
import com.melriren.EMeetingApplication;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Voice calls between the app (张老师, 1001) and 李老师 (1002), a second client of the stand-in server. */
public class DialingActivityTest extends AppTestBase {

    /**
     * User ids of the seeded accounts; ZHANG is the app's own login, which the host and online
     * checks compare against.
     */
    private static final long ZHANG = 1001;
    private static final long LI = 1002;
    private static final long WANG = 1003;

    /**
     * Collects every connection made by client() so hangUpAll can close them all.
     */
    private final List<StandInClient> clients = new ArrayList<>();
    private StandInClient li;
    /**
     * Set by callLi and calledByLi, from li's invite or from li.call, and used by later server and
     * event checks.
     */
    private long meetingId;

    @Before
    public void liAndTheAppOnline() throws IOException {
        // the device's ringtone, which the ringing screen plays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        // li is online before the app starts; the app then logs in with the saved account, and
        // setup waits until the server sees user 1001 online.
        li = client("13800000002");
        saveAccount(USER, PASSWORD);
        launch(SplashActivity.class);
        next(MainActivity.class);
        waitUntil("online", () -> server.isOnline(ZHANG));
    }

    @After
    public void hangUpAll() {
        // An @After method runs even after a failed test, so no screen or client connection
        // carries over into the next test.
        destroyActivities();
        clients.forEach(StandInClient::close);
    }

    private StandInClient client(String user) throws IOException {
        StandInClient c = new StandInClient("127.0.0.1", StandInServer.DEFAULT_PORT);
        clients.add(c);
        // Logs in at once; an IOException here fails the setup of the test.
        c.login(user, PASSWORD);
        return c;
    }

    /** Waits, driving the app, for the oldest matching event of that name the client has not taken yet. */
    private Event await(StandInClient c, String name, Predicate<Event> match) {
        // A one-element array lets the lambda hand the event back, since a lambda cannot assign a
        // local variable.
        Event[] got = new Event[1];
        waitUntil(name, () -> {
            try {
                // A miss from waitFor surfaces as AssertionError, which becomes false so waitUntil
                // keeps driving the app and polling instead of failing.
                got[0] = c.waitFor(name, match, 0);
                return true;
            } catch (AssertionError e) {
                return false;
            }
        });
        return got[0];
    }

    private Event brocast(long uid, long state) {
        // Matches on the event's second and third arguments; for example, brocast(ZHANG, 2) waits
        // for OnBrocastMember with 1001 at index 1 and 2 at index 2.
        return await(li, "OnBrocastMember", e -> e.l(1) == uid && e.l(2) == state);
    }

    /** Opens the contact's profile as the contact lists do and presses its voice call button. */
    private DialingActivity call(long uid, String userName) {
        UserInfo user = new UserInfo();
        user.setUlUserID(uid);
        user.setStrUserName(userName);
        user.setStrNickName(server.nickName(uid));
        // The status byte is 1 when the server sees the user online and 0 otherwise, the same
        // values ContactsModel stores.
        user.setUcStatus((byte) (server.isOnline(uid) ? 1 : 0));
        Intent profile = new Intent(app, ContactsPersonalInformationActivity.class)
                .putExtra("USERINFO_MODULE", (Serializable) user);
        view(launch(ContactsPersonalInformationActivity.class, profile), R.id.img_btn_voice_call).performClick();
        return next(DialingActivity.class);
    }

    private DialingActivity callLi() {
        DialingActivity dialing = call(LI, "13800000002");
        // The first invite li receives carries the meeting id as its first argument.
        meetingId = await(li, "OnIEMMeetingInvite", e -> true).l(0);
        return dialing;
    }

    private DialingActivity callLiWhoAccepts() {
        DialingActivity dialing = callLi();
        li.acceptInvitation(meetingId, ZHANG);
        // The callee's row only shows the connected state after the accept reaches the app.
        waitForGrid(dialing, "李老师\n已接通");
        return dialing;
    }

    /** Li calls the app: the ringing screen opens. */
    private DialingActivity calledByLi() {
        // li.call returns the meeting id, and the ringing screen is the next activity the app
        // starts.
        meetingId = li.call(ZHANG, 4);
        return next(DialingActivity.class);
    }

    private static String grid(DialingActivity dialing) {
        // Each grid cell contributes its name and then its state as lines, so one member reads
        // like "李老师\n已接通\n".
        return screenText(dialing.findViewById(R.id.mulGridView));
    }

    private void waitForGrid(DialingActivity dialing, String text) {
        waitUntil("grid showing " + text, () -> grid(dialing).contains(text));
    }

    /** Waits until the call is set up: the own row, then the callee's, and the app is the host. */
    private void waitForCall(DialingActivity dialing, String callee) {
        // Requires the exact grid of two members, own row first and connected, then the callee
        // with the given state, and requires the app to be the host; for example,
        // "自己\n已接通\n李老师\n呼叫中…\n".
        waitUntil("the call set up with " + callee, () -> grid(dialing).equals("自己\n已接通\n" + callee + "\n")
                && EMeetingApplication.getHostID() == ZHANG);
    }

    /** Taps the member in the grid and picks an item of the host's menu. */
    private static void memberMenu(DialingActivity dialing, int position, int item) {
        GridView grid = dialing.findViewById(R.id.mulGridView);
        // The position is also passed as the item id; menu item 0 re-invites and item 1 kicks out,
        // as the host menu test uses them.
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static void pick(ListView list, String name) {
        // Only rows on screen are searched, and nothing happens when the name is not visible.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (screenText(list.getChildAt(i)).contains(name)) {
                // Child index i maps to an adapter position by adding the first visible position;
                // for example, first visible 3 and child 1 give position 4.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, position);
                // Runs the queued main-looper work so the click's effects are in place before the
                // next pick.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static List<RecenListItem> records() {
        // Reads the stored call history of the app's own user, which records checks after a call
        // screen is destroyed.
        return new RecentModel().getHistroyCall(ZHANG);
    }

    @Test
    public void voiceCallInvitesCalleeWithRingBackToneAndGrid() {
        DialingActivity dialing = callLi();
        Event invite = li.events().stream().filter(e -> e.name.equals("OnIEMMeetingInvite")).findFirst().get();
        // The invite names the meeting, the caller 1001, the value 4 that li.call also passes, and
        // the caller's nickname.
        assertEquals("[" + meetingId + ",1001,4,\"张老师\"]", invite.args.toString());
        // The ring-back SoundPool sits in the field sp of the activity's model field and is
        // reached through reflection.
        SoundPool tone = ReflectionHelpers.getField(ReflectionHelpers.getField(dialing, "model"), "sp");
        // Play happens only after the sound reports it has loaded, so the load is signalled by
        // hand here.
        shadowOf(tone).notifyResourceLoaded(R.raw.abc_dudu, true);
        // A loop value of -1 makes SoundPool repeat the tone until it is stopped.
        assertEquals(-1, shadowOf(tone).getResourcePlaybacks(R.raw.abc_dudu).get(0).loop);
        waitForGrid(dialing, "自己");
        waitForGrid(dialing, "李老师");
        assertEquals("自己\n已接通\n李老师\n呼叫中…\n", grid(dialing));
    }

    @Test
    public void calleeAcceptsAndTimerRuns() {
        DialingActivity dialing = callLiWhoAccepts();
        // Both the caller and the callee are members of the meeting on the server.
        assertEquals(2, server.meetingMembers(meetingId).size());
        TextView timer = view(dialing, R.id.chronometer);
        assertTrue(timer.isShown());
        // A Chronometer only ticks while its window is visible, so the visibility change is sent
        // by hand before time is advanced.
        dialing.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        String before = timer.getText().toString();
        // Moves the main looper clock on by 3 seconds, which must change the shown time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(before, timer.getText().toString());
    }

    @Test
    public void calleeBusyIsMarkedAndRejectionEndsCall() {
        DialingActivity busy = callLi();
        // Reject reason 2 marks the callee busy without ending the call, so the test hangs up
        // itself.
        li.rejectInvitation(meetingId, ZHANG, 2);
        waitForGrid(busy, "李老师\n忙线中");
        view(busy, R.id.hangUpButton).performClick();
        // Destroys the finished screen before the second call opens a new DialingActivity.
        destroyFinished();

        DialingActivity rejected = callLi();
        // Reject reason 0 ends the call, and the server's room empties.
        li.rejectInvitation(meetingId, ZHANG, 0);
        waitUntil("the call ends", rejected::isFinishing);
        waitUntil("the room empties", () -> server.meetingMembers(meetingId).isEmpty());
    }

    @Test
    public void noAnswerIn60sHangsUpAndSavesRecord() {
        DialingActivity dialing = callLi();
        // The no-answer limit is 60 seconds: still ringing at 59, finished at 60.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(dialing.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dialing.isFinishing());
        assertEquals(dialing.getString(R.string.abc_no_ans_end_up), ShadowToast.getTextOfLatestToast());
        await(li, "OnEndMeeting", e -> e.l(0) == meetingId);
        destroyFinished();
        assertEquals("李老师", records().get(0).getPeople());
        // The record names the callee and has the outgoing-unanswered status.
        assertEquals(RecentModel.TalkState.call_out_NoListen.ordinal(), records().get(0).getStatus());
    }

    @Test
    public void incomingCallShowsCallerAndAcceptJoins() {
        DialingActivity ringing = calledByLi();
        // The ringing screen shows the caller's nickname above the incoming-call text.
        assertTrue(screenText(ringing).contains("李老师\n" + ringing.getString(R.string.str_voice_incoming)));
        // the device is on mobile data, which names no access point (no extra info)
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // Sets the type name by reflection so the network reports itself as MOBILE.
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
        view(ringing, R.id.acceptBtn).performClick();
        // li learns of the accept with ZHANG as the event's second argument, and the server lists
        // ZHANG as a member.
        await(li, "OnAcceptJoinMeeting", e -> e.l(1) == ZHANG);
        waitForGrid(ringing, "李老师\n已接通");
        assertTrue(server.meetingMembers(meetingId).contains(ZHANG));
        assertTrue(view(ringing, R.id.chronometer).isShown());
        // Once joined, the accept button is gone and the timer is shown.
        assertFalse(view(ringing, R.id.acceptBtn).isShown());
    }

    @Test
    public void incomingCallRejectedOrAcceptedWithoutNetworkCloses() {
        DialingActivity ringing = calledByLi();
        view(ringing, R.id.rejectBtn).performClick();
        // Rejecting the ringing call sends reason 0 as the third argument and closes the screen.
        assertEquals(0, await(li, "OnRejectJoinMeeting", e -> true).l(2));
        assertTrue(ringing.isFinishing());
        destroyFinished();

        DialingActivity offline = calledByLi();
        // Wi‑Fi goes off after the ringing starts, so pressing accept shows the disconnected
        // dialog instead of joining.
        setWifi(false);
        view(offline, R.id.acceptBtn).performClick();
        assertEquals("已断开网络连接", dialogMessage());
        // Button -1 is DialogInterface.BUTTON_POSITIVE; the looper is idled so its click handler
        // runs before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offline.isFinishing());
        // The app never joined, so the server's member list does not contain ZHANG.
        assertFalse(server.meetingMembers(meetingId).contains(ZHANG));
    }

    @Test
    public void muteAndSpeakerFollowTheButtons() {
        DialingActivity dialing = callLiWhoAccepts();
        // The app's own member state 2 must be seen before the buttons are used.
        brocast(ZHANG, 2);
        View mute = view(dialing, R.id.muteButton);
        View unmute = view(dialing, R.id.muteNotButton);
        mute.performClick();
        assertTrue(unmute.isShown());
        // After a tap, the opposite button appears disabled until the server echoes the new state,
        // 3 for muted and 2 for unmuted.
        assertFalse(unmute.isEnabled());
        brocast(ZHANG, 3);
        waitUntil("the echo enables unmute", unmute::isEnabled);
        unmute.performClick();
        brocast(ZHANG, 2);
        waitUntil("the echo enables mute", mute::isEnabled);

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        view(dialing, R.id.hangFreeButton).performClick();
        // The speaker buttons switch the AudioManager speakerphone on and off directly, with no
        // server echo.
        assertTrue(audio.isSpeakerphoneOn());
        view(dialing, R.id.hangFreeNotButton).performClick();
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void cameraOnSwitchOffAndRefusedWithoutFreeChannel() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 is the default facing and camera 1 is front facing; the call opens the front
        // camera first.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        StandInClient wang = client("13800000003");
        DialingActivity dialing = callLiWhoAccepts();
        brocast(ZHANG, 2);
        view(dialing, R.id.cameraOpenButton).performClick();
        // Opening the camera moves the app's own state from 2 to 0, and closing it moves it back
        // to 2.
        brocast(ZHANG, 0);
        waitUntil("own video shown", dialing.mSurfaceView::isShown);
        // the display creates the surface
        shadowOf(dialing.mSurfaceView).getFakeSurfaceHolder().getCallbacks()
                .forEach(c -> c.surfaceCreated(dialing.mSurfaceView.getHolder()));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        view(dialing, R.id.switchButton).performClick();
        // The switch button reopens the other camera, from 1 to 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        view(dialing, R.id.cameraCloseButton).performClick();
        brocast(ZHANG, 2);
        waitUntil("own video closed", () -> !dialing.mSurfaceView.isShown());

        // With wang in the room and both li and wang set to state 1, opening the camera fails with
        // a toast and leaves the open button shown.
        wang.joinMeetingRoom(meetingId);
        li.setBrocastMember(LI, 1);
        wang.setBrocastMember(WANG, 1);
        brocast(LI, 1);
        brocast(WANG, 1);
        view(dialing, R.id.cameraOpenButton).performClick();
        waitUntil("camera failed", () -> dialing.getString(R.string.camera_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(view(dialing, R.id.cameraOpenButton).isShown());
        assertFalse(view(dialing, R.id.switchButton).isShown());
    }

    @Test
    public void ownVideoBesideLisShareClosesItsCameraAndOutlastsTheShare() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        DialingActivity dialing = callLiWhoAccepts();
        brocast(ZHANG, 2);
        // State 4 from li shows li's share in mSurfaceView, so the app's own video goes into
        // mSurfaceView1 beside it.
        li.setBrocastMember(LI, 4);
        waitUntil("李老师's share shown", dialing.mSurfaceView::isShown);
        view(dialing, R.id.cameraOpenButton).performClick();
        waitUntil("own video beside it", dialing.mSurfaceView1::isShown);
        // the display creates the surface
        shadowOf(dialing.mSurfaceView1).getFakeSurfaceHolder().getCallbacks()
                .forEach(c -> c.surfaceCreated(dialing.mSurfaceView1.getHolder()));
        // The camera object is captured before closing so its release can be checked afterwards.
        Camera camera = ReflectionHelpers.getField(dialing.cameraHelper1, "mCamera");
        view(dialing, R.id.cameraCloseButton).performClick();
        waitUntil("own video closed", () -> !dialing.mSurfaceView1.isShown());
        assertTrue("the camera is released", shadowOf(camera).isReleased());

        view(dialing, R.id.cameraOpenButton).performClick();
        waitUntil("own video beside the share", dialing.mSurfaceView1::isShown);
        // li moves to state 5 and then 2; the app's own video must move into mSurfaceView, tagged
        // with ZHANG's id as a string.
        li.setBrocastMember(LI, 5);
        li.setBrocastMember(LI, 2);
        waitUntil("own video kept when 李老师 stops sharing and speaks", () -> dialing.mSurfaceView.isShown()
                && String.valueOf(ZHANG).equals(dialing.mSurfaceView.getTag()));
    }

    @Test
    public void hangUpLeavesAndSavesRecord() {
        DialingActivity ringing = calledByLi();
        view(ringing, R.id.acceptBtn).performClick();
        waitForGrid(ringing, "李老师\n已接通");
        view(ringing, R.id.hangUpButton).performClick();
        assertTrue(ringing.isFinishing());
        // Hanging up finishes the screen, and li receives OnMemberLeaveMeeting with ZHANG first.
        assertEquals(ZHANG, await(li, "OnMemberLeaveMeeting", e -> true).l(0));
        destroyFinished();
        assertEquals("李老师", records().get(0).getPeople());
        // The record names the caller and has the incoming-accepted status.
        assertEquals(RecentModel.TalkState.call_in_accpet.ordinal(), records().get(0).getStatus());
    }

    @Test
    public void inviteMoreDuringCallUpToFiveInAll() throws Exception {
        // Three named friends plus six more under owner 1001 make the invite list long enough to
        // scroll.
        server.addUser("13800000005", "赵同学", "", "", ZHANG);
        server.addUser("13800000006", "钱同学", "", "", ZHANG);
        server.addUser("13800000007", "孙同学", "", "", ZHANG);
        for (int i = 0; i < 6; i++) {
            server.addUser("1380000002" + i, "周同学" + i, "", "", ZHANG);
        }
        StandInClient wang = client("13800000003");
        DialingActivity dialing = callLiWhoAccepts();
        view(dialing, R.id.inviteButton).performClick();
        InviteActivity invite = next(InviteActivity.class);
        view(invite, R.id.txt_friend).performClick();
        ListView friends = view(invite, R.id.lv_friends);
        waitUntil("the friends", () -> screenText(friends).contains("孙同学"));
        // Scrolls in steps of 50 until li's row has left the screen, so the rows checked next
        // include reused ones.
        waitUntil("李老师 scrolled off", () -> { // the row of 李老师, in the call, now shows another friend
            friends.scrollListBy(50);
            return !screenText(friends).contains("李老师");
        });
        // Every visible checkbox must be enabled; the disabled state of li, who is already in the
        // call, must not stay on a reused row.
        for (int i = 0; i < friends.getChildCount(); i++) {
            assertTrue(friends.getChildAt(i).findViewById(R.id.ck).isEnabled());
        }
        friends.setSelection(0);
        waitUntil("the top of the friends", () -> screenText(friends).contains("孙同学"));
        for (String name : new String[] {"小王", "赵同学", "钱同学", "孙同学"}) {
            // Four picks plus the app and li would make six members, so adding is refused with the
            // voice-max message and the invite screen stays open.
            pick(friends, name);
        }
        view(invite, R.id.add_to_list).performClick();
        assertEquals(invite.getString(R.string.str_voice_max), dialogMessage());
        assertFalse(invite.isFinishing());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Picking a name again unselects it, leaving three new members, five in all, so adding now
        // finishes the screen.
        pick(friends, "孙同学");
        view(invite, R.id.add_to_list).performClick();
        assertTrue(invite.isFinishing());

        // Hands the invite screen's result back with RESULT_OK, which is -1, as the system would.
        shadowOf(dialing).receiveResult(invite.getIntent(), -1, null);
        // wang is invited with ZHANG as inviter; an offline friend's cell shows the offline state,
        // and the grid holds five members.
        assertEquals(ZHANG, await(wang, "OnIEMMeetingInvite", e -> true).l(1));
        waitForGrid(dialing, "小王\n呼叫中…");
        waitForGrid(dialing, "钱同学\n离线");
        assertEquals(5, ((GridView) view(dialing, R.id.mulGridView)).getCount());
    }

    @Test
    public void hostMenuReinvitesAndKicksOut() {
        DialingActivity toOffline = call(WANG, "13800000003");
        // The callee is offline, so re-inviting from the host menu only shows the offline toast.
        waitForCall(toOffline, "王同学\n离线");
        memberMenu(toOffline, 1, 0);
        assertEquals("用户处于离线状态", ShadowToast.getTextOfLatestToast());
        view(toOffline, R.id.hangUpButton).performClick();
        destroyFinished();

        DialingActivity dialing = callLi();
        waitForCall(dialing, "李老师\n呼叫中…");
        memberMenu(dialing, 1, 0);
        // Re-inviting a member who has not answered sends a new invite for the same meeting.
        assertEquals(meetingId, await(li, "OnIEMMeetingInvite", e -> true).l(0));
        li.acceptInvitation(meetingId, ZHANG);
        waitForGrid(dialing, "李老师\n已接通");
        memberMenu(dialing, 1, 0);
        // Re-inviting a member who is already connected only shows a toast.
        assertEquals("成员已在课堂中", ShadowToast.getTextOfLatestToast());
        memberMenu(dialing, 1, 1);
        assertEquals(LI, await(li, "OnKickOutMeetingMember", e -> true).l(1));
        // Kicking out the only other member ends the call and empties the room on the server.
        assertTrue(dialing.isFinishing());
        waitUntil("the room empties", () -> server.meetingMembers(meetingId).isEmpty());
    }

    @Test
    public void otherSideEndingOrLinkDropClosesCallWithRecord() throws Exception {
        DialingActivity ringing = calledByLi();
        view(ringing, R.id.acceptBtn).performClick();
        waitForGrid(ringing, "李老师\n已接通");
        li.exitMeeting(meetingId);
        waitUntil("the call closes", ringing::isFinishing);
        destroyFinished();
        // li leaving ends the call and leaves one record.
        assertEquals(1, records().size());

        DialingActivity dialing = callLiWhoAccepts();
        // Dropping the server link ends the call with the network-error toast and adds a second
        // record.
        server.close();
        waitUntil("the call closes", dialing::isFinishing);
        assertEquals(dialing.getString(R.string.str_end_by_net_error), ShadowToast.getTextOfLatestToast());
        destroyFinished();
        assertEquals(2, records().size());
        // Restarts the server on the default ports and reassigns the field, so server again points
        // at a running instance.
        server = StandInServer.start(StandInServer.DEFAULT_PORT, StandInServer.DEFAULT_HTTP_PORT);
    }
}
