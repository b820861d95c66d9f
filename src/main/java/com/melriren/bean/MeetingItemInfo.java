/*
 * Maps one meeting to a row of the meeting_info table, adding a database-generated key, three
 * protocol bytes and a member ID and name to the fields inherited from MeetingBaseItem. ORMLite
 * also maps the inherited annotated fields, so they become columns of the same table.
 */
package com.melriren.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 秒会信息本地数据准备封装
 */
@DatabaseTable(tableName = "meeting_info")
public class MeetingItemInfo extends MeetingBaseItem {

    /**
     * Assigned by the database when the row is created; a new object keeps 0 until then.
     */
    @DatabaseField(generatedId = true)
    public long id;
    @DatabaseField
    private byte dataProtocol = 1;
    /**
     * Like dataProtocol and videoProtocol, this defaults to 1 until it is set.
     */
    @DatabaseField
    private byte audioProtocol = 1;
    @DatabaseField
    private byte videoProtocol = 1;
    @DatabaseField
    private String memberID = "";
    @DatabaseField
    private String memberName = "";

    /**
     * 数据传输协议:TCP UDP
     */
    public byte getDataProtocol() {
        return dataProtocol;
    }

    /**
     * 数据传输协议:TCP UDP
     */
    public void setDataProtocol(byte dataProtocol) {
        this.dataProtocol = dataProtocol;
    }

    public byte getAudioProtocol() {
        return audioProtocol;
    }

    public void setAudioProtocol(byte audioProtocol) {
        this.audioProtocol = audioProtocol;
    }

    public byte getVideoProtocol() {
        return videoProtocol;
    }

    public void setVideoProtocol(byte videoProtocol) {
        this.videoProtocol = videoProtocol;
    }

    public String getMemberID() {
        return memberID;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

}
