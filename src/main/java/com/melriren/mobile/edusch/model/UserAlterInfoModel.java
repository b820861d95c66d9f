/*
 * Each alter method first writes the new value into the shared UserInfo, records which field and
 * value it was, and then sends the whole UserInfo. The result arrives later on the main thread
 * through onEventMainThread. On success that method saves the password and the user, and in every
 * case except a finishing screen it calls the CallBack. The object registers with EventBus when
 * constructed and unregisters on the first AlterUsInfo event it receives, so it handles at most
 * one answer.
 */
package com.melriren.mobile.edusch.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melriren.EMeetingApplication;
import com.melriren.bean.UserInfo;
import com.melriren.core.ClientSessMgr;
import com.melriren.mobile.edusch.interfaces.IUserInfoAlter;
import com.melriren.mobile.edusch.module.AlterUsInfo;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;

import de.greenrobot.event.EventBus;

/**
 * Changes the user's info on the server (CSMModifyUserInfo) and reports the server's answer, the
 * EventBus event AlterUsInfo, to the CallBack. The screens may also send CSMModifyUserInfo
 * themselves; the model then only reports the answer, with no Who and value. One model reports
 * one answer.
 */
public class UserAlterInfoModel implements IUserInfoAlter {

    private final CallBack callBack;
    private final UserInfo userInfo;
    /**
     * Set by send and read when the answer arrives; it stays null if the answer reaches a model
     * whose alter methods were never called.
     */
    private Who who;
    private String value;

    public UserAlterInfoModel(CallBack callBack, UserInfo userInfo) {
        this.callBack = callBack;
        this.userInfo = userInfo;
        EventBus.getDefault().register(this);
    }

    @Override
    public void alterEmail(String email) {
        // The UserInfo is changed before the network check, so on NetError this object already
        // holds the new e-mail even though nothing was sent.
        userInfo.setStrEmail(email);
        send(Who.Email, email);
    }

    @Override
    public void alterTel(String tel) {
        userInfo.setStrTelephone(tel);
        send(Who.Tel, tel);
    }

    @Override
    public void alterCompany(String company) {
        userInfo.setSzDomain(company);
        send(Who.Company, company);
    }

    @Override
    public void alterDepart(String depart) {
        userInfo.setSzDepart(depart);
        send(Who.Depart, depart);
    }

    private void send(Who who, String value) {
        this.who = who;
        this.value = value;
        // With no active network the result is reported at once as NetError, and CSMModifyUserInfo
        // is not called for this change.
        if (!UIUtils.isNetworkActive(EMeetingApplication.getContext())) {
            callBack.alterResult(CallBackCode.NetError, who, value);
            return;
        }
        ClientSessMgr.CSMModifyUserInfo(userInfo);
    }

    public void onEventMainThread(AlterUsInfo event) {
        // Unregistered before any check, so even an answer ignored below ends this model's
        // listening.
        EventBus.getDefault().unregister(this);
        // A screen closed without an answer leaves its model registered; it must not report
        // the answer to another screen's change.
        if (callBack instanceof Activity && ((Activity) callBack).isFinishing()) {
            return;
        }
        // Any nonzero server ret becomes MODIFY_SYSTEM_FAILURE, which is reported as TextError
        // with the who and value of the last send.
        if (event.getC() == AlterUsInfo.Code.MODIFY_SYSTEM_SUCCESS) {
            // The saved password is the one NetworkConnectionSevice logs in with after a reconnect.
            if (!TextUtils.isEmpty(userInfo.getStrPassword())) {
                SharedPreferences.Editor editor = EMeetingApplication.getContext()
                        .getSharedPreferences(CONSTANTS.USERINFO, Context.MODE_PRIVATE).edit();
                editor.putString("password", userInfo.getStrPassword());
                editor.commit();
            }
            // Kept as the saved user too, which the profile screen reads its e-mail and department from.
            EMeetingApplication.setUserInfo(userInfo);
            callBack.alterResult(CallBackCode.Success, who, value);
        } else {
            callBack.alterResult(CallBackCode.TextError, who, value);
        }
    }
}
