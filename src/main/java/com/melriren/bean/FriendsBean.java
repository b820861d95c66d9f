/*
 * Wraps the friend list as a list of UserBean.
 */
package com.melriren.bean;

import java.util.List;

/**
 * 好友列表
 */
public class FriendsBean {
    private List<UserBean> list;

    public List<UserBean> getList() {
        return list;
    }
}
