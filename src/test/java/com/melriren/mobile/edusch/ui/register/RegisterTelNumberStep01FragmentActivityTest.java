package com.melriren.mobile.edusch.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    private static final String NEW_PHONE = "13900000009";

    private LoginActivity login;

    private RegisterTelNumberStep01FragmentActivity openFrom(int button) {
        launch(SplashActivity.class);
        login = next(LoginActivity.class);
        waitUntil("the link to the server", () -> isRunning(NetworkConnectionSevice.class));
        view(login, button).performClick();
        return next(RegisterTelNumberStep01FragmentActivity.class);
    }

    private static void type(RegisterTelNumberStep01FragmentActivity register, int id, String text) {
        ((EditText) view(register, id)).setText(text);
    }

    /** Types the phone number, confirms it in the dialog and waits for the SMS; returns its code. */
    private String sendPhone(RegisterTelNumberStep01FragmentActivity register, String phone) {
        type(register, R.id.telephoneNumberEditText, phone);
        view(register, R.id.registerNextButton).performClick();
        assertTrue(screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(phone));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();
        waitUntil("the SMS code", () -> server.smsCode(phone) != null
                && register.getString(R.string.send_identifying_code_finish).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(phone, ((TextView) view(register, R.id.telephoneNumberText)).getText().toString());
        return server.smsCode(phone);
    }

    private void next(RegisterTelNumberStep01FragmentActivity register) {
        view(register, R.id.registerNextButton).performClick();
    }

    @Test
    public void newUserRegistersWithSmsCodeAndCanLogIn() {
        RegisterTelNumberStep01FragmentActivity register = openFrom(R.id.new_user_registerButton);
        String code = sendPhone(register, NEW_PHONE);
        type(register, R.id.et_code, code);
        next(register);
        type(register, R.id.passwordEditText, "secret1");
        type(register, R.id.passwordConfirmEditText, "secret1");
        next(register);
        waitUntil("the registration", register::isFinishing);
        assertEquals(register.getString(R.string.abc_register_success), ShadowToast.getTextOfLatestToast());
        assertTrue(server.userId(NEW_PHONE) != 0);

        backTo(login);
        assertEquals(NEW_PHONE, ((EditText) view(login, R.id.userNameEditText)).getText().toString());
        ((EditText) view(login, R.id.passwordEditText)).setText("secret1");
        view(login, R.id.loginButton).performClick();
        next(FirstLoginUserInfoInitActivity.class);
    }

    @Test
    public void badNumberWrongCodeBadPasswordAndTakenNumberGiveTheirMessages() {
        RegisterTelNumberStep01FragmentActivity register = openFrom(R.id.sms_code_login);
        type(register, R.id.telephoneNumberEditText, "1380000");
        next(register);
        assertEquals(register.getString(R.string.abc_error_tel_number), ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.smsCode("1380000"));

        String code = sendPhone(register, USER);
        type(register, R.id.et_code, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        next(register);
        assertEquals(register.getString(R.string.abc_id_code_confirm_failure), ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_code, code);
        next(register);

        for (String[] bad : new String[][] {{"12345", "12345"}, {"secret1", "secret2"}}) {
            type(register, R.id.passwordEditText, bad[0]);
            type(register, R.id.passwordConfirmEditText, bad[1]);
            next(register);
            assertEquals(register.getString(R.string.error_invalid_password),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        type(register, R.id.passwordEditText, "secret1");
        type(register, R.id.passwordConfirmEditText, "secret1");
        next(register);
        waitUntil("the refusal", () -> register.getString(R.string.abc_register_failure)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!register.isFinishing());
    }
}
