/*
 * Generic data access shared by typed helpers such as ContactsDBHelper, working in two styles. The
 * ORMLite methods get a Dao for the entity class from a fresh SQLiteHelperOrm, run one operation,
 * log any java.sql.SQLException and return -1, false or an empty list instead of throwing, closing
 * the helper in finally. The raw methods take a SQLiteDatabase from a fresh helper and run SQL
 * strings directly; several read table_down rows into maps keyed by the ten down_* column names.
 * The class has no fields, so calls share nothing but the database, and only create and update(T)
 * notify ContactObserver.
 */
package com.melriren.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.melriren.download.executors.DownLoadManager;
import com.melriren.mobile.edusch.module.RecenListItem;
import com.melriren.mobile.edusch.observers.ContactObserver;
import com.melriren.util.log.BaseLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DbHelper<T> {
	
	/**
	 * Looks up the Dao by the runtime class of po and returns the row count from dao.create, or -1
	 * after a logged SQLException.
	 */
	public int create(final T po) {
		BaseLog.print("DbHelper--create(T po)");
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			@SuppressWarnings("unchecked")
			Dao<T, Long> dao = (Dao<T, Long>) db.getDao(po.getClass());
			int rtn = dao.create(po);
			// Observers are told only after the insert succeeded; the exception path skips this
			// and returns -1.
			ContactObserver.getInstance().notifyDataChange();
			return rtn;
		} catch (SQLException e) {
			BaseLog.print(e.toString());
		} finally {
			// finally runs after the return value has been computed, so the helper is closed on
			// the success path as well as after an exception.
			if (db != null) {
				db.close();
			}
		}
		return -1;
	}
	
	/**
	 * po serves only to pick the Dao class; the result is true when at least one row matches every
	 * field/value pair in where, and false on no match or on error.
	 */
	public boolean exists(final T po, final Map<String, Object> where) {
		BaseLog.print("DbHelper--exists(T po, Map<String, Object> where)");
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			@SuppressWarnings("unchecked")
			Dao<T, Long> dao = (Dao<T, Long>) db.getDao(po.getClass());
			List<T> list = dao.queryForFieldValues(where);
			if (list.size() >0)
				return true;
		} catch (SQLException e) {
			BaseLog.print(e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return false;
	}
	
	/**
	 * A result of -1 means either that a matching row already existed or that an SQLException
	 * occurred; unlike create, a successful insert here does not notify ContactObserver.
	 */
	public int createIfNotExists(final T po, final Map<String, Object> where) {
		BaseLog.print("DbHelper--createIfNotExists(T po, Map<String, Object> where)");
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			@SuppressWarnings("unchecked")
			Dao<T, Long> dao = (Dao<T, Long>) db.getDao(po.getClass());
			List<T> list = dao.queryForFieldValues(where);
			if (list.size() >= 1) {
				return -1;
			} else {
				return dao.create(po);
			}
		} catch (SQLException e) {
			BaseLog.print(e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		
		return -1;
	}
	
	
	/**
	 * Returns an empty list rather than null on error, so callers can iterate the result without a
	 * null check.
	 */
	public List<T> queryForEq(final Class<T> c, final String fieldName, final Object value){
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			@SuppressWarnings("unchecked")
			Dao<T, Long> dao = (Dao<T, Long>) db.getDao(c);
			return dao.queryForEq(fieldName, value);
		} catch (SQLException e) {
			BaseLog.print(e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return new ArrayList<T>();
	}
	
	/**
	 * Deletes by the entity's id through dao.delete and returns the rows removed; no observer is
	 * notified.
	 */
	public int remove(final T po) {
		BaseLog.print("DbHelper--remove(T po)");
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			@SuppressWarnings("unchecked")
			Dao<T, Long> dao = (Dao<T, Long>) db.getDao(po
					.getClass());
			return dao.delete(po);
		} catch (SQLException e) {
			BaseLog.print(e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return -1;
	}
	/**
	 * The Dao is looked up for RecenListItem whatever T is; it serves only as a handle for
	 * updateRaw, so the SQL may target any table, as removeAll does with e_user.
	 */
	public int removeBySql(final String sql) {
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			@SuppressWarnings("unchecked")
			Dao<T, Long> dao = (Dao<T, Long>) db.getDao(RecenListItem.class);
			return dao.updateRaw(sql);
		} catch (SQLException e) {
			BaseLog.print(e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return -1;
	}

	/**
	 * 按指定列的值更新本地SqlLite中的数据
	 * 
	 * @param c
	 *            转换后的类。
	 * @param value
	 *            要更新的列和值，这里相当于contentValue。
	 * @param column
	 *            条件列的名称。
	 * @param columnValue
	 *            条件列的值。
	 * 
	 * @return 更新的行数，出错时返回-1
	 */
	public int update(final Class<T> c, final ContentValues value,
			final String column, Object columnValue) {
		// Each ContentValues key becomes a SET column, for example value {state=2}, column id,
		// columnValue 5 gives UPDATE ... SET state = 2 WHERE id = 5.
		BaseLog.print("DbHelper--update(Class<T> c, ContentValues values, String columnName,Object value)");
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			@SuppressWarnings("unchecked")
			Dao<T, Long> dao = (Dao<T, Long>) db.getDao(c);
			UpdateBuilder<T, Long> updateBuilder = dao.updateBuilder();
			updateBuilder.where().eq(column, columnValue);
			// Keys are used as column names exactly as stored, so they must match the ORMLite
			// column names of c.
			Iterator<String> keys = value.keySet().iterator();
			String key;
			while (keys.hasNext()) {
				key = keys.next();
				Object object = value.get(key);
				updateBuilder.updateColumnValue(key, object);
			}
			return updateBuilder.update();
		} catch (SQLException e) {
			BaseLog.print(e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return -1;
	}

	/**
	 * No where clause is added, so every row of c's table receives the values in value.
	 */
	public int updateAll(final Class<T> c, final ContentValues value) {
		BaseLog.print("DbHelper--update(Class<T> c, ContentValues values, String columnName,Object value)");
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			@SuppressWarnings("unchecked")
			Dao<T, Long> dao = (Dao<T, Long>) db.getDao(c);
			UpdateBuilder<T, Long> updateBuilder = dao.updateBuilder();
			Iterator<String> keys = value.keySet().iterator();
			String key;
			while (keys.hasNext()) {
				key = keys.next();
				Object object = value.get(key);
				updateBuilder.updateColumnValue(key, object);
			}
			return updateBuilder.update();
		} catch (SQLException e) {
			BaseLog.print(e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return -1;
	}
	/**
	 * 用主键更新数据库 update data in database with the primary key
	 * 
	 * @param po
	 *            传入的 实体类
	 */
	public synchronized int update(final T po) {
		// synchronized locks only this DbHelper instance, so it orders update calls made through
		// the same object, not those made through other helpers.
		BaseLog.print("DbHelper--update(T po)");
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			@SuppressWarnings("unchecked")
			Dao<T, Long> dao = (Dao<T, Long>) db
					.getDao(po.getClass());
			int rtn = dao.update(po);
			ContactObserver.getInstance().notifyDataChange();
			return rtn;
		} catch (SQLException e) {
			BaseLog.print(e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return -1;
	}

	/**
	 * 查询所有
	 * 
	 * @return 查询结果的集合
	 */
	public List<T> queryForAll(final Class<T> c) {
		// An error yields an empty list, the same as an empty table.
		BaseLog.print("DbHelper--queryForAll(Class<T> c)");
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			@SuppressWarnings("unchecked")
			Dao<T, Long> dao = (Dao<T, Long>) db.getDao(c);
			return dao.queryForAll();
		} catch (SQLException e) {
			BaseLog.print(e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return new ArrayList<T>();
	}
	
	/**
	 * All entries in where must match together; an error yields an empty list.
	 */
	public List<T> queryForFieldValues(final Class<T> c, final Map<String, Object> where) {
		BaseLog.print("DbHelper--queryForFieldValues(Class<T> c, Map<String, Object> where)");
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			@SuppressWarnings("unchecked")
			Dao<T, Long> dao = (Dao<T, Long>) db.getDao(c);
			return dao.queryForFieldValues(where);
		} catch (SQLException e) {
			BaseLog.print(e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return new ArrayList<T>();
	}
	
	/**
	 * Like the single-column update, but a row must satisfy column = columnValue and column1 =
	 * columnValue1 at once.
	 */
	public int update(final Class<T> c, final ContentValues value,
			final String column, Object columnValue, String column1, Object columnValue1) {
		BaseLog.print("DbHelper--update(Class<T> c, ContentValues values, String columnName,Object value)");
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			@SuppressWarnings("unchecked")
			Dao<T, Long> dao = (Dao<T, Long>) db.getDao(c);
			UpdateBuilder<T, Long> updateBuilder = dao.updateBuilder();
			updateBuilder.where().eq(column, columnValue).and().eq(column1, columnValue1);
			Iterator<String> keys = value.keySet().iterator();
			String key;
			while (keys.hasNext()) {
				key = keys.next();
				Object object = value.get(key);
				updateBuilder.updateColumnValue(key, object);
			}
			return updateBuilder.update();
		} catch (SQLException e) {
			BaseLog.print(e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return -1;
	}
	
	/**
	 * 执行查询SQL，把下载记录读成Map列表
	 * 
	 * @param sql
	 *            查询语句。
	 * @return 查询结果的集合
	 */
	public List<Map> queryBySQL(final Class<T> c,final String sql) {
		// Each row is read by column name, so the query must return all ten down_* columns;
		// down_state is read as an int and the rest as strings.
		SQLiteHelperOrm helper = new SQLiteHelperOrm();
		SQLiteDatabase db = helper.getReadableDatabase();
		List<Map> datas = new ArrayList<Map>();
		if (db != null) {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				// Rows are appended in cursor order, and the cursor is closed only after the loop
				// has read every row.
				while (cursor.moveToNext()) {
					String down_id = cursor.getString(cursor
							.getColumnIndex("down_id"));

					int down_state = cursor.getInt(cursor
							.getColumnIndex("down_state"));

					String down_icon = cursor.getString(cursor
							.getColumnIndex("down_icon"));

					String down_file_url = cursor.getString(cursor
							.getColumnIndex("down_file_url"));

					String down_file_size = cursor.getString(cursor
							.getColumnIndex("down_file_size"));

					String down_file_size_ing = cursor.getString(cursor
							.getColumnIndex("down_file_size_ing"));

					String down_name = cursor.getString(cursor
							.getColumnIndex("down_name"));

					String down_abstract = cursor.getString(cursor
							.getColumnIndex("down_abstract"));

					String down_details = cursor.getString(cursor
							.getColumnIndex("down_details"));

					String down_store_name = cursor.getString(cursor
							.getColumnIndex("down_store_name"));
					
					Map map = new HashMap();
					map.put("down_id", down_id);
					map.put("down_state", down_state);
					map.put("down_icon", down_icon);
					map.put("down_file_url", down_file_url);
					map.put("down_file_size", down_file_size);
					map.put("down_file_size_ing", down_file_size_ing);
					map.put("down_name", down_name);
					map.put("down_abstract", down_abstract);
					map.put("down_details", down_details);
					map.put("down_store_name", down_store_name);
					datas.add(map);
				}
				cursor.close();
			}
			
			helper.close();
		}
		return datas;
	}
	/**
	 * Reads all of table_down, and for a row stored as STATE_DOWNLOADING whose task
	 * DownLoadManager does not report as running, it sets the returned map to STATE_PAUSED and
	 * rewrites the table row.
	 */
	public synchronized ArrayList<Hashtable> queryAll(final Class<T> c) {
		SQLiteHelperOrm helper = new SQLiteHelperOrm();
		SQLiteDatabase db = helper.getReadableDatabase();
		ArrayList<Hashtable> datas = new ArrayList<Hashtable>();
		if (db != null) {
			String sql = "select * from table_down";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String down_id = cursor.getString(cursor
							.getColumnIndex("down_id"));

					int down_state = cursor.getInt(cursor
							.getColumnIndex("down_state"));

					String down_icon = cursor.getString(cursor
							.getColumnIndex("down_icon"));

					String down_file_url = cursor.getString(cursor
							.getColumnIndex("down_file_url"));

					String down_file_size = cursor.getString(cursor
							.getColumnIndex("down_file_size"));

					String down_file_size_ing = cursor.getString(cursor
							.getColumnIndex("down_file_size_ing"));

					String down_name = cursor.getString(cursor
							.getColumnIndex("down_name"));

					String down_abstract = cursor.getString(cursor
							.getColumnIndex("down_abstract"));

					String down_details = cursor.getString(cursor
							.getColumnIndex("down_details"));

					String down_store_name = cursor.getString(cursor
							.getColumnIndex("down_store_name"));

					// Example: a row with down_id a in the downloading state and no running task
					// for a comes back paused, and later reads find it paused in the table too.
					if (down_state == DownLoadManager.STATE_DOWNLOADING) {
						boolean running = DownLoadManager.getInstance()
								.isTaskRunning(down_id);
						if (!running) {
							// 记录为正在下载，但任务没有在运行，把状态改为3
							Log.w("SEAL", "状态为正在下载，而下载任务却没有启动");
							down_state = DownLoadManager.STATE_PAUSED;
							// The table gets the literal 3 while the map gets STATE_PAUSED, so
							// keep the two equal if either one changes.
							sql = "update table_down set down_state = 3 where down_id = ?";
							db.execSQL(sql, new Object[] { down_id });
						}
					}

					Hashtable map = new Hashtable();
					map.put("down_id", down_id);
					map.put("down_state", down_state);
					map.put("down_icon", down_icon);
					map.put("down_file_url", down_file_url);
					map.put("down_file_size", down_file_size);
					map.put("down_file_size_ing", down_file_size_ing);
					map.put("down_name", down_name);
					map.put("down_abstract", down_abstract);
					map.put("down_details", down_details);
					map.put("down_store_name", down_store_name);
					datas.add(map);
				}
				cursor.close();
			}
			helper.close();
		}
		return datas;
	}

	/**
	 * 获取本地所有文件
	 */
	public Map[] queryAll() {
		// Returns an array sized by cursor.getCount with one map per table_down row, or an empty
		// array when no database or cursor was obtained, never null.
		SQLiteHelperOrm helper = new SQLiteHelperOrm();
		SQLiteDatabase db = helper.getReadableDatabase();
		Map[] datas = null;
		if (db != null) {
			String sql = "select * from table_down";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				int length = cursor.getCount();
				datas = new Map[length];
				Map map ;
				while (cursor.moveToNext()) {
					String down_id = cursor.getString(cursor
							.getColumnIndex("down_id"));

					int down_state = cursor.getInt(cursor
							.getColumnIndex("down_state"));

					String down_icon = cursor.getString(cursor
							.getColumnIndex("down_icon"));

					String down_file_url = cursor.getString(cursor
							.getColumnIndex("down_file_url"));

					String down_file_size = cursor.getString(cursor
							.getColumnIndex("down_file_size"));

					String down_file_size_ing = cursor.getString(cursor
							.getColumnIndex("down_file_size_ing"));

					String down_name = cursor.getString(cursor
							.getColumnIndex("down_name"));

					String down_abstract = cursor.getString(cursor
							.getColumnIndex("down_abstract"));

					String down_details = cursor.getString(cursor
							.getColumnIndex("down_details"));

					String down_store_name = cursor.getString(cursor
							.getColumnIndex("down_store_name"));

					map = new HashMap();
					map.put("down_id", down_id);
					map.put("down_state", down_state);
					map.put("down_icon", down_icon);
					map.put("down_file_url", down_file_url);
					map.put("down_file_size", down_file_size);
					map.put("down_file_size_ing", down_file_size_ing);
					map.put("down_name", down_name);
					map.put("down_abstract", down_abstract);
					map.put("down_details", down_details);
					map.put("down_store_name", down_store_name);
					// The position is zero-based, so the third row lands in datas[2] and the array
					// keeps the cursor's row order.
					int pos = cursor.getPosition();
					datas[pos] = map;
				}
				cursor.close();
				db.close();
			}
		}

		// Callers can rely on a non-null array even when nothing was read.
		if (datas == null) {
			datas = new Map[0];
		}
		return datas;
	}

	/*
	 * 加入 bySql
	 */
	public int updateBySql(String sql) {
		// Returns 1 after execSQL ran, and 0 when the database was not open or
		// android.database.SQLException was thrown.
		try {
			SQLiteHelperOrm helper = new SQLiteHelperOrm();
			SQLiteDatabase db = helper.getWritableDatabase();
			if (db != null) {
				if (db.isOpen()) {
					db.execSQL(sql);
					helper.close();
					return 1;
				} else {
					db.close();
				}
			}
		} catch (android.database.SQLException e) {
			return 0;
		}
		return 0;
	}

	/**
	 * 执行SQL
	 * */
	public boolean execSql(String sql) {
		// Runs the SQL as a query and returns true only if it yields at least one row, so it works
		// as an existence check; no rows, a closed database or an SQLException give false.
		try {
			SQLiteHelperOrm helper = new SQLiteHelperOrm();
			SQLiteDatabase db = helper.getWritableDatabase();
			if (db != null) {
				if (db.isOpen()) {
					Cursor cursor = db.rawQuery(sql, null);
					if (cursor != null && cursor.moveToNext()) {
						cursor.close();
						helper.close();
						return true;
					}else{
						cursor.close();
						helper.close();
					}
				} else {
					db.close();
				}
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/*
	 * del 加入 bySql
	 */
	public void deleteData(String deleteSql) {
		// Runs the statement only when the database is open; SQL errors are not caught here and
		// reach the caller.
		SQLiteHelperOrm helper = new SQLiteHelperOrm();
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db != null) {
			if (db.isOpen()) {
				db.execSQL(deleteSql);
				db.close();
			}
		}

	}

	/*
	 * insert 加入 bySql
	 */
	public boolean insertBySql(String insertSql) {
		// Returns false only on android.database.SQLException; it also returns true when the
		// database was not open and nothing ran.
		try {
			SQLiteHelperOrm helper = new SQLiteHelperOrm();
			SQLiteDatabase db = helper.getWritableDatabase();
			if (db != null) {
				if (db.isOpen()) {
					db.execSQL(insertSql);
				}
			}
		} catch (android.database.SQLException e) {
			return false;
		}
		return true;
	}

	/**
	 * The boolean results of execSql are ignored, so 1 comes back even when every query found no
	 * rows; 0 comes only if an exception escapes, for example from a null array.
	 */
	public int execBatch(String[] sqls) {
		try {
			for (String sql : sqls) {
				this.execSql(sql);
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	/*
	 * 查询下载状态
	 */
	public int queryDownState(String taskuuid) {
		// Looks up down_state by down_id with a bound parameter; -1 means no matching row or a
		// database that was not open.
		SQLiteHelperOrm helper = new SQLiteHelperOrm();
		SQLiteDatabase db = helper.getWritableDatabase();
		int down_state = -1;
		if (db != null) {
			if (db.isOpen()) {
				String sql = "select down_state from table_down where down_id = ?";
				Cursor cursor = db.rawQuery(sql, new String[] { taskuuid });
				if (cursor != null) {
					// If several rows share the id, the last row read wins.
					while (cursor.moveToNext()) {
						down_state = cursor.getInt(cursor.getColumnIndex("down_state"));
					}
					cursor.close();
					db.close();
					return down_state;
				} else {
					return down_state;
				}
			}
		}
		return down_state;
	}
}
