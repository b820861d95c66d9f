/*
 * Keeps the recent list in the recent table. create stamps each item with the current user's id
 * before inserting it, queries filter on userId, and deletes run raw SQL.
 */
package com.melriren.db;

import com.melriren.EMeetingApplication;
import com.melriren.mobile.edusch.module.RecenListItem;

import java.util.List;

public class RecentDBHelper extends DbHelper<RecenListItem> {
	@Override
	public int create(RecenListItem po) {
		// This overwrites any user id the caller set, so every stored item belongs to the user
		// signed in at insert time.
		po.setUserId(EMeetingApplication.getUlUserID());
		return super.create(po);
	}
	
	public List<RecenListItem> queryForAll(long userId){
		return super.queryForEq(RecenListItem.class, "userId", userId);
	}
	
	//删除
	public int remove(long beginTime, String ulUserID){
		String sql = "delete from recent where begin="+beginTime+" and ulUserID='"+String.valueOf(ulUserID).replace("'", "''")+"'";
		return super.removeBySql(sql);
	}
	
	public int removeAll(){
		String sql = "delete from recent";
		return super.removeBySql(sql);
	}
}
