/*
 * Adds to the SortModel base the display name and presence that a contact row shows; both are
 * plain fields set after construction.
 */
package com.melriren.mobile.edusch.module;

import com.melriren.bean.SortModel;

/**
 * A contact row built by ContactsModel from a stored UserInfo: the name is the user name (the
 * phone number the dialler matches), nickName the display name the sort letter comes from, and
 * infoStatus the presence mapped from the stored status code.
 */
public class ContactItem extends SortModel {

    private String nickName;
    /**
     * Defaults to USER_OFFLINE, so an item whose status is never set shows as offline.
     */
    private UserInfoStatus infoStatus = UserInfoStatus.USER_OFFLINE;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public UserInfoStatus getInfoStatus() {
        return infoStatus;
    }

    public void setInfoStatus(UserInfoStatus infoStatus) {
        this.infoStatus = infoStatus;
    }
}
