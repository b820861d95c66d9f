/*
 * Holds a one-byte message kind that ORMLite maps as a column in each subclass table, such as the
 * one for MessageBean.
 */
package com.melriren.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class MessageBaseBean implements Serializable {
    @DatabaseField
    byte flag;//0:第三方消息，1:秒会消息，2:点对点消息,3:点对点文件

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }
}
