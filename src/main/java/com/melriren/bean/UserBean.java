/*
 * Carries one contact as the server sends it, for both the friend list and department members.
 * Gson fills every field except checked. The class is Serializable, so an instance can pass
 * through Java serialization whole.
 */
package com.melriren.bean;

import java.io.Serializable;

/**
 * 服务器返回的联系人（好友列表与部门成员），Gson 按字段名解析
 */
public class UserBean implements Serializable {
    /**
     * Fixed at 1, so serialized instances stay readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    /** Numeric user id as text. */
    private String userid;
    /** Login name, the phone number. */
    private String username;
    private String nickname;
    private String remarkname;
    /** Avatar path relative to the server URL. */
    private String picHead;
    private String email;
    private String domain;
    /** 1 when the user is active. */
    private int isactive;
    /** Local selection state; not part of the JSON the server sends. */
    private boolean checked;

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRemarkname() {
        return remarkname;
    }

    public String getPicHead() {
        return picHead;
    }

    public String getEmail() {
        return email;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * A missing key leaves this at 0, which does not count as active.
     */
    public int getIsactive() {
        return isactive;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Changes only local state; nothing here sends it back to the server.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
