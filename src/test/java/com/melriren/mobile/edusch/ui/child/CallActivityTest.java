/*
 * Exercises the dial pad reached from the classrooms tab. Each test starts logged in and online,
 * presses digit keys by id and reads the number back from the head container. Eleven digits of a
 * known user start a voice or video call, an unknown eleven-digit number offers a phone call, and
 * other lengths are refused. A twelve-digit number such as 913800000001 joins a room, after a
 * password prompt when the room has one. Dialog steps wait for a new AlertDialog and press its
 * buttons, and activity starts are read from the app's queue of started intents.
 */
package com.melriren.mobile.edusch.ui.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melriren.AppTestBase;
import com.melriren.EMeetingApplication;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.MainActivity;
import com.melriren.mobile.edusch.ui.SplashActivity;
import com.melriren.mobile.edusch.ui.meeting.DialingActivity;
import com.melriren.standin.client.StandInClient;
import com.melriren.standin.server.StandInServer;
import com.melriren.ui.video_conference.MeetingActivity;
import com.melriren.util.CONSTANTS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The dial pad, opened from the classrooms tab. */
public class CallActivityTest extends AppTestBase {

    /**
     * Indexed by digit value, so KEYS[5] is R.id.number05.
     */
    private static final int[] KEYS = {R.id.number00, R.id.number01, R.id.number02, R.id.number03, R.id.number04,
            R.id.number05, R.id.number06, R.id.number07, R.id.number08, R.id.number09};

    private CallActivity pad;

    @Before
    public void openDialPad() {
        saveAccount(USER, PASSWORD);
        launch(SplashActivity.class);
        MainActivity main = next(MainActivity.class);
        waitUntil("online", () -> server.isOnline(server.userId(USER)));
        view(main, R.id.id_tab_bottom_meeting_room).performClick();
        view(main, R.id.btn_head_bottom_call).performClick();
        pad = next(CallActivity.class);
    }

    @After
    public void closeScreens() {
        destroyActivities();
    }

    /**
     * Each character c picks KEYS[c - '0'], so "138" clicks number01, number03 and number08, and
     * only the digits 0 to 9 are valid. A callKey of 0 presses no call button and leaves the
     * number on the pad.
     */
    private void dial(String digits, int callKey) {
        for (char c : digits.toCharArray()) {
            view(pad, KEYS[c - '0']).performClick();
        }
        if (callKey != 0) {
            view(pad, callKey).performClick();
        }
    }

    private String number() {
        FrameLayout head = view(pad, R.id.headContainerLayout2);
        // An empty head container means no number view is shown, which reads as an empty number.
        return head.getChildCount() == 0 ? "" : ((TextView) head.findViewById(R.id.callNumberTextt)).getText().toString();
    }

    private AlertDialog dialog(AlertDialog previous) {
        // Passing the dialog already seen makes the wait skip it; null accepts any dialog, as for
        // the first one in a test.
        waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The intent of the next start of an activity of this class, without starting it. */
    private Intent waitForStart(Class<?> type) {
        Intent[] found = new Intent[1];
        waitUntil("start of " + type.getSimpleName(), () -> {
            // Intents for other activities are taken off the queue and dropped, and the matching
            // one is consumed too, so a later getNextStartedActivity sees only later starts.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void digitsWithKeySoundsDeleteOneAndLongPressClears() {
        dial("138", 0);
        assertEquals("138", number());
        SoundPool sounds = ReflectionHelpers.getField(pad.getCALLModel(), "sp");
        // One key sound per digit: three presses give three playbacks of R.raw.test_key in the
        // SoundPool held by the pad's getCALLModel().
        assertEquals(3, shadowOf(sounds).getResourcePlaybacks(R.raw.test_key).size());
        View delete = ((FrameLayout) view(pad, R.id.headContainerLayout2)).findViewById(R.id.deleteButton);
        delete.performClick();
        assertEquals("13", number());
        delete.performLongClick();
        assertEquals("", number());
        assertEquals(View.VISIBLE, view(pad, R.id.navigationLayout2).getVisibility());
    }

    @Test
    public void elevenDigitsOfUserStartVoiceOrVideoCall() {
        dial("13800000002", R.id.callButton);
        assertTrue(next(DialingActivity.class).getIntent().getBooleanExtra("isDial", false));
        // The number is cleared after the voice call, so the video call below dials from an empty
        // pad.
        assertEquals("", number());
        dial("13800000003", R.id.callVideo);
        Intent video = waitForStart(MeetingActivity.class);
        assertTrue(video.getBooleanExtra("isDial", false));
        assertEquals(CONSTANTS.MEETING_TYPE_VIDEO, video.getShortExtra("meetingType", (short) 0));
    }

    @Test
    public void unknownNumberOffersPhoneCallAndOtherLengthsAreRefused() {
        // "1234" is too short and brings up the length dialog, but the digits stay. The seven
        // digits added next make "12345678901", which the offer message quotes.
        dial("1234", R.id.callButton);
        AlertDialog length = dialog(null);
        assertEquals("请输入11位手机号码", message(length));
        click(length, AlertDialog.BUTTON_POSITIVE);
        dial("5678901", R.id.callButton);
        AlertDialog offer = dialog(length);
        assertTrue(message(offer).contains("12345678901还未加入云校"));
        click(offer, AlertDialog.BUTTON_POSITIVE);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:12345678901", call.getDataString());
    }

    @Test
    public void noNetworkShowsNetworkDialog() {
        setWifi(false);
        dial("13800000002", R.id.callButton);
        AlertDialog dialog = dialog(null);
        assertEquals("网络错误", shadowOf(dialog).getTitle().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("android.settings.SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void roomNumberJoinsUnlessUnknownOrWrongPassword() throws Exception {
        long room;
        // Another client logs in as 13800000002 and creates a room with password "1234", so that
        // number's room exists and asks for a password.
        try (StandInClient li = new StandInClient("127.0.0.1", StandInServer.DEFAULT_PORT)) {
            li.login("13800000002", PASSWORD);
            JsonObject item = new JsonObject();
            item.addProperty("szPass", "1234");
            item.addProperty("ulMeetingTime", 1700000000L);
            li.createRoomMeeting(item);
            // The room's id is read from the creation reply, waited for with a limit of 5000, and
            // compared with the joined meeting at the end.
            room = li.waitFor("OnRoomMeetingCreateOver", 5000).o(0).get("ulMeetingID").getAsLong();
        }
        dial("913800000001", R.id.callButton);
        // 913800000001 joins with no password prompt, and the test expects the hall flag and
        // meeting id 5001.
        assertEquals(CONSTANTS.FROM_MEETINGS_HALL, waitForStart(MeetingActivity.class).getIntExtra("flag", -1));
        assertEquals(5001, EMeetingApplication.getulMeetingID());

        view(pad, R.id.deleteButton).performLongClick();
        dial("913800000009", R.id.callButton);
        AlertDialog unknown = dialog(null);
        assertEquals("会议房间不存在!", message(unknown));
        click(unknown, AlertDialog.BUTTON_POSITIVE);

        view(pad, R.id.deleteButton).performLongClick();
        dial("913800000002", R.id.callButton);
        AlertDialog prompt = dialog(unknown);
        assertEquals("请输入密码", shadowOf(prompt).getTitle().toString());
        ((EditText) shadowOf(prompt).getView()).setText("0000");
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        // A wrong password gets the same message as an unknown room and starts nothing. The
        // earlier MeetingActivity start was consumed by waitForStart, so the queue is empty here.
        assertEquals("会议房间不存在!", message(dialog(prompt)));
        assertNull(shadowOf(app).getNextStartedActivity());

        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        click(refused, AlertDialog.BUTTON_POSITIVE);
        // Pressing call alone retries the number still on the pad, which prompts for the password
        // again.
        view(pad, R.id.callButton).performClick();
        AlertDialog again = dialog(refused);
        ((EditText) shadowOf(again).getView()).setText("1234");
        click(again, AlertDialog.BUTTON_POSITIVE);
        waitForStart(MeetingActivity.class);
        assertEquals(room, EMeetingApplication.getulMeetingID());
    }
}
