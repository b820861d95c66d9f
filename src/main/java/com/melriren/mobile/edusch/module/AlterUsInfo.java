/*
 * Converts the server's integer result into a two-valued Code at construction, so subscribers such
 * as UserAlterInfoModel compare enum constants rather than raw numbers.
 */
package com.melriren.mobile.edusch.module;

/**
 * EventBus event posted by C2SNotifyImpl.OnModifyUserInfo with the server's result of
 * CSMModifyUserInfo. A ret of 0 means the change was saved.
 */
public class AlterUsInfo {

    /**
     * Result of a user info change.
     */
    public enum Code {
        MODIFY_SYSTEM_SUCCESS,
        MODIFY_SYSTEM_FAILURE
    }

    private final Code c;

    public AlterUsInfo(int ret) {
        this.c = ret == 0 ? Code.MODIFY_SYSTEM_SUCCESS : Code.MODIFY_SYSTEM_FAILURE;
    }

    public Code getC() {
        return c;
    }
}
