/*
 * Reads and writes account credentials, using the AccountItem.Type's toString() as the id column
 * value and as the WHERE key. update adds a row only when none exists for the type. The open
 * method returns this on success or null on failure. Callers therefore chain it after new,
 * null-check the result, run select, update or delete, and then close the helper.
 */
package cn.com.miraTra.eplvideo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class TableAccountHelper extends TableHelper
{
	private String tableName = DatabaseHelper.Table_Account;
	
	public TableAccountHelper()
	{
		
	}
	
	public TableAccountHelper openWritableDatabase(Context ctx,int type)
	{
		TableAccountHelper helper = null;
		if(super.openWritableDatabase(ctx, tableName, type) != null)
		{
			helper = this;
		}
		return helper;
	}
	
	/**
	 * Reached only through update when no row for the type exists; returns -1 for a null type.
	 */
	private long insert(AccountItem.Type type,String uid,String name,String password,String access_token,String expires_in)
	{
		long ret = -1;
		if(type != null)
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put(DatabaseHelper.Id, type.toString());
			initialValues.put(DatabaseHelper.Uid, uid);
			initialValues.put(DatabaseHelper.Name, name);
			initialValues.put(DatabaseHelper.Pass, password);
			initialValues.put(DatabaseHelper.Token, access_token);
			initialValues.put(DatabaseHelper.Expires, expires_in);
			ret = super.insert(tableName, initialValues);
		}
		return ret;
	}
	
	/**
	 * Works as an upsert. With a matching row it updates the credential columns, leaves id
	 * untouched and returns the update result. Otherwise it inserts and returns the new row id
	 * narrowed to int. A null type returns -1 without touching the database.
	 */
	public int update(AccountItem.Type type,String uid,String name,String password,String access_token,String expires_in)
	{
		int ret = -1;
		if(type != null)
		{
			String where = DatabaseHelper.Id + "='" + type.toString()+"'";
			
			Cursor cursor = super.select(tableName, null, where);
			
			if(cursor != null && cursor.getCount() > 0)
			{
				ContentValues initialValues = new ContentValues();
				initialValues.put(DatabaseHelper.Uid, uid);
				initialValues.put(DatabaseHelper.Name, name);
				initialValues.put(DatabaseHelper.Pass, password);
				initialValues.put(DatabaseHelper.Token, access_token);
				initialValues.put(DatabaseHelper.Expires, expires_in);
				ret = super.update(tableName, initialValues, where);
			}else
			{
				ret = (int)insert(type,uid, name, password, access_token, expires_in);
			}
			// The cursor served only as an existence check and is closed on both branches.
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return ret;
	}
	
	public AccountItem select(AccountItem.Type type)
	{
		AccountItem item = null;
		if(type != null)
		{
			String where = DatabaseHelper.Id + "='" + type.toString()+"'";
			
			Cursor cursor = super.select(tableName, null, where);
			
			if(cursor != null)
			{
				// Only the first matching row is read, and the type comes from the argument rather
				// than from the stored id.
				if(cursor.moveToFirst())
				{
					item = new AccountItem();
					item.setType(type);
					item.setUid(cursor.getString(cursor.getColumnIndex(DatabaseHelper.Uid)));
					item.setName(cursor.getString(cursor.getColumnIndex(DatabaseHelper.Name)));
					item.setPassword(cursor.getString(cursor.getColumnIndex(DatabaseHelper.Pass)));
					item.setToken(cursor.getString(cursor.getColumnIndex(DatabaseHelper.Token)));
					item.setExpires_in(cursor.getString(cursor.getColumnIndex(DatabaseHelper.Expires)));
				}
				cursor.close();
			}
		}
		
		return item;
	}
	
	/**
	 * Returns 0 for a null type, otherwise whatever TableHelper.delete reports.
	 */
	public int delete(AccountItem.Type type)
	{
		int ret = 0;
		if(type != null)
		{
			String where = DatabaseHelper.Id + "='" + type.toString()+"'";
			ret = super.delete(tableName, where);
		}
		return ret;
	}
}
