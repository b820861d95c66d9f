/*
 * Holds the raw registration result unchanged and leaves its meaning to the subscriber.
 */
package com.melriren.mobile.edusch.module;

/**
 * EventBus event posted by C2SNotifyImpl.OnRegisiterUser with the server's result of a
 * registration.
 */
public class RegisterMessage {

    private final int ret;

    public RegisterMessage(int ret) {
        this.ret = ret;
    }

    public int getRet() {
        return ret;
    }
}
