/*
 * Exposes the generic DbHelper operations for MenuItem rows: insert, read all, update by SQL or by
 * values, and query by SQL. Each one passes straight to the base class.
 */
package com.melriren.db;

import android.content.ContentValues;

import com.melriren.bean.MenuItem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class MenuItemDBHelper extends DbHelper<MenuItem> {

	@Override
	public int create(MenuItem po) {
		return super.create(po);
	}
	
	@Override
	public synchronized ArrayList<Hashtable> queryAll(Class<MenuItem> clas) {
		return super.queryAll(clas);
	}

	@Override
	public int updateBySql(String sql) {
		return super.updateBySql(sql);
	}

	@Override
	public int update(Class<MenuItem> class1, ContentValues values, String id, Object sj) {
		return super.update(class1, values, id, sj);
	}
	
	@Override
	public List<Map> queryBySQL(Class<MenuItem> class_type, String sql) {
		return super.queryBySQL(class_type, sql);
	}

}
