/*
 * Stores, reads and deletes HistoryRecord rows through the DbHelper base. Reads filter on the
 * userId column, and deletes build SQL text against the history_record table.
 */
package com.melriren.db;

import com.melriren.mobile.edusch.module.HistoryRecord;

import java.util.List;

public class HistoryRecordDBHelper extends DbHelper<HistoryRecord> {
	@Override
	public int create(HistoryRecord po) {
		return super.create(po);
	}
	
	public List<HistoryRecord> queryForAll(long userId){
		return super.queryForEq(HistoryRecord.class, "userId", userId);
	}

	public void remove(String recordId) {
		String sql = "delete from history_record where recordId = '"+String.valueOf(recordId).replace("'", "''")+"'";
		super.removeBySql(sql);
	}
	
	public void removeByUserId(String ulUserID,long end){
		// Single quotes in the id are doubled so it stays inside the SQL literal, and end is
		// compared as quoted text.
		String sql = "delete from history_record where ulUserID ='"+String.valueOf(ulUserID).replace("'", "''")+"'and end ='"+end+"'";
		super.removeBySql(sql);
	}
}
