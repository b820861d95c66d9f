/*
 * Holds one user's account and profile data and moves it between three forms: an ORMLite row in
 * table e_user, an Android Parcel, and Java serialization. Only fields carrying @DatabaseField are
 * stored in the table, so the profile details without it come back at their initializer values
 * when a row is loaded. The Parcel path is a matched pair: writeToParcel emits fields in a fixed
 * order and the protected Parcel constructor, reached through CREATOR, reads them back in that
 * same order. Every other member is a plain getter or setter over these fields.
 */
package com.melriren.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 用户实体类
 *
 */
@DatabaseTable(tableName = "e_user")
public class UserInfo implements Parcelable, Serializable {
    /**
     * Android finds this public static field by name when rebuilding a UserInfo from a Parcel, so
     * it must keep this name and stay static.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        // Delegates to the protected Parcel constructor, which reads fields in writeToParcel's
        // order.
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        // Returns an array of nulls of the given length, used when a whole typed array is
        // unparceled.
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * Fixed at 1 so instances serialized earlier still deserialize after edits that keep the field
     * layout compatible; changing it makes older serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Local row key that ORMLite assigns on insert, separate from ulUserID; the second full
     * constructor leaves it 0 so the database can fill it.
     */
    @DatabaseField(generatedId = true)
    public long id;
    /**
     * Stored column for the account's user ID, which is distinct from the generated row key.
     */
    @DatabaseField
    private long ulUserID;//用户ID

    public String getContactType() {

        return contactType;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }

    /**
     * String fields start as "" so a freshly built object yields empty strings rather than null; a
     * constructor or setter that passes null still replaces them.
     */
    @DatabaseField
    private String strUserName = "";
    @DatabaseField
    private String strNickName="";
    @DatabaseField
    private String strPassword = "";
    @DatabaseField
    private String strEmail = "";

    public String getStrTheme() {
        return strTheme;
    }

    public void setStrTheme(String strTheme) {
        this.strTheme = strTheme;
    }

    /**
     * Persisted status byte; it is also written to the Parcel and included in toString.
     */
    @DatabaseField
    private byte ucStatus;
    private String strBirthday = ""; //生日
    private String strJob = ""; //工作
    private String strEducation = "";  //学历
    private String strTitle = "";  //职位
    private String strTelephone = "";  //电话
    private String strMobile = "";  //手机
    private String strProvince = "";  //省份
    private String strRegion = "";   //城市
    private String strStreet_addr = ""; //地址
    private String strPostalcode = ""; //邮编
    private String strGender = ""; //性别
    private byte ucShowEmail; //是否显示Email
    private String szIpInfo = ""; //ip信息
    /**
     * Kept as short and sent through the Parcel as a masked int, so the full 16-bit value survives
     * the round trip.
     */
    private short usOnlineDays; //总共在线天数
    private short usOnlineToday; //今天登录次数
    /**
     * Persisted, unlike szDepart, strTheme and szVersion below, which exist only in memory, in the
     * Parcel and in serialized form.
     */
    @DatabaseField
    private String szDomain = "";
    /**
     * Persisted and serialized, but writeToParcel does not write it, so a copy rebuilt from a
     * Parcel holds "" here.
     */
    @DatabaseField
    private String contactType="";
    private String szDepart = "";
    private String strTheme = "";
    private String szVersion = "";
    /**
     * Persisted and parceled, but neither full constructor sets it, so those constructors leave it
     * 0.
     */
    @DatabaseField
    private long ulOwnerID;
    /**
     * Starts at 2 on every construction path, since no constructor assigns it; it is neither a
     * table column nor written to the Parcel, so only the setter or Java serialization carries
     * another value.
     */
    private long ulPlatform = 2;//登陆用户平台类型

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


    public String getStrPassword() {
        return strPassword;
    }

    public void setStrPassword(String strPassword) {
        this.strPassword = strPassword;
    }

    public String getStrEmail() {
        return strEmail;
    }


    public byte getUcStatus() {
        return ucStatus;
    }

    public void setUcStatus(byte ucStatus) {
        this.ucStatus = ucStatus;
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

    public long getUlOwnerID() {
        return ulOwnerID;
    }

    public void setUlOwnerID(long ulOwnerID) {
        this.ulOwnerID = ulOwnerID;
    }

    public void setStrEmail(String strEmail) {

        this.strEmail = strEmail;
    }

    public String getStrNickName() {

        return strNickName;
    }

    public void setStrNickName(String strNickName) {
        this.strNickName = strNickName;
    }

    public String getRemarkName() {

        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    /**
     * Persisted and parceled, placed third in the Parcel order right after strNickName; the full
     * constructors leave it "".
     */
    @DatabaseField
    private String remarkName = "";   //用户的备注名


    /**
     * Stored column that is not written to the Parcel, so an unparceled copy has 0 here.
     */
    @DatabaseField
    private byte isfriend;

    public byte getIsfriend() {
        return isfriend;
    }

    public void setIsfriend(byte isfriend) {
        this.isfriend = isfriend;
    }
    /**
     * Stored column that is not written to the Parcel, so an unparceled copy has 0 here.
     */
    @DatabaseField
    private byte ucIsActive; // 用户状态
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
     * Copies every argument straight into its field, id included, with no checks, so null strings
     * are kept as null. remarkName, ulOwnerID, contactType, isfriend, ucIsActive and ulPlatform
     * are not parameters and keep their initializer values.
     */
    public UserInfo(long id, long ulUserID, String strUserName, String strNickName, String strPassword, String strEmail, String strTheme, byte ucStatus, String strBirthday, String strJob, String strEducation, String strTitle, String strTelephone, String strMobile, String strProvince, String strRegion, String strStreet_addr, String strPostalcode, String strGender, byte ucShowEmail, String szIpInfo, short usOnlineDays, short usOnlineToday, String szDomain, String szDepart, String szVersion) {
        this.id = id;
        this.ulUserID = ulUserID;
        this.strUserName = strUserName;
        this.strNickName = strNickName;
        this.strPassword = strPassword;
        this.strEmail = strEmail;
        this.strTheme = strTheme;
        this.ucStatus = ucStatus;
        this.strBirthday = strBirthday;
        this.strJob = strJob;
        this.strEducation = strEducation;
        this.strTitle = strTitle;
        this.strTelephone = strTelephone;
        this.strMobile = strMobile;
        this.strProvince = strProvince;
        this.strRegion = strRegion;
        this.strStreet_addr = strStreet_addr;
        this.strPostalcode = strPostalcode;
        this.strGender = strGender;
        this.ucShowEmail = ucShowEmail;
        this.szIpInfo = szIpInfo;
        this.usOnlineDays = usOnlineDays;
        this.usOnlineToday = usOnlineToday;
        this.szDomain = szDomain;
        this.szDepart = szDepart;
        this.szVersion = szVersion;
    }

    /**
     * Same as the constructor above except that id is not taken and stays 0, which lets ORMLite
     * generate the key when the object is inserted.
     */
    public UserInfo(long ulUserID, String strUserName, String strNickName, String strPassword, String strEmail, String strTheme, byte ucStatus, String strBirthday, String strJob, String strEducation, String strTitle, String strTelephone, String strMobile, String strProvince, String strRegion, String strStreet_addr, String strPostalcode, String strGender, byte ucShowEmail, String szIpInfo, short usOnlineDays, short usOnlineToday, String szDomain, String szDepart, String szVersion) {
        this.ulUserID = ulUserID;
        this.strUserName = strUserName;
        this.strNickName = strNickName;
        this.strPassword = strPassword;
        this.strEmail = strEmail;
        this.strTheme = strTheme;
        this.ucStatus = ucStatus;
        this.strBirthday = strBirthday;
        this.strJob = strJob;
        this.strEducation = strEducation;
        this.strTitle = strTitle;
        this.strTelephone = strTelephone;
        this.strMobile = strMobile;
        this.strProvince = strProvince;
        this.strRegion = strRegion;
        this.strStreet_addr = strStreet_addr;
        this.strPostalcode = strPostalcode;
        this.strGender = strGender;
        this.ucShowEmail = ucShowEmail;
        this.szIpInfo = szIpInfo;
        this.usOnlineDays = usOnlineDays;
        this.usOnlineToday = usOnlineToday;
        this.szDomain = szDomain;
        this.szDepart = szDepart;
        this.szVersion = szVersion;
    }

    /**
     * ORMLite builds rows through a no-argument constructor, and Java serialization of this class
     * relies on it too; all fields start at their initializers.
     */
    public UserInfo() {
    }

    /**
     * The read order must match writeToParcel exactly, since a Parcel holds no field names and a
     * single swap shifts every later value into the wrong field. Fields not read here
     * (contactType, isfriend, ucIsActive, ulPlatform) keep their initializer values because field
     * initializers run before this body.
     */
    protected UserInfo(Parcel in) {
        this.id = in.readLong();
        this.ulUserID = in.readLong();
        this.strUserName = in.readString();
        this.strNickName = in.readString();
        this.remarkName = in.readString();
        this.strPassword = in.readString();
        this.strEmail = in.readString();
        this.strTheme = in.readString();
        this.ucStatus = in.readByte();
        this.ulOwnerID = in.readLong();
        this.strBirthday = in.readString();
        this.strJob = in.readString();
        this.strEducation = in.readString();
        this.strTitle = in.readString();
        this.strTelephone = in.readString();
        this.strMobile = in.readString();
        this.strProvince = in.readString();
        this.strRegion = in.readString();
        this.strStreet_addr = in.readString();
        this.strPostalcode = in.readString();
        this.strGender = in.readString();
        this.ucShowEmail = in.readByte();
        this.szIpInfo = in.readString();
        // The int written by writeToParcel lies in 0..65535; the cast back to short restores the
        // original bits, e.g. 65535 becomes -1 and 300 stays 300.
        this.usOnlineDays = (short) (in.readInt() & 0xFFFF);
        this.usOnlineToday = (short) (in.readInt() & 0xFFFF);
        this.szDomain = in.readString();
        this.szDepart = in.readString();
        this.szVersion = in.readString();
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the fixed order that the Parcel constructor reads. Any field added here
     * must be read at the same position there, and the reverse also holds. Strings that are null
     * are written as null and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.ulUserID);
        dest.writeString(this.strUserName);
        dest.writeString(this.strNickName);
        dest.writeString(this.remarkName);
        dest.writeString(this.strPassword);
        dest.writeString(this.strEmail);
        dest.writeString(this.strTheme);
        dest.writeByte(this.ucStatus);
        dest.writeLong(this.ulOwnerID);
        dest.writeString(this.strBirthday);
        dest.writeString(this.strJob);
        dest.writeString(this.strEducation);
        dest.writeString(this.strTitle);
        dest.writeString(this.strTelephone);
        dest.writeString(this.strMobile);
        dest.writeString(this.strProvince);
        dest.writeString(this.strRegion);
        dest.writeString(this.strStreet_addr);
        dest.writeString(this.strPostalcode);
        dest.writeString(this.strGender);
        dest.writeByte(this.ucShowEmail);
        dest.writeString(this.szIpInfo);
        // The short is widened to int and masked to its low 16 bits, so a negative value such as
        // -1 is sent as 65535 and the reader casts it back to -1.
        dest.writeInt(this.usOnlineDays & 0xFFFF);
        dest.writeInt(this.usOnlineToday & 0xFFFF);
        dest.writeString(this.szDomain);
        dest.writeString(this.szDepart);
        dest.writeString(this.szVersion);
    }

    /**
     * Lists the profile fields in alphabetical order after id. It leaves out strPassword,
     * remarkName, contactType, isfriend, ucIsActive and ulPlatform, so those values never appear
     * in this text.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "id=" + id +
                ", strBirthday='" + strBirthday + '\'' +
                ", strEducation='" + strEducation + '\'' +
                ", strEmail='" + strEmail + '\'' +
                ", strGender='" + strGender + '\'' +
                ", strJob='" + strJob + '\'' +
                ", strMobile='" + strMobile + '\'' +
                ", strNickName='" + strNickName + '\'' +
                ", strPostalcode='" + strPostalcode + '\'' +
                ", strProvince='" + strProvince + '\'' +
                ", strRegion='" + strRegion + '\'' +
                ", strStreet_addr='" + strStreet_addr + '\'' +
                ", strTelephone='" + strTelephone + '\'' +
                ", strTheme='" + strTheme + '\'' +
                ", strTitle='" + strTitle + '\'' +
                ", strUserName='" + strUserName + '\'' +
                ", szDepart='" + szDepart + '\'' +
                ", szDomain='" + szDomain + '\'' +
                ", szIpInfo='" + szIpInfo + '\'' +
                ", szVersion='" + szVersion + '\'' +
                ", ucShowEmail=" + ucShowEmail +
                ", ucStatus=" + ucStatus +
                ", ulOwnerID=" + ulOwnerID +
                ", ulUserID=" + ulUserID +
                ", usOnlineDays=" + usOnlineDays +
                ", usOnlineToday=" + usOnlineToday +
                '}';
    }
}
