/*
 * Contact helper whose removeAll deletes every e_user row through removeBySql.
 */
package com.melriren.db;

import com.melriren.bean.UserInfo;

public class ContactsDBHelper extends DbHelper<UserInfo> {

	
	public int removeAll(){
		String sql = "delete from e_user";
		return this.removeBySql(sql);
	}
}
