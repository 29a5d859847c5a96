/*
 * Keeps JSON strings keyed by a numeric vid in the fixed table "table_push", built on TableHelper.
 * Because the constructor sets the table name, openWritableDatabase needs only a context and a
 * mode, and it returns null if the open fails. Every keyed method ignores ids of zero or below and
 * returns -1, null or 0 without a database call.
 */
package cn.com.miraTra.eplvideo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.com.miraTra.eplvideo.client.LivePushItem;

public class TablePushHelper extends TableHelper {
	private static final int DATABASE_VERSION = 2;
	private String tableName = null;

	public TablePushHelper() {
		tableName = "table_push";
	}

	public TablePushHelper openWritableDatabase(Context context, int type) {
		TableHelper t = super
				.openWritableDatabase(context, tableName, type);
		if (t == null)
			return null;
		return this;
	}

	public long insert(long id, String json) {
		long ret = -1;
		if (id > 0) {
			ContentValues buff = new ContentValues();
			buff.put("vid", id);
			buff.put("json", json);
			ret = super.insert(tableName, buff);
		}
		return ret;
	}

	public int update(long id, String json) {
		int ret = -1;
		if (id > 0) {
			// The id is a long, so it is concatenated into the where string without quoting.
			String where = "vid=" + id;
			// A matching row is updated, otherwise one is inserted, and the cursor is closed
			// either way.
			Cursor c = super.select(tableName, null, where);
			if (c != null && c.getCount() > 0) {
				ContentValues buf = new ContentValues();
				buf.put("vid", id);
				buf.put("json", json);
				ret = super.update(tableName, buf, where);
			} else {
				ret = (int) insert(id, json);
			}
			if (c != null) {
				c.close();
			}
		}
		return ret;
	}

	public LivePushItem select(long id) {
		LivePushItem item = null;
		if (id <= 0) {
			return item;
		}
		String where = "vid=" + id;
		Cursor c = super.select(tableName, null, where);
		if (c != null) {
			if (c.moveToFirst()) {
				item = new LivePushItem();
				int columnIndex = c.getColumnIndex("vid");
				item.setId(c.getLong(columnIndex));
				columnIndex = c.getColumnIndex("json");
				item.setJson(c.getString(columnIndex));
			}
			c.close();
		}
		return item;
	}

	public int delete(long id) {
		int ret = 0;
		if (id > 0) {
			String where = "vid=" + id;
			ret = super.delete(tableName, where);
		}
		return ret;
	}
}
