/*
 * Each alter method changes one profile field; CallBack.alterResult reports the result code, the
 * field as a Who, and the value.
 */
package com.melriren.mobile.edusch.interfaces;

/**
 * 修改用户信息.
 */
public interface IUserInfoAlter {

    /**
     * 更改邮箱
     */
    void alterEmail(String email);

    /**
     * 更改电话。
     */
    void alterTel(String tel);

    /**
     * 更改公司。
     */
    void alterCompany(String company);

    /**
     * 更改部门。
     */
    void alterDepart(String depart);

    /**
     * One constant for each alter method.
     */
    enum Who {
        Email,
        Tel,
        Company,
        Depart,
    }

    /**
     * 修改结果码.
     */
    public enum CallBackCode {
        Success,
        NetError,
        TextError
    }

    public interface CallBack {
        void alterResult(CallBackCode code, Who who, String value);
    }

}
