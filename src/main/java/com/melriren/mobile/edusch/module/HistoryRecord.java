/*
 * Extends the recent-call row with the recordId column and is stored in its own history_record
 * table. It overrides copyFrom so that copies keep the meeting id as well as the inherited
 * columns.
 */
package com.melriren.mobile.edusch.module;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One classroom record (table history_record): the columns of RecenListItem, plus recordId, which is
 * shared by the records of one meeting (one row per other member). HistoryActivity sets index and
 * cout when it groups adjacent records.
 */
@DatabaseTable(tableName = "history_record")
public class HistoryRecord extends RecenListItem {

    @DatabaseField
    private String recordId;

    public HistoryRecord() {
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    /**
     * Copies the stored columns (not index and cout) from another record.
     */
    protected void copyFrom(HistoryRecord record) {
        // The base copy must run too; otherwise only recordId would be copied, and the inherited
        // columns, id included, would stay at their defaults.
        super.copyFrom(record);
        this.recordId = record.recordId;
    }
}
