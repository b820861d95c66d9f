package com.melriren.mobile.edusch.module;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.melriren.mobile.edusch.model.RecentModel;

/**
 * One classroom record (table history_record): the same shape as RecenListItem, plus recordId,
 * which is shared by the records of one meeting (one row per other member). The call type and
 * state are stored as the ordinals of RecentModel.TalkType and RecentModel.TalkState. index and
 * cout are not stored: HistoryActivity sets them when it groups adjacent records.
 */
@DatabaseTable(tableName = "history_record")
public class HistoryRecord {

    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private String recordId;
    @DatabaseField
    private long begin;
    @DatabaseField
    private long end;
    /**
     * RecentModel.TalkType ordinal.
     */
    @DatabaseField
    private int isVedio;
    /**
     * RecentModel.TalkState ordinal.
     */
    @DatabaseField
    private int status;
    @DatabaseField
    private String people;
    @DatabaseField
    private String ulUserID;
    @DatabaseField
    private String userPhoneNumber;
    @DatabaseField
    private long userId;

    private int index;
    private int cout;

    public HistoryRecord() {
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public int getIsVedio() {
        return isVedio;
    }

    public void setTalkType(RecentModel.TalkType type) {
        this.isVedio = type.ordinal();
    }

    public int getStatus() {
        return status;
    }

    public void setTalKState(RecentModel.TalkState state) {
        this.status = state.ordinal();
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public String getUlUserID() {
        return ulUserID;
    }

    public void setUlUserID(String ulUserID) {
        this.ulUserID = ulUserID;
    }

    public String getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCout() {
        return cout;
    }

    public void setCout(int cout) {
        this.cout = cout;
    }

    /**
     * Copies the stored columns (not index and cout) from another record.
     */
    protected void copyFrom(HistoryRecord record) {
        this.id = record.id;
        this.recordId = record.recordId;
        this.begin = record.begin;
        this.end = record.end;
        this.isVedio = record.isVedio;
        this.status = record.status;
        this.people = record.people;
        this.ulUserID = record.ulUserID;
        this.userPhoneNumber = record.userPhoneNumber;
        this.userId = record.userId;
    }
}
