package com.melriren.mobile.edusch.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.melriren.AppTestBase;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.services.NetworkConnectionSevice;
import com.melriren.mobile.edusch.ui.MainActivity;
import com.melriren.mobile.edusch.ui.SplashActivity;
import com.melriren.mobile.edusch.ui.register.FirstLoginUserInfoInitActivity;
import com.melriren.standin.client.StandInClient;
import com.melriren.standin.server.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends AppTestBase {

    private LoginActivity startAtLogin() {
        launch(SplashActivity.class);
        LoginActivity login = next(LoginActivity.class);
        // Login is pressed only after the connection service is running, so no test clicks before
        // there is a link to the server.
        waitUntil("the link to the server", () -> isRunning(NetworkConnectionSevice.class));
        return login;
    }

    private void logIn(LoginActivity login, String user, String password) {
        ((EditText) view(login, R.id.userNameEditText)).setText(user);
        ((EditText) view(login, R.id.passwordEditText)).setText(password);
        // Both fields are set before the click, and empty strings are passed through unchanged,
        // which the empty-field test relies on.
        view(login, R.id.loginButton).performClick();
    }

    @Test
    public void startsAtLoginWithoutSavedAccount() {
        assertScreen(LoginActivity.class, startAtLogin());
    }

    @Test
    public void startsAtMainScreenWithSavedAccount() {
        // With credentials already saved, the splash screen skips the login form and the service
        // logs in by itself.
        saveAccount(USER, PASSWORD);
        launch(SplashActivity.class);
        next(MainActivity.class);
        waitUntil("the service logs the saved account in", () -> server.isOnline(server.userId(USER)));
    }

    @Test
    public void goodPasswordOpensMainScreen() {
        LoginActivity login = startAtLogin();
        logIn(login, USER, PASSWORD);
        next(MainActivity.class);
        // The login screen finishes itself once the main screen has opened.
        assertTrue(login.isFinishing());
        assertTrue(server.isOnline(server.userId(USER)));
    }

    @Test
    public void accountNotYetActiveOpensFirstLoginProfile() {
        LoginActivity login = startAtLogin();
        logIn(login, "13800000004", PASSWORD);
        next(FirstLoginUserInfoInitActivity.class);
    }

    @Test
    public void wrongPasswordShowsFailureAndStays() {
        LoginActivity login = startAtLogin();
        logIn(login, USER, "wrong");
        waitUntil("the failure message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The failure text must match the resource string exactly, and the user must stay offline
        // on the server.
        assertEquals(login.getString(R.string.jni_str_sixty_two),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(login.isFinishing());
        assertFalse(server.isOnline(server.userId(USER)));
    }

    @Test
    public void emptyFieldShakesAndNothingIsSent() {
        LoginActivity login = startAtLogin();
        logIn(login, "", PASSWORD);
        // An empty user name shakes its layout instead of sending a request; the same happens for
        // an empty password next.
        assertNotNull(view(login, R.id.userLayout).getAnimation());
        logIn(login, USER, "");
        assertNotNull(view(login, R.id.passwordLayout).getAnimation());
        // Gives any stray request time to arrive, so the offline check and the check that no
        // activity was started mean something.
        settle(300);
        assertFalse(server.isOnline(server.userId(USER)));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void password110OpensServerSettingsThatConnectThere() throws Exception {
        // A second server on port 4999 is closed by try-with-resources even when an assertion
        // fails.
        try (StandInServer other = StandInServer.start(4999, 0)) {
            LoginActivity login = startAtLogin();
            ((EditText) view(login, R.id.passwordEditText)).setText("110");
            // Typing 110 into the password field, without clicking login, is enough to open the
            // server settings dialog.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Lets the dialog fill in its fields before they are read; the port shows the default
            // 4888.
            settle(50);
            assertEquals("127.0.0.1", ((EditText) dialog.findViewById(R.id.ip_et)).getText().toString());
            assertEquals("4888", ((EditText) dialog.findViewById(R.id.port_et)).getText().toString());
            ((EditText) dialog.findViewById(R.id.port_et)).setText("4999");
            // Confirming stores the new port as a string under "port" in the "cfg" preferences.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle(50);
            assertEquals("4999", app.getSharedPreferences("cfg", 0).getString("port", null));

            logIn(login, USER, PASSWORD);
            next(MainActivity.class);
            // The login reached the server on 4999, and the default server never saw it.
            assertTrue(other.isOnline(other.userId(USER)));
            assertFalse(server.isOnline(server.userId(USER)));
        }
    }

    @Test
    public void relaunchConnectsToTheSavedPort() throws Exception {
        try (StandInServer other = StandInServer.start(4999, 0)) {
            // commit writes synchronously, so the port is stored before the splash screen starts
            // the connection.
            app.getSharedPreferences("cfg", 0).edit().putString("port", "4999").commit();
            logIn(startAtLogin(), USER, PASSWORD);
            next(MainActivity.class);
            assertTrue(other.isOnline(other.userId(USER)));
            assertFalse(server.isOnline(server.userId(USER)));
        }
    }

    @Test
    public void noNetworkOffersNetworkSettings() {
        // Wi‑Fi is switched off before launch, so the login screen finds no network when it opens
        // and shows its dialog.
        setWifi(false);
        launch(SplashActivity.class);
        LoginActivity login = next(LoginActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(screenText(dialog.getWindow().getDecorView()).contains(login.getString(R.string.str_net_unavailable)));
        dialog.findViewById(R.id.buttonPositive).performClick();
        // The positive button opens the system settings screen.
        assertEquals("android.settings.SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void loggingInElsewhereReturnsToLogin() throws Exception {
        saveAccount(USER, PASSWORD);
        launch(SplashActivity.class);
        MainActivity main = next(MainActivity.class);
        waitUntil("online", () -> server.isOnline(server.userId(USER)));
        try (StandInClient elsewhere = new StandInClient("127.0.0.1", StandInServer.DEFAULT_PORT)) {
            // A second login of the same account from another client makes the app show its
            // logged-out dialog.
            elsewhere.login(USER, PASSWORD);
            waitUntil("the logged-in-elsewhere dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.abc_log_out), shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            next(LoginActivity.class);
            assertTrue(main.isFinishing());
            // Confirming returns to the login screen and leaves the stored password as an empty
            // string rather than removing the key.
            assertEquals("", app.getSharedPreferences("USERINFO_MODULE", 0).getString("password", null));
        }
    }

    @Test
    public void serviceLogsInAgainAfterLinkDropsAndBannerFollows() throws Exception {
        saveAccount(USER, PASSWORD);
        launch(SplashActivity.class);
        MainActivity main = next(MainActivity.class);
        waitUntil("online", () -> server.isOnline(server.userId(USER)));
        // Closing the server drops the app's link; the main screen then shows a banner with the
        // connection failure text.
        server.close();
        waitUntil("the banner", () -> main.findViewById(R.id.state_tv) != null
                && "无法连接到服务器".contentEquals(((TextView) main.findViewById(R.id.state_tv)).getText()));
        // Restarting on the default ports and reassigning the field keeps server pointing at a
        // running instance for the rest of the test and afterwards.
        server = StandInServer.start(StandInServer.DEFAULT_PORT, StandInServer.DEFAULT_HTTP_PORT);
        waitUntil("logged in again", () -> server.isOnline(server.userId(USER)));
        // The banner view is removed, not hidden, once the service is logged in again.
        waitUntil("the banner goes", () -> main.findViewById(R.id.state_tv) == null);
    }
}
