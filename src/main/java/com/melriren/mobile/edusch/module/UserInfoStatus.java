/*
 * Each ordinal is the native code plus one: code -1 is USER_NONE (0), and code 4 is USER_NO_ANSWER
 * (5).
 */
package com.melriren.mobile.edusch.module;

/**
 * A user's presence, in the order of the native status codes (CONSTANTS.USER_*): -1 no user,
 * 0 offline, 1 online, 2 in this room, 3 busy in another room, 4 no answer.
 * MeetingMemberBaseItem.setUcStatus maps the codes onto these constants.
 */
public enum UserInfoStatus {
    USER_NONE,
    USER_OFFLINE,
    USER_ONLINE,
    USER_IN_ROOM,
    USER_IN_OTHER_ROOM,
    USER_NO_ANSWER
}
