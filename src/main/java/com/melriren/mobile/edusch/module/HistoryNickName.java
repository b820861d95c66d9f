/*
 * Copies a HistoryRecord, recordId included, and derives the name from the copied people column.
 */
package com.melriren.mobile.edusch.module;

/**
 * A classroom record as RecentModel.getHistoryRecords returns it, carrying the other party's name
 * for the detail screen when that user is not among the contacts. Like RecentNickItem, the name
 * is followed by a ',' separator, which the detail screen drops.
 */
public class HistoryNickName extends HistoryRecord {

    private String nickName;

    public HistoryNickName(HistoryRecord record) {
        copyFrom(record);
        // For people "abc" the name becomes "abc,"; a null people gives "null,".
        this.nickName = record.getPeople() + ",";
    }

    public String getNickName() {
        return nickName;
    }
}
