/*
 * Here the ordinal equals the native code, so code 2 is NS_BAD and code 4 is NS_DROPPED.
 */
package com.melriren.mobile.edusch.module;

/**
 * Network quality of a meeting member, in the order of the native codes 0 to 4 (CONSTANTS.NS_*).
 * MeetingMemberBaseItem.setUserNetSttaus maps the codes onto these constants.
 */
public enum UserNetStatus {
    NS_GOOD,
    NS_NORMAL,
    NS_BAD,
    NS_WORSE,
    NS_DROPPED
}
