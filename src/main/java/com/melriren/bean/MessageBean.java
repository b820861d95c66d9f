/*
 * Maps one message to a row of the msg_meeting table: sender ID and nickname, receiver ID, time,
 * text, group ID and two type bytes, plus the flag column inherited from MessageBaseBean. The
 * fields are package-private, so code in com.melriren.bean can set them without the setters.
 */
package com.melriren.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 消息table
 */
@DatabaseTable(tableName = "msg_meeting")
public class MessageBean extends MessageBaseBean {

    /**
     * Filled in by the database on insert. It has no accessor, so only code in com.melriren.bean can
     * read it.
     */
    @DatabaseField(generatedId = true)
    long id;
    @DatabaseField
    long ulUID;//会议ID或本人ID
    @DatabaseField
    long ulFromUID;
    /**
     * The strings default to empty rather than null, so a message saved without them stores empty
     * text.
     */
    @DatabaseField
    String szFromNickName = "";
    @DatabaseField
    long ulToUID;
    @DatabaseField
    long ulTime;
    @DatabaseField
    String szMsg = "";
    @DatabaseField
    byte ucType;//0:兼容一路通会议消息类型,1:秒会新类型
    @DatabaseField
    long ulGroupID;
    /**
     * A second type byte, separate from ucType: type starts at 1 while ucType starts at 0, and
     * each has its own setter.
     */
    @DatabaseField
    byte type = 1;



    public long getUlUID() {
        return ulUID;
    }

    public void setUlUID(long ulUID) {
        this.ulUID = ulUID;
    }

    public long getUlFromUID() {
        return ulFromUID;
    }

    public void setUlFromUID(long ulFromUID) {
        this.ulFromUID = ulFromUID;
    }

    public String getSzFromNickName() {
        return szFromNickName;
    }

    public void setSzFromNickName(String szFromNickName) {
        this.szFromNickName = szFromNickName;
    }

    public long getUlToUID() {
        return ulToUID;
    }

    public void setUlToUID(long ulToUID) {
        this.ulToUID = ulToUID;
    }

    public long getUlTime() {
        return ulTime;
    }

    public void setUlTime(long ulTime) {
        this.ulTime = ulTime;
    }

    public String getSzMsg() {
        return szMsg;
    }

    public void setSzMsg(String szMsg) {
        this.szMsg = szMsg;
    }

    public byte getUcType() {
        return ucType;
    }

    public void setUcType(byte ucType) {
        this.ucType = ucType;
    }

    public long getUlGroupID() {
        return ulGroupID;
    }

    public void setUlGroupID(long ulGroupID) {
        this.ulGroupID = ulGroupID;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }
}
