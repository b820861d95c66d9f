/*
 * Drives a screen's login: it saves the server address and credentials to preferences. It then
 * either logs in at once over the existing connection or restarts the connection service and lets
 * that log in. Results arrive only through the receiver registered in the constructor. The
 * receiver keeps serviceConnected current and turns login answers into listener calls. It stays
 * registered until a login succeeds.
 */
package com.melriren.mobile.edusch.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.melriren.EMeetingApplication;
import com.melriren.core.ClientSessMgr;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.interfaces.ILogin;
import com.melriren.mobile.edusch.services.NetworkConnectionSevice;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;

/**
 * Connects to the meeting server and logs in. The connection itself is kept by
 * NetworkConnectionSevice; the results come back as "com.zigusn.login" broadcasts from
 * C2SNotifyImpl: flag 1025 connected, 1026 disconnected, 1027 login answered (usErrCode 0 means
 * logged in).
 */
public class LoginModel implements ILogin {

    private final ILogin.LoginListener listener;
    private final Context context;
    private final LoginReceiver receiver = new LoginReceiver();
    /**
     * Starts false, so the first login goes through initService. The receiver and
     * setServiceConnected keep it current after that.
     */
    private boolean serviceConnected;

    public LoginModel(ILogin.LoginListener listener) {
        this.listener = listener;
        this.context = EMeetingApplication.getContext();
        // Requiring the broadcast permission means only senders that hold it reach this receiver.
        context.registerReceiver(receiver, new IntentFilter(CONSTANTS.EMEETING_ACTION_LOGIN),
                MeetingModel.BROADCAST_PERMISSION, null);
    }

    /**
     * Whether the link to the server is up. While it is not, login reconnects first.
     */
    public void setServiceConnected(boolean serviceConnected) {
        this.serviceConnected = serviceConnected;
    }

    /**
     * Saves the server address to the cfg preferences and restarts NetworkConnectionSevice, which
     * connects to it.
     */
    @Override
    public void initService(String serverAddress, String serverPort) {
        SharedPreferences.Editor cfg = context.getSharedPreferences("cfg", Context.MODE_PRIVATE).edit();
        cfg.putString("ip", serverAddress);
        cfg.putString("port", serverPort);
        // commit writes synchronously, so the service started below already finds the new address.
        cfg.commit();
        Intent service = new Intent(context, NetworkConnectionSevice.class);
        // Stopping first makes startService create the service anew rather than deliver another
        // start to a running one.
        context.stopService(service);
        context.startService(service);
    }

    /**
     * Saves the credentials (NetworkConnectionSevice logs in with them again after every
     * reconnect) and logs in. Without a connection it reconnects, and the service logs in once
     * connected.
     */
    @Override
    public void login(String userName, String password, String domain) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CONSTANTS.USERINFO,
                Context.MODE_PRIVATE).edit();
        editor.putString("user", userName);
        editor.putString("password", password);
        // Stored before either branch, so the credentials exist by the time a restarted service
        // logs in.
        editor.commit();
        if (serviceConnected) {
            ClientSessMgr.CSMLogin(EMeetingApplication.gethMgr(), userName, password, domain,
                    CONSTANTS.DEFAULT_VERSION);
        } else {
            // Reconnects to the saved cfg address; no login call is made on this path.
            initService(UIUtils.getCfgParameter(context, "ip"), UIUtils.getCfgParameter(context, "port"));
        }
    }

    private void loginAnswered(short usErrCode) {
        if (usErrCode == 0) {
            // The current user keeps the password logged in with; MainActivity saves it for the
            // automatic re-login.
            String password = context.getSharedPreferences(CONSTANTS.USERINFO, Context.MODE_PRIVATE)
                    .getString("password", "");
            EMeetingApplication.getUserInfo().setStrPassword(password);
            // The login screen closes on success; a later login comes with a new model.
            context.unregisterReceiver(receiver);
            listener.loginSuccess();
        } else {
            // Codes 62 and 63 count as bad credentials. Every other code is UnknownError,
            // including the -1 used when the broadcast lacks usErrCode.
            FailureCode code = (usErrCode == 62 || usErrCode == 63)
                    ? FailureCode.UserNameOrPasswordError : FailureCode.UnknownError;
            String msg = UIUtils.getJNI_Msg(context, usErrCode);
            // Falls back to a generic connection-failure text when the code has no message.
            if (msg == null) {
                msg = context.getString(R.string.abc_connect_services_faile);
            }
            listener.loginFailure(code, msg);
        }
    }

    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a flag reads as 0 and is ignored.
            switch (intent.getIntExtra("flag", 0)) {
                case CONSTANTS.CONNECT_SERVER_SUC:
                    serviceConnected = true;
                    listener.serviceConnected();
                    break;
                case CONSTANTS.DISCONNECT_SERVER:
                    serviceConnected = false;
                    listener.serviceDisconnected();
                    break;
                case 1027:
                    loginAnswered(intent.getShortExtra("usErrCode", (short) -1));
                    break;
                default:
                    break;
            }
        }
    }
}
