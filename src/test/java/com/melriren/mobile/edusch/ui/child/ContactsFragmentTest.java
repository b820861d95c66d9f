/*
 * Tests the contacts tab of the main screen against the test server: the company list grouped by
 * department, the friends list sorted under letters, refreshing, turning the screen, and placing
 * calls. contactsTab opens the tab, waits for the lists and for the loading dialog to close, and
 * switches to the friends list when asked; it stores the activity in main for the other helpers to
 * use. Placing a call fills the application's member list, which memberIds reads back as sorted
 * user IDs. The call limits are counted across both lists together.
 */
package com.melriren.mobile.edusch.ui.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melriren.AppTestBase;
import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.MainActivity;
import com.melriren.mobile.edusch.ui.meeting.DialingActivity;
import com.melriren.mobile.edusch.ui.personal.information.ContactsPersonalInformationActivity;
import com.melriren.ui.video_conference.MeetingActivity;
import com.melriren.util.CONSTANTS;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class ContactsFragmentTest extends AppTestBase {

    private MainActivity main;

    private View contactsTab(int list) {
        main = startMain();
        view(main, R.id.id_tab_bottom_contacts).performClick();
        // Once lv_friends exists the tab's content is built, but the refresh dialog stays up until
        // the lists have loaded.
        waitUntil("the contact lists", () -> main.findViewById(R.id.lv_friends) != null);
        waitUntilDialogsClose();
        // The company list shows first, so the friends list needs its switch button pressed.
        if (list == R.id.lv_friends) {
            view(main, R.id.contact_rtn_friend).performClick();
        }
        return view(main, list);
    }

    /** The row (the text's parent) that shows this text, once the list shows it. */
    private View row(View list, String text) {
        // Waits for the text because the lists fill only after the server replies; the row is the
        // view that holds the text.
        waitUntil(text, () -> textView(list, text) != null);
        return (View) textView(list, text).getParent();
    }

    /**
     * Ticking a department's box checks every member under it.
     */
    private void checkDepartment(View company, String title) {
        ((CheckBox) row(company, title).findViewById(R.id.cb)).performClick();
    }

    private static Set<Long> memberIds() {
        // A TreeSet drops duplicate IDs and sorts them, so comparisons do not depend on list
        // order.
        Set<Long> ids = new TreeSet<Long>();
        for (MeetingMemberBaseItem m : EMeetingApplication.getMemberBaseItems()) {
            ids.add(m.getUlUserID());
        }
        return ids;
    }

    /** The message of the latest prompt, which the user then closes with this button. */
    private String prompt(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is closed before its message is read; the shadow still holds the message
        // afterwards.
        click(dialog, button);
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void companyListChecksMembersCallsThemAndOpensProfile() {
        View company = contactsTab(R.id.company_list);
        // Department rows show their member count in brackets, as in 教学部(1) for one member.
        row(company, "研发部(1)");
        checkDepartment(company, "教学部(1)");
        View li = row(company, "李老师");
        CheckBox box = li.findViewById(R.id.cb);
        assertTrue(box.isChecked());
        // A tap on the row toggles the same box that a tap on the box itself does.
        li.performClick();
        assertFalse(box.isChecked());
        li.performClick();
        assertTrue(box.isChecked());
        box.performClick(); // a tap on the box itself
        assertFalse(box.isChecked());
        box.performClick();
        assertTrue(box.isChecked());
        // While someone is checked, the call bar has an animation running.
        assertNotNull(view(main, R.id.layout_call).getAnimation());

        view(main, R.id.callButton).performClick();
        Intent dial = started(DialingActivity.class);
        assertTrue(dial.getBooleanExtra("isDial", false));
        assertEquals(CONSTANTS.MEETING_TYPE_AUDIO, dial.getShortExtra("meetingType", (short) 0));
        assertEquals(new TreeSet<Long>(Arrays.asList(1001L, 1002L)), memberIds());

        ((View) li.getParent()).findViewById(R.id.btn_details).performClick();
        ContactsPersonalInformationActivity profile = next(ContactsPersonalInformationActivity.class);
        String text = screenText(profile);
        assertTrue(text, text.contains("李老师") && text.contains("13800000002")
                && text.contains("li@test.meeting.example") && text.contains("test.meeting.example"));
        assertEquals(View.INVISIBLE, view(profile, R.id.deleteButton).getVisibility());
    }

    @Test
    public void friendsListSortedWithLettersAndSideBarJumps() {
        // 12 new friends plus 李老师 and 小王 make 14 adapter items, so the letter headings live inside
        // rows and are not items of their own.
        for (int i = 0; i < 12; i++) {
            server.addUser("139000010" + (10 + i), "赵同学" + i, "", "", server.userId(USER));
        }
        ListView list = (ListView) contactsTab(R.id.lv_friends);
        waitUntil("the friends", () -> list.isShown() && list.getAdapter().getCount() == 14);
        assertFalse(view(main, R.id.company_list).isShown());
        String text = screenText(list);
        assertTrue(text, text.startsWith("L\n李老师\nX\n小王\nZ\n赵同学"));
        assertFalse(text, text.contains("王同学"));
        // Touching Z shows the letter in the dialog view and scrolls the list to position 2, the
        // first Z entry after the two earlier friends.
        touchSideBar(view(main, R.id.sidrbar), 'Z');
        assertEquals("Z", ((TextView) view(main, R.id.dialog)).getText().toString());
        waitUntil("the jump to Z", () -> list.getFirstVisiblePosition() == 2);
    }

    @Test
    public void switchListsAndRefreshReloadsTheShownOne() {
        View company = contactsTab(R.id.company_list);
        row(company, "教学部(1)");
        // These two are added after the lists loaded, so neither shows until its list is
        // refreshed.
        server.addUser("13900000001", "陈老师", "test.meeting.example", "教学部");
        server.addUser("13900000002", "周同学", "", "", server.userId(USER));
        view(main, R.id.contact_rtn_friend).performClick();
        ListView friends = view(main, R.id.lv_friends);
        waitUntil("the friends list", () -> friends.isShown() && !company.isShown());
        row(friends, "小王");
        // Refresh reloads only the list on screen, which brings in 周同学.
        view(main, R.id.btn_refresh).performClick();
        row(friends, "周同学");
        waitUntilDialogsClose();
        view(main, R.id.contact_rtn_company).performClick();
        waitUntil("the company list", () -> company.isShown() && !friends.isShown());
        // The company list was not refreshed, so 教学部 still shows the old count of 1.
        assertNull(textView(company, "教学部(2)"));
        view(main, R.id.btn_refresh).performClick();
        row(company, "教学部(2)");
    }

    @Test
    public void turningTheScreenKeepsOneOfEachListAndRefreshWorks() {
        main = startMain();
        view(main, R.id.id_tab_bottom_contacts).performClick();
        main.recreate(); // the screen turns while the lists load under the refresh dialog
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity turned = null;
        // The recreated activity is found among the resumed ones; the last MainActivity seen is
        // kept.
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            turned = a instanceof MainActivity ? (MainActivity) a : turned;
        }
        assertNotSame(main, turned);
        // Exactly two children, one for each list, so the recreation added no second copy of
        // either.
        assertEquals(2, ((ViewGroup) view(turned, R.id.contacts_content)).getChildCount());
        waitUntilDialogsClose(); // the turned screen's own refresh dialog covers the tabs until its lists load
        server.addUser("13900000001", "陈老师", "test.meeting.example", "教学部");
        view(turned, R.id.id_tab_bottom_contacts).performClick();
        view(turned, R.id.btn_refresh).performClick();
        row(view(turned, R.id.company_list), "教学部(2)");
        waitUntilDialogsClose();
    }

    @Test
    public void callLimitsCountBothListsAndNeedTheNetwork() {
        // 14 new members plus the one already there make 教学部(15).
        for (int i = 0; i < 14; i++) {
            server.addUser("139000000" + (10 + i), "陈老师" + i, "test.meeting.example", "教学部");
        }
        checkDepartment(contactsTab(R.id.company_list), "教学部(15)");
        view(main, R.id.contact_rtn_friend).performClick();
        ListView friends = view(main, R.id.lv_friends);
        // Adding 小王 brings the choice to 16 people, one more than the department's 15.
        clickRow(friends, "小王");
        settle(50);
        setWifi(false);
        view(main, R.id.callButton).performClick();
        // With Wifi off, the network prompt comes instead of the limit prompt.
        assertEquals("网络连接失败，是否对网络进行设置", prompt(DialogInterface.BUTTON_NEGATIVE));
        setWifi(true);
        view(main, R.id.callButton).performClick();
        assertEquals(main.getString(R.string.str_voice_max), prompt(DialogInterface.BUTTON_POSITIVE));
        view(main, R.id.callVideoButton).performClick();
        assertEquals(main.getString(R.string.str_video_max), prompt(DialogInterface.BUTTON_POSITIVE));
        assertNull(shadowOf(app).peekNextStartedActivity());
        // Refused calls start nothing and leave the application's member list empty.
        assertTrue(EMeetingApplication.getMemberBaseItems().isEmpty());

        // Unchecking 小王 leaves the department's 15, which the video call accepts.
        clickRow(friends, "小王");
        settle(50);
        view(main, R.id.callVideoButton).performClick();
        Intent meeting = started(MeetingActivity.class);
        assertTrue(meeting.getBooleanExtra("isDial", false));
        assertEquals(CONSTANTS.MEETING_TYPE_TEMP, meeting.getShortExtra("meetingType", (short) 0));
        // Whoever places a temporary meeting owns its room.
        assertTrue(EMeetingApplication.getIsRoomOwner());
        assertEquals(16, memberIds().size());
        assertTrue(memberIds().containsAll(Arrays.asList(1001L, 1002L)));
        assertFalse(memberIds().contains(1003L));
    }
}
