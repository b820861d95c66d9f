/*
 * Runs the registration steps in one activity that swaps its layout. showStep replaces the content
 * view and rebinds the title and the back and next buttons, and next() acts on whichever step is
 * shown. The inner RegisterModel keeps the typed values across layouts and reports every outcome,
 * local check or server answer, through registerSuccess and registerFailure, which this activity
 * implements. Back moves down one step instead of leaving. The activity stays registered on
 * EventBus for its whole life so the registration answer reaches it.
 */
package com.melriren.mobile.edusch.ui.register;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melriren.core.ClientSessMgr;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.interfaces.IRegister;
import com.melriren.mobile.edusch.module.RegisterMessage;
import com.melriren.mobile.edusch.ui.CustomProgress;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;

import de.greenrobot.event.EventBus;

/**
 * Registration, steps 1 to 3 on one screen: the phone number (confirmed in the register dialog),
 * the SMS code that getMessageCode.jspx sends, and the password. The server's answer to the
 * registration arrives as the EventBus event RegisterMessage (C2SNotifyImpl.OnRegisiterUser);
 * on success the number is kept as the login screen's user name. The profile (step 4) is
 * FirstLoginUserInfoInitActivity, shown after the first login.
 */
public class RegisterTelNumberStep01FragmentActivity extends SwipeBackActivity implements View.OnClickListener,
        IRegister.RegisterListener {

    /**
     * The step numbers are consecutive, so onBackPressed can go back by subtracting one.
     */
    private static final int STEP_PHONE = 1;
    private static final int STEP_CODE = 2;
    private static final int STEP_PASSWORD = 3;
    /** The code can be asked for again after this many milliseconds. */
    private static final long RESEND_DELAY = 60 * 1000;

    /**
     * Built with this activity as its listener; it exists before onCreate shows the first step.
     */
    private final RegisterModel model = new RegisterModel(this);
    /**
     * The step now shown; set by showStep and read by next and onBackPressed.
     */
    private int step;
    /**
     * Created only in step 3 when the registration is sent, so it is null before that; hence the
     * null check in registerFailure.
     */
    private CustomProgress progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request is sent, so the RegisterMessage answer cannot be missed.
        EventBus.getDefault().register(this);
        showStep(STEP_PHONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void showStep(int step) {
        this.step = step;
        switch (step) {
            case STEP_PHONE:
                // Each step replaces the whole layout, so views of an earlier step are gone;
                // everything is looked up again after showStep.
                setContentView(R.layout.abc_activity_register_telnumber_step01);
                ((TextView) findViewById(R.id.tv_activity_title)).setText(R.string.title_activity_register);
                ((EditText) findViewById(R.id.telephoneNumberEditText)).setText(model.phone);
                break;
            case STEP_CODE:
                setContentView(R.layout.abc_activity_register_input_id_code02);
                ((TextView) findViewById(R.id.tv_activity_title))
                        .setText(R.string.title_activity_register_input_id_code_step02);
                ((TextView) findViewById(R.id.telephoneNumberText)).setText(model.phone);
                Button reSendButton = (Button) findViewById(R.id.reSendButton);
                reSendButton.setOnClickListener(this);
                // Entering step 2, including by going back from step 3, starts a fresh 60-second
                // lock on resend, even though no new code is sent then.
                holdResend(reSendButton);
                break;
            default:
                // The default branch covers STEP_PASSWORD.
                setContentView(R.layout.abc_activity_register_password_step03);
                ((TextView) findViewById(R.id.tv_activity_title))
                        .setText(R.string.title_activity_register_password_step03);
                break;
        }
        UIUtils.initSystemBarStyle(this);
        // Rebound on every step because each setContentView creates new buttons.
        findViewById(R.id.btn_return).setOnClickListener(this);
        findViewById(R.id.registerNextButton).setOnClickListener(this);
    }

    /** Disables the resend button until RESEND_DELAY has passed. */
    private void holdResend(final Button reSendButton) {
        reSendButton.setEnabled(false);
        // Posted on the button itself; if the layout is swapped before the delay ends, the old, no
        // longer shown button is the one re-enabled.
        reSendButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                reSendButton.setEnabled(true);
            }
        }, RESEND_DELAY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_return:
                onBackPressed();
                break;
            case R.id.reSendButton:
                // Resends to the number kept from step 1; sending clears the previous code, so
                // only the newest code can match.
                model.sendTelephoneIdentifyingCode(model.phone);
                holdResend((Button) v);
                break;
            case R.id.registerNextButton:
                next();
                break;
            default:
                break;
        }
    }

    private void next() {
        switch (step) {
            case STEP_PHONE:
                // Stored before the check so that going back to step 1 refills the field with it.
                model.phone = ((EditText) findViewById(R.id.telephoneNumberEditText)).getText().toString().trim();
                // For example, 12345678901 passes; a 10-digit number or one with a leading +
                // fails.
                if (!model.userNameValid()) {
                    Toast.makeText(this, R.string.abc_error_tel_number, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The code goes to the number only after the user has confirmed it.
                new Dialog.Builder(this)
                        .setTitle(R.string.confirm_telephone_number_title)
                        .setMessage(getString(R.string.confirm_telephone_number_message, model.phone))
                        .setNegativeButton(R.string.abc_cancel, null)
                        .setPositiveButton(R.string.abc_ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sending and switching happen together, but the code arrives
                                // later through the HTTP callback; a code typed before then fails
                                // the comparison.
                                model.sendTelephoneIdentifyingCode(model.phone);
                                showStep(STEP_CODE);
                            }
                        }).show();
                break;
            case STEP_CODE:
                // The model answers through the listener: CONFIRM_OK moves on to step 3, anything
                // else shows a toast.
                model.confirmTelephoneIdentifyingCode(
                        ((EditText) findViewById(R.id.et_code)).getText().toString().trim());
                break;
            default:
                // Neither password is trimmed, so spaces count toward the length and the match.
                model.password = ((EditText) findViewById(R.id.passwordEditText)).getText().toString();
                model.confirmPassword = ((EditText) findViewById(R.id.passwordConfirmEditText)).getText().toString();
                if (!model.passwordValid()) {
                    UIUtils.promptDialog(this, getString(R.string.know), getString(R.string.error_invalid_password));
                    return;
                }
                // Not cancellable; it closes only in registerSuccess with REGISTER_FINISH or in
                // registerFailure.
                progress = CustomProgress.show(this, getString(R.string.register_waiting), false, null);
                // register does not use the code argument; only the phone and the password are
                // sent.
                model.register(model.phone, model.code);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Inside the flow, back shows the previous step; the values stay in the model, so step 1
        // is refilled from model.phone.
        if (step > STEP_PHONE) {
            showStep(step - 1);
        } else {
            super.onBackPressed();
        }
    }

    /** Posted by C2SNotifyImpl.OnRegisiterUser; 0 is success. */
    public void onEventMainThread(RegisterMessage message) {
        // Handed to the model, so the server answer ends in the same two listener methods as the
        // local checks.
        model.onRegistered(message.getRet());
    }

    @Override
    public void registerSuccess(IRegister.RegisterCode code, String msg) {
        // CONFIRM_OK comes from the code check and REGISTER_FINISH from the server answer; other
        // codes do nothing here.
        if (code == IRegister.RegisterCode.CONFIRM_OK) {
            showStep(STEP_PASSWORD);
        } else if (code == IRegister.RegisterCode.REGISTER_FINISH) {
            progress.dismiss();
            // LoginActivity fills its user field from here on resume.
            getSharedPreferences(CONSTANTS.USERINFO, Context.MODE_PRIVATE).edit()
                    .putString("user", model.phone).commit();
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void registerFailure(IRegister.RegisterCode code, String msg) {
        // Null when a failure comes before step 3, such as a wrong code or a failed code request.
        if (progress != null) {
            progress.dismiss();
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    // The model watches no connection: the login screen's service stays up behind this screen.
    @Override
    public void serviceConnected() {
    }

    @Override
    public void serviceDisconnected() {
    }

    /** Body of getMessageCode.jspx: {"code":"<the code sent by SMS>"}. */
    private static class SmsCode {
        /**
         * Filled by Gson by field name; a body without "code" leaves it null, so no typed code can
         * match.
         */
        String code;
    }

    /**
     * The registration model: checks the inputs, asks for the SMS code over HTTP, compares the
     * typed code with it and sends the registration.
     */
    private class RegisterModel implements IRegister {

        private final RegisterListener listener;
        /**
         * These start empty so the validity checks and setText never see null.
         */
        String phone = "";
        String password = "";
        String confirmPassword = "";
        /** The code typed in step 2, once it matched. */
        String code;
        /** The code the server sent, null until it answered. */
        private String sentCode;

        RegisterModel(RegisterListener listener) {
            this.listener = listener;
        }

        /** The login screen has already connected the service (cfg ip/port); nothing to start here. */
        @Override
        public void initService(String serverAddress, String serverPort) {
        }

        /** A mobile number: 11 digits. */
        @Override
        public boolean userNameValid() {
            // Exactly 11 digits: 12345678901 passes, 1234567890 fails.
            return phone.matches("\\d{11}");
        }

        /** 6 to 15 characters, typed the same twice, as the password change screen requires. */
        @Override
        public boolean passwordValid() {
            // For example, "abcdef" typed twice passes, "abcde" is too short, and 16 characters
            // are too long.
            return password.length() >= 6 && password.length() <= 15 && password.equals(confirmPassword);
        }

        @Override
        public void sendTelephoneIdentifyingCode(String phone) {
            // Cleared before the request so a code from an earlier send cannot be confirmed while
            // the new one is pending.
            sentCode = null;
            // The number is appended to the URL as is; userNameValid has already limited it to
            // digits.
            new HttpUtils().send(HttpRequest.HttpMethod.POST, CONSTANTS.getSmsCodeUrl() + phone,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                sentCode = new Gson().fromJson(responseInfo.result, SmsCode.class).code;
                            } catch (RuntimeException e) { // an error page, an empty body or malformed JSON fails as a failed request
                                // Goes through the same failure path as a network error, so the
                                // user sees the same retry message either way.
                                onFailure(null, responseInfo.result);
                                return;
                            }
                            Toast.makeText(RegisterTelNumberStep01FragmentActivity.this,
                                    R.string.send_identifying_code_finish, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // The error details are dropped; the listener always gets UnknownError
                            // with a retry message.
                            listener.registerFailure(RegisterCode.UnknownError, getString(R.string.try_again_later));
                        }
                    });
        }

        @Override
        public void confirmTelephoneIdentifyingCode(String code) {
            // Before the server answers, or after a failed request, sentCode is null and every
            // typed code is rejected.
            if (sentCode != null && sentCode.equals(code)) {
                // Kept only on a match and later passed to register.
                this.code = code;
                listener.registerSuccess(RegisterCode.CONFIRM_OK, code);
            } else {
                listener.registerFailure(RegisterCode.CONFIRM_NOT, getString(R.string.abc_id_code_confirm_failure));
            }
        }

        /**
         * Sends the registration of username with the password of step 3; the answer is
         * OnRegisiterUser.
         */
        @Override
        public void register(String username, String identifyCode) {
            // username is the phone number from step 1; identifyCode is not sent.
            ClientSessMgr.CSMRegisiterUser(username, password);
        }

        void onRegistered(int ret) {
            // Any non-zero ret is reported as UserNameExist, whatever the server's reason.
            if (ret == 0) {
                listener.registerSuccess(RegisterCode.REGISTER_FINISH, getString(R.string.abc_register_success));
            } else {
                listener.registerFailure(RegisterCode.UserNameExist, getString(R.string.abc_register_failure));
            }
        }
    }
}
