/*
 * Presence callbacks for a user going online or offline, or leaving or joining a room, each given
 * the user id.
 */
package com.melriren.mobile.edusch.interfaces;

public interface UserStatus {

    /**
     * 正常不在通话中
     */
    void onLineNotify(long userID);

    /**
     * 不在线
     */
    void offLineNotify(long userID);

    /**
     * 离开房间
     */
    void leaveRoomNotify(long userID);

    /**
     * 加入房间
     */
    void joinRoomNotify(long userID);
}
