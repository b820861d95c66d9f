/*
 * Gives download code direct SQLiteDatabase access, through small insert, select and delete
 * wrappers, to a database file that the ORMLite helper also manages. Schema work is delegated to
 * SQLiteHelperOrm, after which table_down is created if it is still missing. Each wrapper opens
 * the database on demand. The close flags let a caller keep it open across several writes and
 * close it after the last one.
 */
package com.melriren.download.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melriren.db.SQLiteHelperOrm;

/**
 * Plain SQLite access to the download table "table_down". It opens the same database file as the
 * ORMLite SQLiteHelperOrm ("emeeting", version 12). Whichever helper opens the file first runs
 * its onCreate/onUpgrade, so this one runs SQLiteHelperOrm's, which owns the schema of the whole
 * file (table_down included, mapped from DownLoadBean).
 */
public class OperationDataBase extends SQLiteOpenHelper {

    private static final String TABLE_DOWN = "table_down";

    private final SQLiteHelperOrm ormHelper;

    public OperationDataBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // Used only for its onCreate and onUpgrade, which are run on the database that this helper
        // opened.
        ormHelper = new SQLiteHelperOrm(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs first so the ORM mapping decides the column types; the statement below then does
        // nothing when that mapping already created table_down.
        ormHelper.onCreate(db);
        // The same columns as the ORMLite mapping of DownLoadBean, in case SQLiteHelperOrm's
        // onCreate stopped on an earlier table.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DOWN + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, down_id VARCHAR, down_state INTEGER, "
                + "down_name VARCHAR, down_details VARCHAR, down_icon VARCHAR, down_file_size BIGINT, "
                + "down_file_size_ing BIGINT, down_store_name VARCHAR, down_file_url VARCHAR, "
                + "down_abstract VARCHAR)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades follow the ORM helper alone; this class adds no steps of its own for any
        // version.
        ormHelper.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Inserts one row; cols[i] gets vals[i]. With close set, the database is closed afterwards.
     */
    public void insert(boolean close, String table, String[] cols, String[] vals) {
        ContentValues values = new ContentValues();
        // cols and vals must pair up by index, and a shorter vals throws
        // ArrayIndexOutOfBoundsException. For example, cols {"down_id"} with vals {"7"} stores
        // down_id = "7" as a string.
        for (int i = 0; i < cols.length; i++) {
            values.put(cols[i], vals[i]);
        }
        getWritableDatabase().insert(table, null, values);
        if (close) {
            close();
        }
    }

    /**
     * Runs a query with SQLiteDatabase.query's arguments. The caller closes the cursor, then this
     * helper.
     */
    public Cursor select(String table, String[] cols, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        // The cursor reads from this helper's database, so closing the helper before the cursor
        // has been read leaves the cursor unusable; hence the closing order.
        return getReadableDatabase().query(table, cols, selection, selectionArgs, groupBy, having,
                orderBy, limit);
    }

    /**
     * Deletes the rows matching where (all rows when where is null). With close set, the database
     * is closed afterwards.
     */
    public void delete(boolean close, String table, String where, String[] whereArgs) {
        // whereArgs fill the ? placeholders of where in order; for example, "down_id=?" with {"7"}
        // deletes the rows whose down_id is 7.
        getWritableDatabase().delete(table, where, whereArgs);
        if (close) {
            close();
        }
    }

    public SQLiteDatabase getWrite() {
        // Returns the helper's shared handle; if a caller closes it, the next getWritableDatabase
        // here opens a new one.
        return getWritableDatabase();
    }
}
