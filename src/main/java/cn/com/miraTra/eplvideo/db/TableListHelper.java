/*
 * Stores JSON strings keyed by a text id, with a numeric stamp, in a table named at open time, on
 * top of TableHelper. openWritableDatabase records the table name before opening, so it must
 * precede every other call, and a failed open yields null. Each id-based method builds the same
 * where string, "id=" followed by the quoted and escaped id. The stamp is written as text and
 * parsed back to a long on read.
 */
package cn.com.miraTra.eplvideo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

public class TableListHelper extends TableHelper {
	private String tableName = null;

	public TableListHelper openWritableDatabase(Context context, String tableName,
			int type) {
		this.tableName = tableName;
		TableHelper t = super.openWritableDatabase(context, tableName, type);
		if (t == null) {
			return null;
		}
		return this;
	}

	public long insert(String id, String json, long stamp) {
		ContentValues buf = new ContentValues();
		buf.put("id", id);
		buf.put("json", json);
		buf.put("stamp", "" + stamp);
		return super.insert(tableName, buf);
	}

	public int update(String id, String json, long stamp) {
		int ret = -1;
		// Works as an upsert: a row with this id is updated if one is found, otherwise a new row
		// is inserted, and the cursor is closed in both cases.
		String where = "id=" + DatabaseUtils.sqlEscapeString(String.valueOf(id));
		Cursor c = super.select(tableName, null, where);
		if (c != null && c.getCount() > 0) {
			ContentValues buf = new ContentValues();
			buf.put("id", id);
			buf.put("json", json);
			buf.put("stamp", "" + stamp);
			ret = super.update(tableName, buf, where);
		} else {
			ret = (int) insert(id, json, stamp);
		}
		if (c != null) {
			c.close();
		}

		return ret;
	}

	public TableListItem select(String id) {
		TableListItem item = null;
		String where = "id=" + DatabaseUtils.sqlEscapeString(String.valueOf(id));
		Cursor c = super.select(tableName, null, where);
		if (c != null) {
			if (c.moveToFirst()) {
				item = new TableListItem();
				int columnIndex = c
						.getColumnIndex("id");
				item.setBook_id(c.getString(columnIndex));
				columnIndex = c.getColumnIndex("json");
				item.setJson(c.getString(columnIndex));
				columnIndex = c.getColumnIndex("stamp");
				try {
					// A stamp that does not parse as a long leaves the item's stamp at 0.
					item.setStamp(Long.parseLong(c.getString(columnIndex)));
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				}
			}
			c.close();
		}
		return item;
	}

	public int delete(String id) {
		String where = "id=" + DatabaseUtils.sqlEscapeString(String.valueOf(id));
		return super.delete(tableName, where);
	}

	/**
	 * Unlike the other methods, this uses the tableName argument, not the name stored at open.
	 */
	public Cursor selectALL(String tableName) {
		return super.selectALL(tableName, null);
	}
}
