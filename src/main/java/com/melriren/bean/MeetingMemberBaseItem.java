/*
 * Describes one user as a meeting member: profile data, owning meeting ID, platform, display
 * order, a selection flag and three live status values. Raw network and presence codes arrive as
 * numbers, and setUserNetSttaus and setUcStatus turn them into UserNetStatus and UserInfoStatus
 * values. Codes outside 0 to 4 leave the enum unchanged. No field carries a database annotation,
 * so instances travel only in memory and through Java serialization.
 */
package com.melriren.bean;

import com.melriren.mobile.edusch.module.UserBroadcastStatus;
import com.melriren.mobile.edusch.module.UserInfoStatus;
import com.melriren.mobile.edusch.module.UserNetStatus;

import java.io.Serializable;
import java.util.Objects;

/**
 * 秒会成员基本信息
 */
public class MeetingMemberBaseItem implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized members readable while the fields stay compatible;
     * the enum fields are written by name.
     */
    private static final long serialVersionUID = 1800669436056610040L;
    /**
     * Public and without accessors; it plays no part in equals or hashCode.
     */
    public long id;
    private byte ucMemberStatus; // 状态 参见 MEMBER_STATUS_xxx 宏
    private byte ucMemberType; // 类型 参见 MEMBER_TYPE_xxx 宏
    private byte ucAudioCount; // 音频个数
    private byte ucVideoCount; // 视频个数
    private long ulUserID; // 用户ID
    private String strUserName; // 用户名称
    private String strNickName; // 用户昵称
    private String strPassword; // 用户密码
    private String strEmail; // 用户邮箱
    private String strTheme; // 用户皮肤
    private byte ucStatus; // 状态 参见 STATUS_xxx 宏
    private String strBirthday; // 生日
    private String strJob; // 用户职位
    private String strEducation; // 文化程度
    private String strTitle; // 头衔
    private String strTelephone; // 电话
    private String strMobile; // 手机
    private String strProvince; // 省份
    private String strRegion; // 地区
    private String strStreet_addr; // 街道地址
    private String strPostalcode; // 邮编
    private String strGender; // 性别
    private byte ucShowEmail; // 是否显示邮箱
    private String szIpInfo; // IP地址
    private short usOnlineDays; // 在线天数
    private short usOnlineToday; // 今日在线时间
    private String szDomain; // 域(所在公司)
    private String szDepart; // 部门
    private String szVersion; // 版本
    private String remarkName;//备注名称
    private byte ucIsActive;//是否有维护联系人操作权限

    //用户当前的网络状态
    private UserNetStatus userNetStatus = UserNetStatus.NS_DROPPED;
    //用户当前的信息状态
    private UserInfoStatus userInfoStatus = UserInfoStatus.USER_NO_ANSWER;
    //用户当前的广播状态
    private UserBroadcastStatus userBroadcastStatus = UserBroadcastStatus.BROCAST_NONE;

    /**
     * Boxed, so it is null until setOrder is called; callers that unbox it must handle that case.
     */
    private Integer order;

    /**
     * Starts false; only setChecked changes it, and equals ignores it.
     */
    private boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * The network code (0 to 4) of the status setUserNetSttaus or setUserNetStatus last set.
     */
    public int getUserNetSttaus() {
        // Throws NullPointerException if setUserNetStatus was last given null.
        return userNetStatus.ordinal();
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public UserBroadcastStatus getUserBroadcastStatus() {
        return userBroadcastStatus;
    }

    public void setUserBroadcastStatus(UserBroadcastStatus userBroadcastStatus) {
        this.userBroadcastStatus = userBroadcastStatus;
    }

    public UserInfoStatus getUserInfoStatus() {
        return userInfoStatus;
    }

    public void setUserInfoStatus(UserInfoStatus userInfoStatus) {
        this.userInfoStatus = userInfoStatus;
    }

    public UserNetStatus getUserNetStatus() {
        return userNetStatus;
    }

    /**
     * Maps a raw network code to an enum value: 0 gives NS_GOOD, 2 gives NS_BAD and 4 gives
     * NS_DROPPED. Any other number, such as 5 or -1, returns without a change, so the last known
     * status is kept.
     */
    public void setUserNetSttaus(int ntStatus) {

        switch (ntStatus) {
            case 0://网络信号良好

                userNetStatus = UserNetStatus.NS_GOOD;
                break;

            case 1://网络信号正常

                userNetStatus = UserNetStatus.NS_NORMAL;
                break;

            case 2://网络信号有异常

                userNetStatus = UserNetStatus.NS_BAD;
                break;

            case 3://网络信号差

                userNetStatus = UserNetStatus.NS_WORSE;
                break;

            case 4://网络掉线

                // Code 4 stores the value directly and returns before setUserNetStatus, so any
                // logic added to that setter would run for codes 0 to 3 but not for 4.
                userNetStatus = UserNetStatus.NS_DROPPED;
                return;

            default:
                return;
        }
        // The field already holds the new value here, so this call stores the same enum again.
        setUserNetStatus(userNetStatus);
    }

    /**
     * Stores the enum without touching any raw code; null is accepted but makes getUserNetSttaus
     * throw.
     */
    public void setUserNetStatus(UserNetStatus userNetStatus) {
        this.userNetStatus = userNetStatus;
    }

    private int userNetSttaus;

    /**
     * The meeting ID is not part of equals, so the same user in two different meetings compares
     * equal.
     */
    public long getUlMeetingID() {
        return ulMeetingID;
    }

    public void setUlMeetingID(long ulMeetingID) {
        this.ulMeetingID = ulMeetingID;
    }

    private long ulMeetingID; // 所属秒会ID
    /**
     * Defaults to 2 unless setUlPlatform is called.
     */
    private long ulPlatform = 2L;

    public byte getUcMemberStatus() {
        return ucMemberStatus;
    }

    public void setUcMemberStatus(byte ucMemberStatus) {
        this.ucMemberStatus = ucMemberStatus;
    }

    public byte getUcMemberType() {
        return ucMemberType;
    }

    public void setUcMemberType(byte ucMemberType) {
        this.ucMemberType = ucMemberType;
    }

    public byte getUcAudioCount() {
        return ucAudioCount;
    }

    public void setUcAudioCount(byte ucAudioCount) {
        this.ucAudioCount = ucAudioCount;
    }

    public byte getUcVideoCount() {
        return ucVideoCount;
    }

    public void setUcVideoCount(byte ucVideoCount) {
        this.ucVideoCount = ucVideoCount;
    }

    public long getUlUserID() {
        return ulUserID;
    }

    public void setUlUserID(long ulUserID) {
        this.ulUserID = ulUserID;
    }

    public String getStrUserName() {
        return strUserName;
    }

    public void setStrUserName(String strUserName) {
        this.strUserName = strUserName;
    }

    public String getStrNickName() {
        return strNickName;
    }

    public void setStrNickName(String strNickName) {
        this.strNickName = strNickName;
    }

    public String getStrPassword() {
        return strPassword;
    }

    public void setStrPassword(String strPassword) {
        this.strPassword = strPassword;
    }

    public String getStrEmail() {
        return strEmail;
    }

    public void setStrEmail(String strEmail) {
        this.strEmail = strEmail;
    }

    public String getStrTheme() {
        return strTheme;
    }

    public void setStrTheme(String strTheme) {
        this.strTheme = strTheme;
    }

    public byte getUcStatus() {
        return ucStatus;
    }

    /**
     * Always stores the raw byte, then maps 0 to 4 onto UserInfoStatus; for example, 2 gives
     * USER_IN_ROOM and 3 gives USER_IN_OTHER_ROOM. A value outside that range, such as 9, is still
     * stored in ucStatus while userInfoStatus keeps its previous value, so the two can disagree.
     * Calling setUserInfoStatus directly never updates ucStatus either.
     */
    public void setUcStatus(byte ucStatus) {
        this.ucStatus = ucStatus;
        switch (ucStatus) {
            case 0://离线

                userInfoStatus = UserInfoStatus.USER_OFFLINE;
                break;

            case 1://在线

                userInfoStatus = UserInfoStatus.USER_ONLINE;
                break;

            case 2://  在线并且有相关业务

                userInfoStatus = UserInfoStatus.USER_IN_ROOM;
                break;

            case 3: // 正忙，其他业务

                userInfoStatus = UserInfoStatus.USER_IN_OTHER_ROOM;
                break;

            case 4: // 无应答

                // As with network code 4, code 4 assigns the field and returns without going
                // through setUserInfoStatus.
                userInfoStatus = UserInfoStatus.USER_NO_ANSWER;
                return;

            default:
                return;
        }
        setUserInfoStatus(userInfoStatus);
    }

    public String getStrBirthday() {
        return strBirthday;
    }

    public void setStrBirthday(String strBirthday) {
        this.strBirthday = strBirthday;
    }

    public String getStrJob() {
        return strJob;
    }

    public void setStrJob(String strJob) {
        this.strJob = strJob;
    }

    public String getStrEducation() {
        return strEducation;
    }

    public void setStrEducation(String strEducation) {
        this.strEducation = strEducation;
    }

    public String getStrTitle() {
        return strTitle;
    }

    public void setStrTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    public String getStrTelephone() {
        return strTelephone;
    }

    public void setStrTelephone(String strTelephone) {
        this.strTelephone = strTelephone;
    }

    public String getStrMobile() {
        return strMobile;
    }

    public void setStrMobile(String strMobile) {
        this.strMobile = strMobile;
    }

    public String getStrProvince() {
        return strProvince;
    }

    public void setStrProvince(String strProvince) {
        this.strProvince = strProvince;
    }

    public String getStrRegion() {
        return strRegion;
    }

    public void setStrRegion(String strRegion) {
        this.strRegion = strRegion;
    }

    public String getStrStreet_addr() {
        return strStreet_addr;
    }

    public void setStrStreet_addr(String strStreet_addr) {
        this.strStreet_addr = strStreet_addr;
    }

    public String getStrPostalcode() {
        return strPostalcode;
    }

    public void setStrPostalcode(String strPostalcode) {
        this.strPostalcode = strPostalcode;
    }

    public String getStrGender() {
        return strGender;
    }

    public void setStrGender(String strGender) {
        this.strGender = strGender;
    }

    public byte getUcShowEmail() {
        return ucShowEmail;
    }

    public void setUcShowEmail(byte ucShowEmail) {
        this.ucShowEmail = ucShowEmail;
    }

    public String getSzIpInfo() {
        return szIpInfo;
    }

    public void setSzIpInfo(String szIpInfo) {
        this.szIpInfo = szIpInfo;
    }

    public short getUsOnlineDays() {
        return usOnlineDays;
    }

    public void setUsOnlineDays(short usOnlineDays) {
        this.usOnlineDays = usOnlineDays;
    }

    public short getUsOnlineToday() {
        return usOnlineToday;
    }

    public void setUsOnlineToday(short usOnlineToday) {
        this.usOnlineToday = usOnlineToday;
    }

    public String getSzDomain() {
        return szDomain;
    }

    public void setSzDomain(String szDomain) {
        this.szDomain = szDomain;
    }

    public String getSzDepart() {
        return szDepart;
    }

    public void setSzDepart(String szDepart) {
        this.szDepart = szDepart;
    }

    public String getSzVersion() {
        return szVersion;
    }

    public void setSzVersion(String szVersion) {
        this.szVersion = szVersion;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public byte getUcIsActive() {
        return ucIsActive;
    }

    public void setUcIsActive(byte ucIsActive) {
        this.ucIsActive = ucIsActive;

    }

    public long getUlPlatform() {
        return ulPlatform;
    }

    public void setUlPlatform(long ulPlatform) {
        this.ulPlatform = ulPlatform;
    }

    /**
     * Two items are equal when user ID and nickname match (two null nicknames match); id, meeting
     * ID, order and all status fields are ignored. hashCode is built from the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        // Uses instanceof, so an instance of a subclass can equal a base-class instance with the
        // same user ID and nickname.
        return (o instanceof MeetingMemberBaseItem)
                && ((MeetingMemberBaseItem) o).getUlUserID() == (this.ulUserID)
                && Objects.equals(((MeetingMemberBaseItem) o).getStrNickName(), this.strNickName);
    }

    @Override
    public int hashCode() {
        // Because the hash comes from the user ID and nickname, changing either one while the
        // object sits in a HashSet or serves as a HashMap key leaves it unreachable there.
        return Objects.hash(ulUserID, strNickName);
    }
}
