package com.melriren.db;

import com.melriren.bean.MeetingItemInfo;

import java.util.List;

public class MeetingRoomInfoDBHelper extends DbHelper<MeetingItemInfo> {
	@Override
	public int create(MeetingItemInfo po) {
		return super.create(po);
	}
	
	public List<MeetingItemInfo> queryForAll(long userId){
		// Filters on the creator column, so only meetings created by this user are returned.
		return super.queryForEq(MeetingItemInfo.class, "ulCreatorID", userId);
	}
	
	//删除
	public int remove(long beginTime, String ulUserID){
		// Meetings are matched by start time and by creator id (the user queryForAll filters on),
		// with single quotes in the id doubled.
		String sql = "delete from meeting_info where ulStartTime="+beginTime+" and ulCreatorID='"+String.valueOf(ulUserID).replace("'", "''")+"'";
		return super.removeBySql(sql);
	}
	
	public int removeAll(){
		String sql = "delete from meeting_info";
		return super.removeBySql(sql);
	}
}
