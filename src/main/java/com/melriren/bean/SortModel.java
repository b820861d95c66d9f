/*
 * Holds one row of the sorted contact list: the text shown, the section letter that groups and
 * orders rows, the avatar path and the UserInfo it stands for. It also carries a checked flag for
 * selection.
 */
package com.melriren.bean;

/**
 * 通讯录排序列表的一行：显示名、拼音首字母、头像路径和对应的用户
 */
public class SortModel {
    /**
     * CallAdapter reads this as the phone number whose typed digits it marks, so in that list it
     * holds a number rather than a name.
     */
    private String name;
    /** One upper-case letter A–Z, or "#" for names that do not start with a letter. */
    private String sortLetters;
    /** Avatar path relative to the server URL, e.g. "/binzu/upload/head/6195.png". */
    private String picHead;
    private UserInfo user;
    /**
     * Row selection state; false until setChecked is called.
     */
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getPicHead() {
        return picHead;
    }

    public void setPicHead(String picHead) {
        this.picHead = picHead;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
