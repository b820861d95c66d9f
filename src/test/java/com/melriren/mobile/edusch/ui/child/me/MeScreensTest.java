/*
 * Checks the smaller screens reached from rows of the Me tab, each opened through the shared open
 * helper, which also remembers the main screen. Settings are checked by writing two radio choices
 * to shared preferences and reading them back on a new screen. Change of domain is checked twice:
 * once against the usual server's domain list, and once against a second local HTTP server whose
 * answer has no list. Feedback, contact and about are checked through dialogs, started intents and
 * on-screen text. Most checks poll with waitUntil, because answers from the server arrive
 * asynchronously.
 */
package com.melriren.mobile.edusch.ui.child.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.melriren.AppTestBase;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.ImageDialog;
import com.melriren.mobile.edusch.ui.MainActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The smaller screens of the Me tab: settings, change of domain, feedback, contact us, about. */
public class MeScreensTest extends AppTestBase {

    /**
     * Set by open, so a test can click another Me-tab row after the screen it opened has closed.
     */
    private MainActivity main;

    /**
     * Starts at the Me tab, clicks the given row and returns the activity that click started, cast
     * to the expected screen.
     */
    private <T extends Activity> T open(int row, Class<T> screen) {
        main = startAtMeTab();
        view(main, row).performClick();
        return next(screen);
    }

    /**
     * Returns the ID of the checked radio button in the group, or the group's own "none" value
     * when nothing is checked.
     */
    private static int checked(Activity a, int group) {
        return ((RadioGroup) view(a, group)).getCheckedRadioButtonId();
    }

    @Test
    public void settingsKeepVideoModeAndQuality() {
        KemiSetupActivity setup = open(R.id.setup_layout, KemiSetupActivity.class);
        assertNull("its own title row, no action bar over it", setup.getActionBar());
        // Before any choice, the director type and low quality are checked.
        assertEquals(R.id.rb_video_director_type, checked(setup, R.id.rg_video_type));
        assertEquals(R.id.rb_video_low_pixel, checked(setup, R.id.rg_video_quality));
        view(setup, R.id.rb_video_free_type).performClick();
        view(setup, R.id.rb_video_high_pixel).performClick();
        // The return button both finishes the screen and stores the choices, so the preference
        // checks come after it.
        view(setup, R.id.btn_return).performClick();
        assertTrue(setup.isFinishing());
        // The preferences are read with 0 as the default, so a value of 1 proves both choices were
        // written.
        assertEquals(1, app.getSharedPreferences("VIDEO_TYPE", 0).getInt("VTTag", 0));
        assertEquals(1, app.getSharedPreferences("VIDEO_QUALITY", 0).getInt("VQTag", 0));

        // A fresh screen opened from the main screen has to restore the choices from preferences.
        view(main, R.id.setup_layout).performClick();
        KemiSetupActivity again = next(KemiSetupActivity.class);
        assertEquals(R.id.rb_video_free_type, checked(again, R.id.rg_video_type));
        assertEquals(R.id.rb_video_high_pixel, checked(again, R.id.rg_video_quality));
    }

    @Test
    public void changeCompanyListsDomainsAndPickingOneAppliesToJoinIt() throws Exception {
        ChangeCompanyActivity change = open(R.id.change_company_layout, ChangeCompanyActivity.class);
        Spinner spinner = view(change, R.id.spinner_domain);
        // The domain list comes from the server, so the adapter stays null until the answer is
        // handled.
        waitUntil("the domain list", () -> spinner.getAdapter() != null);
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("test.meeting.example", spinner.getSelectedItem());
        assertEquals("school.example", spinner.getAdapter().getItem(1));
        // (Robolectric's spinner reports its first selection twice, so only the pick is checked.)
        spinner.setSelection(1);
        waitUntil("the application", () -> "school.example".equals(server.domainApplication(server.userId(USER))));
        assertEquals("后台正在审批,请稍后!", ShadowToast.getTextOfLatestToast());

        // A server whose answer lacks the list: the dialog closes and the current domain is offered.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.2", 8888), 0);
        other.createContext("/binzu/getDomainList.jspx", ex -> {
            // The declared length is 9 because the body {"ret":1} is exactly nine bytes.
            ex.sendResponseHeaders(200, 9);
            ex.getResponseBody().write("{\"ret\":1}".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        other.start();
        try {
            // commit writes synchronously, so the new address is stored before the screen is
            // opened again.
            app.getSharedPreferences("cfg", 0).edit().putString("ip", "127.0.0.2").commit();
            // The first screen is closed, so the next click creates a new one that reads the
            // changed address.
            close(change);
            view(main, R.id.change_company_layout).performClick();
            Spinner current = view(next(ChangeCompanyActivity.class), R.id.spinner_domain);
            waitUntil("the domain list", () -> current.getAdapter() != null);
            // With no list in the answer, only the current domain is offered.
            assertEquals(1, current.getAdapter().getCount());
            assertEquals("test.meeting.example", current.getSelectedItem());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // stop(0) shuts down at once and frees the address for later tests, even when an
            // assertion failed.
            other.stop(0);
        }
    }

    @Test
    public void feedbackNeedsContentAndSentOneReachesServer() {
        QuestionFeedbackActivity feedback = open(R.id.ll_question_feedback, QuestionFeedbackActivity.class);
        assertNull("its own title row, no action bar over it", feedback.getActionBar());
        ((EditText) view(feedback, R.id.et_contact_type)).setText("qq 12345");
        view(feedback, R.id.btn_commit).performClick();
        assertEquals("请输入内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // This gives any stray request time to reach the server before the test checks that
        // nothing was stored.
        settle(200);
        assertTrue(server.feedback().isEmpty());

        ((EditText) view(feedback, R.id.et_contact_question)).setText("视频卡顿");
        view(feedback, R.id.btn_commit).performClick();
        waitUntil("the answer", () -> "提交成功".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The server stores the user ID as a string, so the expected value is converted to match.
        assertEquals(String.valueOf(server.userId(USER)), server.feedback().get(0).get("userid").getAsString());
        // The stored detail joins the contact and the question with "&&", each after its own
        // label.
        assertEquals("Email/QQ/Phone:qq 12345&&问题详情:视频卡顿", server.feedback().get(0).get("detail").getAsString());
        // The screen is still open here, which shows that only confirming the prompt closes it.
        assertFalse(feedback.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void contactUsCallsHotlineAndShowsWeChatQr() {
        ContactUsActivity contact = open(R.id.ll_contact_us, ContactUsActivity.class);
        view(contact, R.id.rl_call_company).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());

        view(contact, R.id.ll_we_chat_qr).performClick();
        ImageDialog dialog = (ImageDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((ImageView) dialog.findViewById(R.id.image_view)).getDrawable() != null);
    }

    @Test
    public void aboutShowsTitleAppNameAndVersion() {
        // screenText collects the visible text of the screen, and all three parts must appear in
        // it.
        String text = screenText(open(R.id.aboutLayout, AboutActivity.class));
        assertTrue(text, text.contains("关于") && text.contains("云课堂") && text.contains("版本 1.0"));
    }
}
