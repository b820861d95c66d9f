/*
 * Holds the settings and state of one meeting: name, title, creator, mode, type, status, number,
 * times, passwords, length and flags. ORMLite maps the fields marked @DatabaseField to columns
 * when a subclass declares a table. strMeetingNum and nRet carry no annotation, so they exist only
 * in memory and in Java serialization. Instances are built either empty, for ORMLite to fill from
 * a row, or through the long constructor, and can be copied with clone.
 */
package com.melriren.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 秒会基本信息
 */
public class MeetingBaseItem implements Serializable, Cloneable {

    /**
     * A fixed serialVersionUID; changing it makes streams written with the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 3996168119749781017L;
    @DatabaseField
    private long ulMeetingID; // 秒会ID
    @DatabaseField
    private String strMeetingName = ""; // 秒会名称
    @DatabaseField
    private String strMeetingTitle = ""; // 秒会主题
    @DatabaseField
    private String strCreatorNickName = ""; // 创建者昵称
    @DatabaseField
    private byte ucMeetingMode; // 会议室模式
    @DatabaseField
    private long ulCreatorID; // 创建者ID
    @DatabaseField
    private long ulUserLectureID; // 讲课用户ID
    @DatabaseField
    private byte ucMeetingType = 0; // 0.对称会议室 1.非对称会议室
    @DatabaseField
    private byte ucMeetingStatus; // 秒会状态 0.归档秒会 1.呼叫中 2.会中
    @DatabaseField
    private long ulMeetingNumber; // 秒会号
    @DatabaseField
    private long ulStartTime; // 开始时间
    @DatabaseField
    private long ulEndTime; // 结束时间
    @DatabaseField
    private String szPass = ""; // 与会密码
    @DatabaseField
    private String szHostPass = ""; // 主持密码
    @DatabaseField
    private long ulMeetingTime; // 时长
    @DatabaseField
    private int nCycleyProperty;//秒会是否循环
    @DatabaseField
    private int nIsnotify;//秒会是否有音频通知
    /**
     * Not annotated, so it is never stored in or loaded from the database; unlike the other
     * strings it starts as null, not empty.
     */
    private String strMeetingNum;//秒会号
    /**
     * Also unannotated, so it is kept only in memory and in serialized copies; it is 0 until
     * setnRet is called.
     */
    private int nRet;
    /**
     * Persisted, but the full constructor leaves it at 0, so it has to be set through
     * setnDefaultMeeting.
     */
    @DatabaseField
    private int nDefaultMeeting;

    /**
     * ORMLite creates objects through a no-argument constructor before filling their fields from a
     * row, so this one has to stay.
     */
    public MeetingBaseItem() {

    }

    /**
     * Parameter order does not follow field order: the mode comes before the creator ID and
     * nickname, so check positions when adding arguments. strMeetingNum, nRet and nDefaultMeeting
     * are left at their defaults, and a null string argument replaces the empty-string default
     * with null.
     */
    public MeetingBaseItem(long ulMeetingID, String strMeetingName, String strMeetingTitle, byte ucMeetingMode,
                           long ulCreatorID, String strCreatorNickName, long ulUserLectureID, byte ucMeetingType,
                           byte ucMeetingStatus, long ulMeetingNumber, long ulStartTime, long ulEndTime, String szPass,
                           String szHostPass, long ulMeetingTime, int nCycleyProperty, int nIsnotify) {
        super();
        this.ulMeetingID = ulMeetingID;
        this.strMeetingName = strMeetingName;
        this.strMeetingTitle = strMeetingTitle;
        this.ucMeetingMode = ucMeetingMode;
        this.ulCreatorID = ulCreatorID;
        this.strCreatorNickName = strCreatorNickName;
        this.ulUserLectureID = ulUserLectureID;
        this.ucMeetingType = ucMeetingType;
        this.ucMeetingStatus = ucMeetingStatus;
        this.ulMeetingNumber = ulMeetingNumber;
        this.ulStartTime = ulStartTime;
        this.ulEndTime = ulEndTime;
        this.szPass = szPass;
        this.szHostPass = szHostPass;
        this.ulMeetingTime = ulMeetingTime;
        this.nCycleyProperty = nCycleyProperty;
        this.nIsnotify = nIsnotify;
    }

    public long getUlMeetingID() {
        return ulMeetingID;
    }

    public void setUlMeetingID(long ulMeetingID) {
        this.ulMeetingID = ulMeetingID;
    }

    public String getStrMeetingName() {
        return strMeetingName;
    }

    public void setStrMeetingName(String strMeetingName) {
        this.strMeetingName = strMeetingName;
    }

    public String getStrMeetingTitle() {
        return strMeetingTitle;
    }

    public void setStrMeetingTitle(String strMeetingTitle) {
        this.strMeetingTitle = strMeetingTitle;
    }

    public byte getUcMeetingMode() {
        return ucMeetingMode;
    }

    public void setUcMeetingMode(byte ucMeetingMode) {
        this.ucMeetingMode = ucMeetingMode;
    }

    public long getUlCreatorID() {
        return ulCreatorID;
    }

    public void setUlCreatorID(long ulCreatorID) {
        this.ulCreatorID = ulCreatorID;
    }

    public String getStrCreatorNickName() {
        return strCreatorNickName;
    }

    public void setStrCreatorNickName(String strCreatorNickName) {
        this.strCreatorNickName = strCreatorNickName;
    }

    public long getUlUserLectureID() {
        return ulUserLectureID;
    }

    public void setUlUserLectureID(long ulUserLectureID) {
        this.ulUserLectureID = ulUserLectureID;
    }

    public byte getUcMeetingType() {
        return ucMeetingType;
    }

    public void setUcMeetingType(byte ucMeetingType) {
        this.ucMeetingType = ucMeetingType;
    }

    public byte getUcMeetingStatus() {
        return ucMeetingStatus;
    }

    public void setUcMeetingStatus(byte ucMeetingStatus) {
        this.ucMeetingStatus = ucMeetingStatus;
    }

    public long getUlMeetingNumber() {
        return ulMeetingNumber;
    }

    public void setUlMeetingNumber(long ulMeetingNumber) {
        this.ulMeetingNumber = ulMeetingNumber;
    }

    public long getUlStartTime() {
        return ulStartTime;
    }

    public void setUlStartTime(long ulStartTime) {
        this.ulStartTime = ulStartTime;
    }

    public long getUlEndTime() {
        return ulEndTime;
    }

    public void setUlEndTime(long ulEndTime) {
        this.ulEndTime = ulEndTime;
    }

    public String getSzPass() {
        return szPass;
    }

    public void setSzPass(String szPass) {
        this.szPass = szPass;
    }

    public String getSzHostPass() {
        return szHostPass;
    }

    public void setSzHostPass(String szHostPass) {
        this.szHostPass = szHostPass;
    }

    public long getUlMeetingTime() {
        return ulMeetingTime;
    }

    public void setUlMeetingTime(long ulMeetingTime) {
        this.ulMeetingTime = ulMeetingTime;
    }

    public int getnCycleyProperty() {
        return nCycleyProperty;
    }

    public void setnCycleyProperty(int nCycleyProperty) {
        this.nCycleyProperty = nCycleyProperty;
    }

    public int getnIsnotify() {
        return nIsnotify;
    }

    public void setnIsnotify(int nIsnotify) {
        this.nIsnotify = nIsnotify;
    }

    public String getStrMeetingNum() {
        return strMeetingNum;
    }

    public void setStrMeetingNum(String strMeetingNum) {
        this.strMeetingNum = strMeetingNum;
    }


    public int getnRet() {
        return nRet;
    }

    public void setnRet(int nRet) {
        this.nRet = nRet;
    }


    public int getnDefaultMeeting() {
        return nDefaultMeeting;
    }

    public void setnDefaultMeeting(int nDefaultMeeting) {
        this.nDefaultMeeting = nDefaultMeeting;
    }

    /**
     * Object.clone copies every field one by one, including fields a subclass adds; since all
     * fields here are primitives or immutable Strings, the copy shares no mutable state with the
     * original. The declared CloneNotSupportedException does not occur, because the class
     * implements Cloneable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
