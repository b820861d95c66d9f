/*
 * Stores download records in the SQLite table "table_down" through the OperationDataBase helper
 * that each method fetches from EMeetingApplication. The reader methods and UpdateDownLoadById
 * close that helper before they return. All methods except updateBySQL are static synchronized, so
 * they run one at a time. Rows are mapped column by column into DownLoadBean, and the list read
 * also writes corrected states back. The raw-SQL helpers report success, or whether a row was
 * found, as a boolean.
 */
package com.melriren.download.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.melriren.EMeetingApplication;
import com.melriren.download.bean.DownLoadBean;
import com.melriren.download.database.OperationDataBase;
import com.melriren.download.executors.DownLoadManager;

import java.util.ArrayList;

public class DataBaseUtil {
	/**
	 * Each value is stored as a string built by concatenating with "", so a null field is saved as
	 * the text "null" and numbers are saved as decimal text. The down_id column is filled from
	 * bean.id, and the leading true is passed through to OperationDataBase.insert.
	 */
	public static synchronized void insertDown(DownLoadBean bean) {
		OperationDataBase operationDataBase = EMeetingApplication
				.getOperationDataBase();
		operationDataBase
				.insert(
						true,
						"table_down",
						new String[] { "down_id",
										"down_name",
										"down_icon",
										"down_file_url",
										"down_state",
										"down_file_size",
										"down_file_size_ing" }, new String[] {
								"" + bean.id, "" + bean.down_name,
								"" + bean.down_icon, "" + bean.down_file_url,
								"" + bean.down_state, "" + bean.down_file_size,
								"" + bean.down_file_size_ing });
	}

	/**
	 * Returns null when no row matches. Only the first match is read, and the sizes are kept
	 * unscaled, unlike in getDownLoad.
	 */
	public static synchronized DownLoadBean getDownLoadById(String DownloadID) {
		OperationDataBase operationDataBase = EMeetingApplication
				.getOperationDataBase();
		DownLoadBean downLoadBean = null;
		String[] selectionArgs = { DownloadID };
		Cursor cursor = operationDataBase.select(
				"table_down", new String[] { "*" },
				"down_id = ? ", selectionArgs, null, null, null,
				null);
		// On a fresh cursor, moveToNext lands on the first row, so a false result means the query
		// returned no rows.
		if (cursor.moveToNext()) {
			downLoadBean = new DownLoadBean();
			downLoadBean.down_id = cursor.getString(cursor
					.getColumnIndex("down_id"));
			downLoadBean.down_name = cursor.getString(cursor
					.getColumnIndex("down_name"));
			downLoadBean.down_icon = cursor.getString(cursor
					.getColumnIndex("down_icon"));
			downLoadBean.down_file_url = cursor.getString(cursor
					.getColumnIndex("down_file_url"));
			downLoadBean.down_state = cursor.getInt(cursor
					.getColumnIndex("down_state"));
			downLoadBean.down_file_size = cursor.getLong(cursor
					.getColumnIndex("down_file_size"));
			downLoadBean.down_file_size_ing = cursor.getLong(cursor
					.getColumnIndex("down_file_size_ing"));
		}
		cursor.close();
		operationDataBase.close();
		return downLoadBean;
	}

	/**
	 * Returns every row, or an empty list when the table is empty. down_icon is not read here, so
	 * it keeps the bean's default value.
	 */
	public static synchronized ArrayList<DownLoadBean> getDownLoad() {
		ArrayList<DownLoadBean> downLoadBeans = new ArrayList<DownLoadBean>();
		OperationDataBase operationDataBase = EMeetingApplication
				.getOperationDataBase();
		Cursor cursor = operationDataBase.select(
				"table_down", new String[] { "*" }, null, null,
				null, null, null, null);
		while (cursor.moveToNext()) {
			DownLoadBean downLoadBean = new DownLoadBean();
			downLoadBean.down_id = cursor.getString(cursor
					.getColumnIndex("down_id"));
			downLoadBean.down_name = cursor.getString(cursor
					.getColumnIndex("down_name"));
			downLoadBean.down_file_url = cursor.getString(cursor
					.getColumnIndex("down_file_url"));
			downLoadBean.down_state = cursor.getInt(cursor
					.getColumnIndex("down_state"));
			// Integer division by 1024*1024 truncates toward zero: a stored 5,500,000 becomes 5,
			// and anything under 1,048,576 becomes 0.
			downLoadBean.down_file_size = cursor.getLong(cursor
					.getColumnIndex("down_file_size")) / (1024 * 1024);
			downLoadBean.down_file_size_ing = cursor.getLong(cursor
							.getColumnIndex("down_file_size_ing"))
							/ (1024 * 1024);
			// 状态为 1 或 4 但任务并未运行时，将状态改为 3 并写回数据库
			if ((downLoadBean.down_state == DownLoadManager.STATE_DOWNLOADING || downLoadBean
					.down_state == DownLoadManager.STATE_WAITING)
					&& DownLoadManager.getInstance().isTaskRunning(
							downLoadBean.down_id) == false) {
				// The task manager is the reference for whether a download is really running, so a
				// stored running or waiting state is treated as stale.
				Log.w("SEAL", "状态为正在下载，而下载任务却没有启动");
				// The bean is changed as well as the row, so the caller already sees the paused
				// state in the returned list.
				downLoadBean.down_state = DownLoadManager.STATE_PAUSED;
				ContentValues contentValues = new ContentValues();
				contentValues.put("down_state", DownLoadManager.STATE_PAUSED);
				// The write goes through getWrite while the read cursor is still being iterated,
				// one update per stale row.
				operationDataBase.getWrite().update(
						"table_down", contentValues,
						"down_id = ?",
						new String[] { downLoadBean.down_id });
			}
			downLoadBeans.add(downLoadBean);
		}
		cursor.close();
		operationDataBase.close();
		return downLoadBeans;
	}

	/**
	 * Only the state and the two size columns of the row matching downLoadBean.down_id are
	 * written, and sizes are stored exactly as the bean holds them. Pass a bean with unscaled
	 * sizes, such as one from getDownLoadById. If the database is null or closed, nothing is
	 * written, but the helper is still closed.
	 */
	public static synchronized void UpdateDownLoadById(DownLoadBean downLoadBean) {
		OperationDataBase operationDataBase = EMeetingApplication
				.getOperationDataBase();
		SQLiteDatabase sqLiteDatabase = operationDataBase
				.getWritableDatabase();
		if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("down_state", Integer.valueOf(downLoadBean.down_state));
			contentValues.put("down_file_size",
					Long.valueOf(downLoadBean.down_file_size));
			contentValues.put("down_file_size_ing",
					Long.valueOf(downLoadBean.down_file_size_ing));
			sqLiteDatabase.update("table_down",
					contentValues, "down_id=?",
					new String[] { downLoadBean.down_id });
		}
		operationDataBase.close();
	}

	/**
	 * 删除指定 id 的下载记录，id 为空时删除全部
	 */
	public static synchronized void DeleteDownLoadById(String downId) {
		OperationDataBase operationDataBase = EMeetingApplication
				.getOperationDataBase();
		// TextUtils.isEmpty is true for both null and "", so either one takes the delete-all
		// branch.
		if (!TextUtils.isEmpty(downId)) {
			String whereClause = "down_id =? ";
			String[] whereArgs = { downId };
			operationDataBase.delete(true, "table_down",
					whereClause, whereArgs);
		} else {
			operationDataBase.delete(true, "table_down", null,
					null);
		}
	}

	/**
	 * 按 taskuuid 查询下载表，结果不读取，始终返回 null
	 */
	public static synchronized DownLoadBean getqueryDownloadDataFromDB(String taskuuid, Object object) {
		DownLoadBean task = null;
		OperationDataBase operationDataBase = EMeetingApplication.getOperationDataBase();
		
		if (!TextUtils.isEmpty(taskuuid)) {
		
			String selection = "down_id=?";
			String[] selectionArgs = { taskuuid };
			operationDataBase.select("table_down", new String[] { "*" }, selection, selectionArgs, null,
					null, null, null);
		}
		return task;
	}

	/**
	 * 数据库插入
	 */
	public static synchronized boolean insertBySQL(String SQL) {
		// Starts as true, so a null or closed database returns true even though nothing ran. Only
		// an SQLException gives false.
		boolean flag = true;
		try {
			OperationDataBase helper = EMeetingApplication
					.getOperationDataBase();
			SQLiteDatabase db = helper.getWritableDatabase();
			if (db == null) {
				return flag;
			}
			if (db.isOpen()) {
				db.execSQL(SQL);
			} else {
				db.close();
				return flag;
			}
		} catch (SQLException e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * 数据库查询
	 */
	public static synchronized boolean queryBySQL(String SQL) {
		// True only when the query returns at least one row. An SQLException is printed and leaves
		// the result false.
		boolean isOk = false;
		try {
			OperationDataBase helper = EMeetingApplication
					.getOperationDataBase();
			SQLiteDatabase db = helper.getWritableDatabase();
			if (db == null) {
				return isOk;
			}
			if (db.isOpen()) {
				Cursor cursor = db.rawQuery(SQL, null);
				if (cursor != null && cursor.moveToNext()) {
					isOk = true;
					cursor.close();
				} else {
					cursor.close();
					return isOk;
				}
			} else {
				db.close();
				return isOk;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isOk;
	}

	/**
	 * Same result rules as insertBySQL, but without synchronized, so it can run alongside the
	 * other methods.
	 */
	public static boolean updateBySQL(String updateSql) {
		boolean succeeded = true;
		try {
			OperationDataBase operationDataBase = EMeetingApplication
					.getOperationDataBase();
			SQLiteDatabase sqLiteDatabase = operationDataBase
					.getWritableDatabase();
			if (sqLiteDatabase != null) {
				if (sqLiteDatabase.isOpen()) {
					sqLiteDatabase.execSQL(updateSql);
				} else {
					sqLiteDatabase.close();
					return succeeded;
				}
			} else {
				return succeeded;
			}
		} catch (SQLException e) {
			succeeded = false;
		}
		return succeeded;
	}

}
