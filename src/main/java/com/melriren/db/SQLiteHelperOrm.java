/*
 * Opens the local emeeting SQLite database through ORMLite and creates or rebuilds its tables.
 * Both constructors pass the same name and version to the base helper, which calls onCreate for a
 * new database and onUpgrade when the stored version is lower than DATABASE_VERSION. onUpgrade
 * drops four tables and then reuses onCreate to rebuild them. Failures in either step are only
 * logged, so a table whose creation failed is simply absent afterwards.
 */
package com.melriren.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.melriren.EMeetingApplication;
import com.melriren.bean.MenuItem;
import com.melriren.bean.MessageBean;
import com.melriren.bean.MessageItemBean;
import com.melriren.bean.UserInfo;
import com.melriren.download.bean.DownLoadBean;
import com.melriren.mobile.edusch.module.HistoryRecord;
import com.melriren.mobile.edusch.module.RecenListItem;
import com.melriren.util.log.BaseLog;

public class SQLiteHelperOrm extends OrmLiteSqliteOpenHelper {
	
	private static final String DATABASE_NAME = "emeeting";
    /**
     * Raising this number makes the open helper run onUpgrade on devices that hold a database with
     * a lower version.
     */
    private static final int DATABASE_VERSION = 12;
	
	public SQLiteHelperOrm(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		BaseLog.print("SQLiteHelperOrm(Context context)");
	}
	
	/**
	 * Takes the context from the application class, so the helper can be built where no Context is
	 * at hand.
	 */
	public SQLiteHelperOrm() {
		super(EMeetingApplication.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
		BaseLog.print("SQLiteHelperOrm()");
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			BaseLog.print("onCreate()");
			// These four tables use createTable, so none of them may exist yet; if one does, the
			// error jumps to the catch and every statement after it is skipped.
			TableUtils.createTable(connectionSource, RecenListItem.class);
			TableUtils.createTable(connectionSource, MessageItemBean.class);
			TableUtils.createTable(connectionSource, MessageBean.class);
			TableUtils.createTable(connectionSource, DownLoadBean.class);
			TableUtils.createTableIfNotExists(connectionSource, HistoryRecord.class);
			TableUtils.createTableIfNotExists(connectionSource, MenuItem.class);
			TableUtils.createTableIfNotExists(connectionSource, UserInfo.class);
		} catch (Exception ex) {
			// The error is swallowed, so the open helper still records the new version as if
			// creation had succeeded.
			BaseLog.print("SQLException " + ex.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			BaseLog.print("onUpgrade()");
			// Dropping loses all rows of these four tables; true means a missing table is ignored.
			// History, menu and user tables are not dropped here; onCreate makes them only where
			// they are missing.
			TableUtils.dropTable(connectionSource, RecenListItem.class, true);
			TableUtils.dropTable(connectionSource, MessageItemBean.class, true);
			TableUtils.dropTable(connectionSource, MessageBean.class, true);
			TableUtils.dropTable(connectionSource, DownLoadBean.class, true);
			// Rebuilds the four dropped tables, and the IfNotExists calls in onCreate leave the
			// kept tables untouched.
			onCreate(db, connectionSource);
		} catch (Exception ex) {
			BaseLog.print("SQLException " + ex.toString());
		}

	}

}
