/*
 * Runs the login screen. It binds its views, points the login module at a server address read from
 * the "cfg" preferences (saving defaults on first run), starts an app-version check and listens
 * for SDK error broadcasts. Button clicks and password edits all go through one LoginEvent object.
 * A login request shows a loading dialog, which the module's callbacks or the broadcast receiver
 * dismiss. Success leads to the main screen or to first-login profile setup, and typing "110" as
 * the password opens a dialog that rewrites the saved server settings and re-initialises the
 * module.
 */
package com.melriren.mobile.edusch.ui.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.melriren.EMeetingApplication;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.interfaces.ILogin;
import com.melriren.mobile.edusch.model.LoginModel;
import com.melriren.mobile.edusch.ui.MainActivity;
import com.melriren.mobile.edusch.ui.register.FirstLoginUserInfoInitActivity;
import com.melriren.mobile.edusch.ui.register.RegisterTelNumberStep01FragmentActivity;
import com.melriren.util.AppUpdateManager;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;

/**
 * A login screen that offers login via user name/password.
 */
public class LoginActivity extends FragmentActivity implements ILogin.LoginListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Held so onDestroy can unregister the same instance that onCreate registered.
     */
    NewsDisplayBroadcastReceiver newsDisplayBroadcastReceiver;
    /**
     * Overwritten by onCreate and by the config dialog's show listener; the dialog's confirm
     * button reads its own local values, not these fields.
     */
    String ip, port, html;
    @InjectView(R.id.loginButton)
    Button loginButton;
    @InjectView(R.id.sms_code_login)
    Button smsCodeLogin;
    @InjectView(R.id.userLayout)
    LinearLayout userLayout;
    @InjectView(R.id.passwordEditText)
    EditText passwordEditText;
    @InjectView(R.id.passwordLayout)
    LinearLayout passwordLayout;
    @InjectView(R.id.new_user_registerButton)
    Button newUserRegister;
    @InjectView(R.id.userNameEditText)
    EditText userNameEditText;
    /**
     * Always a LoginModel built in onCreate with this activity as its listener; onResume depends
     * on that when it casts.
     */
    private ILogin module;
    private Dialog loadDialog;
    private AppUpdateManager appUpdateManager;

    /**
     * Single handler shared by the buttons and the password watcher; it must exist before
     * setClickListener runs.
     */
    private LoginEvent event;

    public static boolean logedin = false;
    public static int logOutError = 0;

    @Override
    public void loginSuccess() {
        Log.d(TAG, "loginSuccess()");
        hideLoginDailog();
        // The main screen needs both a non-empty nickname and an active flag of 1; for example, a
        // user with a nickname but flag 0 still goes to profile setup.
        if(!TextUtils.isEmpty(EMeetingApplication.getUserInfo().getStrNickName())
                && EMeetingApplication.getUserInfo().getUcIsActive() == 1){
            startActivity(new Intent(this, MainActivity.class));
        }else{
            startActivity(new Intent(this, FirstLoginUserInfoInitActivity.class));
        }
        // Finishing keeps the login screen from staying under the next screen.
        finish();
    }

    @Override
    public void loginFailure(ILogin.FailureCode code,String msg) {
        Log.d(TAG, "loginFailure()->"+code+" msg= "+msg);
        hideLoginDailog();
        UIUtils.promptDialog(this,"确认",msg);
    }

    @Override
    public void serviceConnected() {
        Log.d(TAG, "serviceConnected()");
    }

    @Override
    public void serviceDisconnected() {
        // A lost service connection ends any pending attempt, so the loading dialog is dismissed.
        hideLoginDailog();
        Log.d(TAG, "serviceDisconnected()");
    }

    private void hideLoginDailog() {
        // Checks isShowing first, so a call with no pending login does nothing.
        if (null != loadDialog && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    /**
     * Builds the server settings dialog. Its fields are filled when it is shown, and confirming
     * saves them and re-initialises the module.
     */
    private void dispalyCfgDialog() {
        View textEntryView = LayoutInflater.from(this).inflate(
                R.layout.custom_dialog, null);
        final EditText ip_et = (EditText) textEntryView.findViewById(R.id.ip_et);
        final EditText port_et = (EditText) textEntryView.findViewById(R.id.port_et);
        final EditText html_et = (EditText) textEntryView.findViewById(R.id.html_et);
        final AlertDialog dlg = new AlertDialog.Builder(this).setTitle("配置")
                .setView(textEntryView)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String ip = ip_et.getText().toString();
                        String port = port_et.getText().toString();
                        String html = html_et.getText().toString();
                        SharedPreferences.Editor sharedata = getSharedPreferences("cfg", Context.MODE_PRIVATE).edit();
                        sharedata.putString("ip", ip);
                        sharedata.putString("port", port);
                        sharedata.putString("source_visit_url", html);
                        sharedata.commit();
                        // The module is re-pointed at the new address immediately.
                        module.initService(ip, port);
                        // Clears the "110" trigger text from the password field.
                        passwordEditText.setText("");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Unset keys come back null and fall back to defaults below. After that fallback
                // ip is never null, so setSelection can take its length.
                ip = UIUtils.getCfgParameter(LoginActivity.this, "ip");
                port = UIUtils.getCfgParameter(LoginActivity.this, "port");
                html = UIUtils.getCfgParameter(LoginActivity.this, "source_visit_url");
                if (ip != null) {
                    ip_et.setText(ip);
                } else {
                    ip = getString(R.string.abc_ip);
                    ip_et.setText(ip);
                }
                ip_et.setSelection(ip.length());
                if (port != null) {
                    port_et.setText(port);
                } else {
                    port_et.setText(CONSTANTS.DEFAULT_SERVER_PORT);
                }

                if(html != null){
                    html_et.setText(html);
                }else{
                    html_et.setText("http://192.168.1.144:8080/mobilestart.jspx");
                }
                // Clearing here as well means Cancel also removes the trigger text.
                passwordEditText.setText("");
            }
        });
        dlg.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(newsDisplayBroadcastReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_activity_login);
        // Views must be injected right after the layout is set, before setClickListener touches
        // them.
        ButterKnife.inject(this);
        getActionBar().hide();
        // Translucent status and navigation bars need API 19 or later.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        event = new LoginEvent();
        // Created before setClickListener and the initService calls below, both of which use it.
        module = new LoginModel(this);
        appUpdateManager = new AppUpdateManager(LoginActivity.this,
                new UpListener());
        Log.d("MYDEBUG","VERSION======="+ UIUtils.getVersion(this));
        // The request combines the app name with the installed version; UpListener does nothing
        // with the outcome.
        appUpdateManager.checkViseroin(CONSTANTS.APP_NAME + "&version=" + UIUtils.getVersion(this));
        // Built once with the loading layout and reused for every login attempt.
        loadDialog = new com.melriren.mobile.edusch.ui.Dialog.Builder(this).setContentView(R.layout.abc_dialog_loading).create();
        setClickListener();

        newsDisplayBroadcastReceiver = new NewsDisplayBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CONSTANTS.ACTION_PROMPT_NEWS_DETAIL);
        registerReceiver(newsDisplayBroadcastReceiver, intentFilter);

        UIUtils.getIPByDomain("test.server.example");
        ip = UIUtils.getCfgParameter(this, "ip");
        port = UIUtils.getCfgParameter(this, "port");
        SharedPreferences.Editor sharedata = getSharedPreferences("cfg", Context.MODE_PRIVATE).edit();
        // A missing ip is treated as first run: a default ip, port and source URL are saved, and
        // the module starts with those same defaults.
        if (ip == null) {
            sharedata.putString("ip", "203.0.113.29");
            sharedata.putString("port", CONSTANTS.DEFAULT_SERVER_PORT);
            sharedata.putString("source_visit_url", "http://192.168.1.144:8080/mobilestart.jspx");
            sharedata.commit();
            module.initService("203.0.113.29", CONSTANTS.DEFAULT_SERVER_PORT);
        } else {
            // The saved ip and port are read back; without a saved port the service uses 4888.
            module.initService(ip, port != null ? port : CONSTANTS.DEFAULT_SERVER_PORT);
        }
    }

    private class LoginEvent implements View.OnClickListener ,TextWatcher{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.loginButton:
                    attemptLogin();
                    break;
                case R.id.sms_code_login:
                // Both the SMS-code button and the register button fall through to the
                // phone-number registration flow.
                case R.id.new_user_registerButton:
                    startActivity(new Intent(LoginActivity.this, RegisterTelNumberStep01FragmentActivity.class));
                    break;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Matches only when the whole field equals "110", so longer text that contains it does
            // not open the dialog.
            if(s.toString().equals("110")){
                dispalyCfgDialog();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This cast holds because onCreate always assigns a LoginModel.
        LoginModel model = (LoginModel)module;
        model.setServiceConnected(false);
        SharedPreferences sharedPreferences = getSharedPreferences(CONSTANTS.USERINFO,
                Context.MODE_PRIVATE); //私有数据
        // Prefills the last stored user name, or leaves the field empty when none is stored.
        String userName = sharedPreferences.getString("user", "");
        userNameEditText.setText(userName);
        userNameEditText.setSelection(userName != null ? userName.length() : 0);

        // Offers the network settings dialog on every resume while the network is down.
        if(!UIUtils.isNetworkActive(getApplicationContext())){
            setNetWork();
        }
    }

    /** 设置网络对话框 */
    private void setNetWork(){
        // Yes opens the system settings; No calls onBackPressed, which here sends the app to the
        // home screen.
        new com.melriren.mobile.edusch.ui.base.Dialog.Builder(LoginActivity.this).setTitle(getString(R.string.str_net_unavailable)).setMessage(R.string.str_is_set_net)
                .setPositiveButton(R.string.str_yes, new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("android.settings.SETTINGS");
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.str_no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }).show();
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     * If a field is missing, it is shaken and no actual login attempt is made.
     */

    public void attemptLogin() {
        // The user name is trimmed, but the password is taken exactly as typed.
        String user = userNameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        Log.d(TAG, "attemptLogin() [user: "+user+"]");
        // With valid input, the request is sent using the domain string resource and the loading
        // dialog is shown; results come back through the listener callbacks.
        if (checkString(user,password)) {
            module.login(user, password,
                    getString(R.string.abc_domain));
            loadDialog.show();
        }else {
            // Only one layout shakes, and an empty user name takes priority; for example, when
            // both fields are empty only the user layout shakes.
            if (TextUtils.isEmpty(user)){
                userLayout.startAnimation(
                        AnimationUtils.loadAnimation(this,R.anim.abc_shake));
            }else if (TextUtils.isEmpty(password)){
                passwordLayout.startAnimation(
                        AnimationUtils.loadAnimation(this,R.anim.abc_shake));
            }
        }
    }

    private boolean checkString(String user,String password) {

       // A whitespace-only password passes, since TextUtils.isEmpty checks only for null or zero
       // length.
       return !TextUtils.isEmpty(user)&&!TextUtils.isEmpty(password);
    }

    private void setClickListener() {

        smsCodeLogin.setOnClickListener(event);
        loginButton.setOnClickListener(event);
        newUserRegister.setOnClickListener(event);
        // Only the password field gets the watcher, so only it can open the settings dialog.
        passwordEditText.addTextChangedListener(event);
    }

    private class UpListener implements AppUpdateManager.UpdateListener {

        @Override
        public void updateIsReady() {

        }

        @Override
        public void updateCompleted() {

        }
    }

    public class NewsDisplayBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which falls to default and is ignored.
            long sdkErr = intent.getLongExtra("ErrorCode", 0);
            int sdk_et = (int) sdkErr;
            // error codes reported by the SDK that end the login attempt
            switch (sdk_et) {
                // Each handled code dismisses the loading dialog and shows the SDK message for
                // that code; all other codes are ignored.
                case 62: {
                    hideLoginDailog();
                    UIUtils.promptDialog(context,"确 定", UIUtils.getJNI_Msg(context, sdk_et));
                }
                break;
                case 63: {
                    hideLoginDailog();
                    UIUtils.promptDialog(context,"确 定", UIUtils.getJNI_Msg(context, sdk_et));
                }
                break;
                case 64: {
                    hideLoginDailog();
                    UIUtils.promptDialog(context,"确 定", UIUtils.getJNI_Msg(context, sdk_et));
                }
                break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back goes to the home screen instead of finishing this activity.
        Intent home = new Intent(Intent.ACTION_MAIN);

        home.addCategory(Intent.CATEGORY_HOME);

        startActivity(home);
    }
}
