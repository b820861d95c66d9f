/*
 * Pairs a member ID with a member name; the only constructor takes both, so there is no empty
 * instance, and both stay changeable through setters.
 */
package com.melriren.bean;

/**
 * 秒会成员基本信息
 */
public class MeetingRoomMember {
    private long ulMemberID;
    private String strmemberName;


    /**
     * The name is stored as given, null included.
     */
    public MeetingRoomMember(long ulMemberID, String strmemberName) {
        super();
        this.ulMemberID = ulMemberID;
        this.strmemberName = strmemberName;
    }

    public long getUlMemberID() {
        return ulMemberID;
    }

    public void setUlMemberID(long ulMemberID) {
        this.ulMemberID = ulMemberID;
    }

    public String getStrmemberName() {
        return strmemberName;
    }

    public void setStrmemberName(String strmemberName) {
        this.strmemberName = strmemberName;
    }


}
