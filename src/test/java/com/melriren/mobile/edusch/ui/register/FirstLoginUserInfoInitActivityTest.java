/*
 * Covers the first-login profile screen that an account without a profile reaches after logging
 * in. logIn fills the login form with NEW_USER and the shared PASSWORD and presses login. edit
 * opens one row's dialog, types into it and confirms. The first test picks the server's domain,
 * fills the name and department, checks what the server stores, and then checks that a later login
 * skips the screen. The second restarts the server before the app runs so that the save is
 * refused, and checks that the screen stays open.
 */
package com.melriren.mobile.edusch.ui.register;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.melriren.AppTestBase;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.services.NetworkConnectionSevice;
import com.melriren.mobile.edusch.ui.MainActivity;
import com.melriren.mobile.edusch.ui.SplashActivity;
import com.melriren.mobile.edusch.ui.login.LoginActivity;
import com.melriren.standin.server.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FirstLoginUserInfoInitActivityTest extends AppTestBase {

    /**
     * The account both tests log in with; each test expects its first login to land on the
     * first-login screen.
     */
    private static final String NEW_USER = "13800000004";

    private static void logIn(LoginActivity login) {
        ((EditText) view(login, R.id.userNameEditText)).setText(NEW_USER);
        ((EditText) view(login, R.id.passwordEditText)).setText(PASSWORD);
        view(login, R.id.loginButton).performClick();
    }

    /** Opens a row's edit dialog, types the text and confirms. */
    private static void edit(FirstLoginUserInfoInitActivity first, int row, String text) {
        view(first, row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) ((android.view.ViewGroup) dialog.findViewById(R.id.contentLayout)).getChildAt(0)).setText(text);
        dialog.findViewById(R.id.buttonPositive).performClick();
    }

    @Test
    public void newAccountCompletesProfileThenNextLoginGoesStraightToMain() {
        launch(SplashActivity.class);
        LoginActivity login = next(LoginActivity.class);
        // The login click is made only once the network service is running.
        waitUntil("the link to the server", () -> isRunning(NetworkConnectionSevice.class));
        logIn(login);
        FirstLoginUserInfoInitActivity first = next(FirstLoginUserInfoInitActivity.class);
        Spinner domains = view(first, R.id.spinner_domain);
        waitUntil("the domain list", () -> domains.getAdapter() != null);
        // The adapter's second entry must be the server's domain. Selecting it makes it the domain
        // saved with the profile.
        assertEquals("school.example", domains.getAdapter().getItem(1));
        domains.setSelection(1);
        settle(50);

        // Done with no name yet must show the name prompt as a toast.
        view(first, R.id.exitCurrentButton).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        edit(first, R.id.nameLayout, "赵老师");
        edit(first, R.id.departLayout, "数学组");
        view(first, R.id.exitCurrentButton).performClick();
        next(MainActivity.class);
        long uid = server.userId(NEW_USER);
        assertEquals("赵老师", server.nickName(uid));
        // The stored profile holds three strings: the first is empty because no row for it was
        // edited, then the department, then the chosen domain.
        assertArrayEquals(new String[] {"", "数学组", "school.example"}, server.profile(uid));

        // A new login screen for the same account now goes straight to MainActivity, with no
        // profile step.
        LoginActivity again = launch(LoginActivity.class);
        logIn(again);
        next(MainActivity.class);
    }

    @Test
    public void refusedProfileStaysForAnotherTry() throws Exception {
        // The domain list cannot be fetched, so the screen offers its defaults, which the server does not know.
        server.close();
        settle(300); // the port comes free once the server's accept thread has ended
        // The new server takes the same port, so the app reaches it as before.
        server = StandInServer.start(StandInServer.DEFAULT_PORT, 0);
        launch(SplashActivity.class);
        LoginActivity login = next(LoginActivity.class);
        waitUntil("the link to the server", () -> isRunning(NetworkConnectionSevice.class));
        logIn(login);
        FirstLoginUserInfoInitActivity first = next(FirstLoginUserInfoInitActivity.class);
        // Only the adapter being set is waited for; its entries are not checked.
        waitUntil("the default domains", () -> ((Spinner) view(first, R.id.spinner_domain)).getAdapter() != null);
        edit(first, R.id.nameLayout, "赵老师");
        view(first, R.id.exitCurrentButton).performClick();
        // The refusal arrives as a toast. The screen must not finish, so the profile can be sent
        // again.
        waitUntil("the refusal", () -> "修改失败,稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(first.isFinishing());
    }
}
