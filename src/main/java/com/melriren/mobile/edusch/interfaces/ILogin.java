/*
 * Login service: login sends the user name, password and code, and a LoginListener gets
 * loginSuccess or loginFailure with a FailureCode.
 */
package com.melriren.mobile.edusch.interfaces;

public interface ILogin extends IService {

    void login(String userName, String password, String identifyCode);

    enum FailureCode {
        UserNameOrPasswordError,
        UnknownError
    }

    public interface LoginListener extends ServiceListener {
        void loginFailure(FailureCode code, String msg);
        void loginSuccess();
    }

}
