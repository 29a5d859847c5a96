/*
 * Wraps one SQLiteDatabase obtained from a DatabaseHelper so that callers can insert, update,
 * query and delete rows by table name with plain where strings. openWritableDatabase must run
 * first because it fills mDbHelper and mDb. Every other method checks mDb and returns a fixed
 * value (null, -1 or 0) instead of touching the database while it is null. Subclasses bind a table
 * name and build the where strings, and transactions run through beginTransaction,
 * setTransactionSuccessful and endTransaction on the same mDb.
 */
package cn.com.miraTra.eplvideo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class TableHelper {
	/**
	 * Both fields are public and shared with subclasses; close() reads them to decide what to
	 * release.
	 */
	public DatabaseHelper mDbHelper = null;
	public SQLiteDatabase mDb = null;

	public TableHelper() {

	}

	// type 为 0 时以可写方式打开，否则以只读方式打开
	public TableHelper openWritableDatabase(Context context, String tableName,
			int type) {
		TableHelper helper = this;
		// With a null context or tableName, nothing is opened and this is returned anyway. mDb stays
		// null, so every later call gives its fixed value.
		if (context == null || tableName == null)
			return helper;
		mDbHelper = new DatabaseHelper(context);
		try {
			if (type == 0)
				mDb = mDbHelper.getWritableDatabase();
			else
				mDb = mDbHelper.getReadableDatabase();
		} catch (SQLiteException ex) {
			helper = null;
			ex.printStackTrace();
		} catch (Exception ex) {
			helper = null;
			ex.printStackTrace();
		} finally {
			// 打开失败时释放数据库
			if (helper == null)
				close();
		}

		// Returns this on success so calls can be chained, and null only when opening threw.
		return helper;

	}

	public void close() {
		if (mDbHelper != null) {
			if (mDb != null) {
				// Memory release is requested only when a database was actually opened.
				SQLiteDatabase.releaseMemory();
			}
			mDbHelper.close();
		}
	}

	public void beginTransaction() {
		if (mDb != null)
			mDb.beginTransaction();
	}

	public void endTransaction() {
		if (mDb != null)
			mDb.endTransaction();
	}

	public void setTransactionSuccessful() {
		if (mDb != null)
			mDb.setTransactionSuccessful();
	}

	public long insert(String tableName, ContentValues initialValues) {
		// A return of -1 flags bad arguments or no database, the same value SQLiteDatabase.insert
		// gives when it fails.
		return (tableName != null && initialValues != null && mDb != null) ? mDb
				.insert(tableName, null, initialValues) : -1;
	}

	public int update(String tableName, ContentValues selValues, String whereClause) {
		if (tableName == null || selValues == null || whereClause == null)
			return -1;
		if (mDb != null) {
			try {
				// whereClause is passed with no bound arguments, so any values must already be
				// escaped inside it.
				return mDb.update(tableName, selValues, whereClause, null);
			} catch (SQLiteException ex) {
				ex.printStackTrace();
			}
		}
		return -1;
	}

	public Cursor select(String tableName, String[] columns, String whereClause) {
		Cursor mCursor = null;
		// A null whereClause is refused here, unlike selectALL, which passes null through to match
		// every row.
		if (tableName == null || whereClause == null)
			return mCursor;
		if (mDb != null) {
			try {
				mCursor = mDb.query(tableName, columns, whereClause, null, null,
						null, null);
			} catch (SQLiteException ex) {
				ex.printStackTrace();
			}
		}

		return mCursor;
	}

	public int delete(String tableName, String where) {
		// Bad input and no open database both report 0 deleted rows, the same as a where clause
		// that matches nothing.
		return (tableName != null && where != null && mDb != null) ? mDb.delete(
				tableName, where, null) : 0;
	}

	public Cursor selectALL(String tableName, String whereClause) {
		Cursor mCursor = null;
		if (tableName == null)
			return mCursor;
		if (mDb != null) {
			try {
				mCursor = mDb.query(tableName, null, whereClause, null, null,
						null, null);
			} catch (SQLiteException ex) {
				ex.printStackTrace();
			}
		}
		return mCursor;
	}

	public int deleteAll(String tableName) {
		// A null where clause makes delete remove every row in the table.
		return (tableName != null && mDb != null) ? mDb.delete(tableName, null, null)
				: 0;
	}

}
