package com.melriren.mobile.edusch.interfaces;

/**
 * Registration service: two methods check the user name and password, two send and confirm a phone
 * code, and register sends the user name with that code.
 */
public interface IRegister extends IService {

    boolean userNameValid();

    void register(String username, String identifyCode);

    boolean passwordValid();

    /**
     * Both listener callbacks take this code, so results are told apart by which method is called
     * as well as by the code.
     */
    enum RegisterCode {
        UserNameExist,
        UnknownError,
        CONFIRM_OK,
        CONFIRM_NOT,
        REGISTER_FINISH
    }

    public interface RegisterListener extends ServiceListener {
        void registerFailure(RegisterCode code, String msg);

        void registerSuccess(RegisterCode code, String msg);
    }

    /**
     * 获取验证码接口。
     *
     * @param phone 手机号码.
     */
    void sendTelephoneIdentifyingCode(String phone);

    /**
     * 确认验证码接口.
     *
     * @param code 验证码.
     */
    void confirmTelephoneIdentifyingCode(String code);
}
