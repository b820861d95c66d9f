/*
 * Launches the splash screen, waits for it to start LoginActivity and builds that. With start.user
 * set, it types the credentials, taps login and builds whatever activity the app started next. The
 * final screen's class and visible text are printed, not asserted.
 */
package com.melriren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.SplashActivity;
import com.melriren.mobile.edusch.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app from its launcher activity against the stand-in server and prints the screen it reaches:
 * {@code mvn -B test -Dtest=AppStart [-Dstart.user=13800000001 -Dstart.password=123456]}.
 * With a user, it logs in through the login screen first.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        launch(SplashActivity.class);
        Activity login = next(LoginActivity.class);
        Activity screen = login;
        String user = System.getProperty("start.user");
        if (user != null) {
            ((EditText) view(login, R.id.userNameEditText)).setText(user);
            ((EditText) view(login, R.id.passwordEditText)).setText(System.getProperty("start.password", ""));
            view(login, R.id.loginButton).performClick();
            // Either a finishing login screen or an alert dialog ends the wait, so a refused login
            // is printed as well.
            waitUntil("the answer to the login", () -> login.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                // The next class is only known at run time, so it is loaded by name and built with
                // the app's own intent; with no intent the login screen is printed.
                screen = launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            }
        }
        System.out.println("== screen: " + screen.getClass().getName());
        System.out.println(screenText(screen));
    }
}
