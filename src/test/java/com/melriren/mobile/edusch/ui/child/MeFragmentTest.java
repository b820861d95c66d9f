/*
 * Opens the main screen at the Me tab, checks that the user's name and phone number are shown,
 * then taps each row in turn and expects the screen paired with it in screens to open.
 */
package com.melriren.mobile.edusch.ui.child;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melriren.AppTestBase;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.MainActivity;
import com.melriren.mobile.edusch.ui.child.me.AboutActivity;
import com.melriren.mobile.edusch.ui.child.me.ChangeCompanyActivity;
import com.melriren.mobile.edusch.ui.child.me.ContactUsActivity;
import com.melriren.mobile.edusch.ui.child.me.KemiSetupActivity;
import com.melriren.mobile.edusch.ui.child.me.QuestionFeedbackActivity;
import com.melriren.mobile.edusch.ui.child.me.SearchFriendActivity;
import com.melriren.mobile.edusch.ui.child.me.UserInformationActivity;

import org.junit.Test;

public class MeFragmentTest extends AppTestBase {

    @Test
    public void meTabShowsMyNameAndPhoneAndEachRowOpensItsScreen() {
        MainActivity main = startAtMeTab();
        String text = screenText(main);
        assertTrue(text, text.contains("张老师") && text.contains(USER));
        int[] rows = {R.id.meLayout, R.id.setup_layout, R.id.change_company_layout, R.id.add_friend_layout,
                R.id.ll_question_feedback, R.id.ll_contact_us, R.id.aboutLayout};
        Class<?>[] screens = {UserInformationActivity.class, KemiSetupActivity.class, ChangeCompanyActivity.class,
                SearchFriendActivity.class, QuestionFeedbackActivity.class, ContactUsActivity.class, AboutActivity.class};
        // rows and screens are paired by index, and each opened screen is finished so the main
        // screen is on top for the next tap.
        for (int i = 0; i < rows.length; i++) {
            view(main, rows[i]).performClick();
            // asSubclass keeps the result typed as an Activity for every screen class.
            Activity screen = next(screens[i].asSubclass(Activity.class));
            waitUntilDialogsClose(); // 切换公司 shows its loading dialog until its list has come
            screen.finish();
        }
    }
}
