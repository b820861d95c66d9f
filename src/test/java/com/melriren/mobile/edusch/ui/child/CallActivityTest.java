package com.melriren.mobile.edusch.ui.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melriren.AppTestBase;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.MainActivity;
import com.melriren.mobile.edusch.ui.SplashActivity;
import com.melriren.mobile.edusch.ui.meeting.DialingActivity;
import com.melriren.standin.client.StandInClient;
import com.melriren.standin.server.StandInServer;
import com.melriren.ui.video_conference.MeetingActivity;
import com.melriren.util.CONSTANTS;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class CallActivityTest extends AppTestBase {

    private static final int[] KEYS = {R.id.number00, R.id.number01, R.id.number02, R.id.number03, R.id.number04,
            R.id.number05, R.id.number06, R.id.number07, R.id.number08, R.id.number09};

    @After
    public void closeScreens() {
        destroyActivities();
    }

    /** Logs in, opens the classrooms tab and its dial pad button. */
    private CallActivity openDialPad() {
        saveAccount(USER, PASSWORD);
        launch(SplashActivity.class);
        MainActivity main = next(MainActivity.class);
        waitUntil("online", () -> server.isOnline(server.userId(USER)));
        view(main, R.id.id_tab_bottom_meeting_room).performClick();
        view(main, R.id.btn_head_bottom_call).performClick();
        return next(CallActivity.class);
    }

    private static void type(CallActivity pad, String digits) {
        for (char c : digits.toCharArray()) {
            view(pad, KEYS[c - '0']).performClick();
        }
    }

    private static String number(CallActivity pad) {
        FrameLayout head = view(pad, R.id.headContainerLayout2);
        return head.getChildCount() == 0 ? "" : ((TextView) head.findViewById(R.id.callNumberTextt)).getText().toString();
    }

    private String dialogMessage() {
        waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void digitsWithKeySoundsDeleteOneAndLongPressClears() {
        CallActivity pad = openDialPad();
        type(pad, "138");
        assertEquals("138", number(pad));
        SoundPool sounds = ReflectionHelpers.getField(pad.getCALLModel(), "sp");
        assertEquals(3, shadowOf(sounds).getResourcePlaybacks(R.raw.test_key).size());

        view(pad, R.id.deleteButton).performClick();
        assertEquals("13", number(pad));
        View headDelete = ((FrameLayout) view(pad, R.id.headContainerLayout2)).findViewById(R.id.deleteButton);
        headDelete.performClick();
        assertEquals("1", number(pad));
        type(pad, "99");
        headDelete.performLongClick();
        assertEquals("", number(pad));
        assertEquals(View.VISIBLE, view(pad, R.id.navigationLayout2).getVisibility());
    }

    @Test
    public void elevenDigitsOfUserStartVoiceOrVideoCall() {
        CallActivity pad = openDialPad();
        type(pad, "13800000002");
        view(pad, R.id.callButton).performClick();
        DialingActivity dialing = next(DialingActivity.class);
        assertTrue(dialing.getIntent().getBooleanExtra("isDial", false));
        assertEquals("", number(pad));

        type(pad, "13800000003");
        view(pad, R.id.callVideo).performClick();
        Intent video = waitForStart(MeetingActivity.class);
        assertTrue(video.getBooleanExtra("isDial", false));
        assertEquals(CONSTANTS.MEETING_TYPE_VIDEO, video.getShortExtra("meetingType", (short) 0));
    }

    @Test
    public void unknownNumberOffersPhoneCallAndOtherLengthsAreRefused() {
        CallActivity pad = openDialPad();
        type(pad, "1234");
        view(pad, R.id.callButton).performClick();
        assertEquals("请输入11位手机号码", dialogMessage());

        type(pad, "5678901");
        view(pad, R.id.callButton).performClick();
        assertTrue(dialogMessage().contains("还未加入云校"));
        clickPositive(ShadowAlertDialog.getLatestAlertDialog());
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:12345678901", call.getDataString());
    }

    @Test
    public void noNetworkShowsNetworkDialog() {
        CallActivity pad = openDialPad();
        setWifi(false);
        type(pad, "13800000002");
        view(pad, R.id.callButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络错误", shadowOf(dialog).getTitle().toString());
        clickPositive(dialog);
        assertEquals("android.settings.SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void roomNumberJoinsThatRoom() {
        CallActivity pad = openDialPad();
        type(pad, "913800000001");
        view(pad, R.id.callButton).performClick();
        Intent join = waitForStart(MeetingActivity.class);
        assertEquals(CONSTANTS.FROM_MEETINGS_HALL, join.getIntExtra("flag", -1));
        assertEquals(5001, com.melriren.EMeetingApplication.getulMeetingID());
    }

    @Test
    public void unknownRoomAndWrongPasswordAreRefused() throws Exception {
        long room;
        try (StandInClient li = new StandInClient("127.0.0.1", StandInServer.DEFAULT_PORT)) {
            li.login("13800000002", PASSWORD);
            JsonObject item = new JsonObject();
            item.addProperty("strMeetingName", "李老师的课堂");
            item.addProperty("szPass", "1234");
            item.addProperty("ulMeetingTime", 1700000000L);
            li.createRoomMeeting(item);
            room = li.waitFor("OnRoomMeetingCreateOver", 5000).o(0).get("ulMeetingID").getAsLong();
        }
        CallActivity pad = openDialPad();
        type(pad, "913800000009");
        view(pad, R.id.callButton).performClick();
        assertEquals("会议房间不存在!", dialogMessage());

        view(pad, R.id.deleteButton).performLongClick();
        type(pad, "913800000002");
        ShadowAlertDialog.reset();
        view(pad, R.id.callButton).performClick();
        waitUntil("the password prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请输入密码", shadowOf(prompt).getTitle().toString());
        EditText password = (EditText) shadowOf(prompt).getView();
        password.setText("0000");
        clickPositive(prompt);
        assertEquals("会议房间不存在!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        view(pad, R.id.callButton).performClick();
        waitUntil("the prompt again", () -> ShadowAlertDialog.getLatestAlertDialog() != prompt
                && "请输入密码".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(again).getView()).setText("1234");
        clickPositive(again);
        waitForStart(MeetingActivity.class);
        assertEquals(room, com.melriren.EMeetingApplication.getulMeetingID());
        assertFalse(pad.isFinishing());
    }

    private static void clickPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the next start of an activity of this class, without starting it. */
    private Intent waitForStart(Class<?> type) {
        Intent[] found = new Intent[1];
        waitUntil("start of " + type.getSimpleName(), () -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (type.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
