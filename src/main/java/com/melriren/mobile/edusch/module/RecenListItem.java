/*
 * Maps one row of the recent table through ORMLite annotations: the annotated fields are the
 * columns, and the two unannotated ones live only in memory. Call type and state are set through
 * enum setters that store ordinals, while the getters return the raw ints. copyFrom lets
 * subclasses build a copy of a stored row.
 */
package com.melriren.mobile.edusch.module;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.melriren.mobile.edusch.model.RecentModel;

/**
 * One call record of the "recent" list (table recent). The call type and state are stored as the
 * ordinals of RecentModel.TalkType and RecentModel.TalkState. userId is the owner (the logged-in
 * user), ulUserID the other party. index and cout are not stored: RecentActivity sets them when it
 * groups adjacent records of the same people into one row.
 */
@DatabaseTable(tableName = "recent")
public class RecenListItem {

    /**
     * ORMLite assigns this on insert; on a new object it stays 0 until the row is created.
     */
    @DatabaseField(generatedId = true)
    private long id;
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
    /**
     * Unlike ulUserID, the owner id is a numeric column.
     */
    @DatabaseField
    private long userId;

    private int index;
    private int cout;

    public RecenListItem() {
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

    /**
     * Stores type.ordinal(), so reordering or inserting constants in RecentModel.TalkType changes
     * what already-stored rows mean; a null type throws NullPointerException.
     */
    public void setTalkType(RecentModel.TalkType type) {
        this.isVedio = type.ordinal();
    }

    public int getStatus() {
        return status;
    }

    /**
     * Uses the same ordinal storage as setTalkType; getStatus returns the raw int, not a
     * TalkState.
     */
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
    protected void copyFrom(RecenListItem item) {
        // id is copied too, so the copy refers to the same stored row as its source.
        this.id = item.id;
        this.begin = item.begin;
        this.end = item.end;
        this.isVedio = item.isVedio;
        this.status = item.status;
        this.people = item.people;
        this.ulUserID = item.ulUserID;
        this.userPhoneNumber = item.userPhoneNumber;
        this.userId = item.userId;
    }
}
