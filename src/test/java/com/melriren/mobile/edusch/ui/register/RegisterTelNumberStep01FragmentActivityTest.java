/*
 * Walks the phone-number registration screen, opened from either the new-user button or the
 * SMS-login button of the login screen. openFrom starts the app at the splash screen and stores
 * the login and register activities in fields. step fills the current step's fields and presses
 * the shared next button. sendPhone passes the number step and returns the code the server
 * recorded for that number. Tests go phone, code, then password: first a full sign-up followed by
 * a login, then every refusal message along the way.
 */
package com.melriren.mobile.edusch.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.melriren.AppTestBase;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.services.NetworkConnectionSevice;
import com.melriren.mobile.edusch.ui.SplashActivity;
import com.melriren.mobile.edusch.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTelNumberStep01FragmentActivityTest extends AppTestBase {

    private LoginActivity login;
    private RegisterTelNumberStep01FragmentActivity register;

    /**
     * loginButton is the id of the login-screen button that opens registration. Both buttons used
     * here open the same activity.
     */
    private void openFrom(int loginButton) {
        launch(SplashActivity.class);
        login = next(LoginActivity.class);
        waitUntil("the link to the server", () -> isRunning(NetworkConnectionSevice.class));
        view(login, loginButton).performClick();
        register = next(RegisterTelNumberStep01FragmentActivity.class);
    }

    /** Types into the fields of the current step (id, text, id, text, ...) and presses its next button. */
    private void step(Object... fields) {
        // The arguments come as id and text pairs, so an odd count would read past the end on the
        // last pair.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) view(register, (Integer) fields[i])).setText((String) fields[i + 1]);
        }
        view(register, R.id.registerNextButton).performClick();
    }

    /** Sends the phone number, confirms it and reads the SMS the server sent to it: its code. */
    private String sendPhone(String phone) {
        step(R.id.telephoneNumberEditText, phone);
        // The number has to be confirmed in a dialog before a code is sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();
        // Both the server's stored code and the app's sent toast are waited for, so the code is
        // read only after the app has seen the send finish.
        waitUntil("the SMS code", () -> server.smsCode(phone) != null
                && register.getString(R.string.send_identifying_code_finish).equals(ShadowToast.getTextOfLatestToast()));
        // The code step must display the number that was confirmed.
        assertEquals(phone, ((TextView) view(register, R.id.telephoneNumberText)).getText().toString());
        return server.smsCode(phone);
    }

    @Test
    public void newUserRegistersWithSmsCodeAndCanLogIn() {
        openFrom(R.id.new_user_registerButton);
        // The code the server recorded is typed into the code step, which then passes on to the
        // password step.
        step(R.id.et_code, sendPhone("13900000009"));
        step(R.id.passwordEditText, "secret1", R.id.passwordConfirmEditText, "secret1");
        // The registration is done once the screen is finishing. The login screen must then be
        // prefilled with the new number.
        waitUntil("the registration", register::isFinishing);
        assertEquals(register.getString(R.string.abc_register_success), ShadowToast.getTextOfLatestToast());

        backTo(login);
        assertEquals("13900000009", ((EditText) view(login, R.id.userNameEditText)).getText().toString());
        ((EditText) view(login, R.id.passwordEditText)).setText("secret1");
        view(login, R.id.loginButton).performClick();
        // A freshly registered account goes to the first-login profile screen, not to
        // MainActivity.
        next(FirstLoginUserInfoInitActivity.class);
    }

    @Test
    public void badNumberWrongCodeBadPasswordAndTakenNumberGiveTheirMessages() {
        openFrom(R.id.sms_code_login);
        // A seven-digit number is refused on the device, and no code is ever sent for it.
        step(R.id.telephoneNumberEditText, "1380000");
        assertEquals(register.getString(R.string.abc_error_tel_number), ShadowToast.getTextOfLatestToast());
        assertNull(server.smsCode("1380000"));

        // USER already has an account. The number step still sends a code, but the final
        // registration must fail.
        String code = sendPhone(USER);
        // A code one above the real one, wrapped to six digits, so it never equals it: 123456
        // becomes 123457, and 999999 becomes 000000.
        step(R.id.et_code, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        assertEquals(register.getString(R.string.abc_id_code_confirm_failure), ShadowToast.getTextOfLatestToast());
        step(R.id.et_code, code);
        // A five-character password and two passwords that differ both give the invalid-password
        // alert, whose button is pressed before the next pair.
        String[][] bad = {{"12345", "12345"}, {"secret1", "secret2"}};
        for (String[] pair : bad) {
            step(R.id.passwordEditText, pair[0], R.id.passwordConfirmEditText, pair[1]);
            assertEquals(register.getString(R.string.error_invalid_password),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        }
        step(R.id.passwordEditText, "secret1", R.id.passwordConfirmEditText, "secret1");
        // With valid passwords the server refuses the taken number. The failure toast shows and
        // the screen stays open.
        waitUntil("the refusal", () -> register.getString(R.string.abc_register_failure)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
    }
}
