/*
 * Creates and versions the single SQLite database behind the db package, which has three tables.
 * The first holds cached list JSON keyed by id with a stamp. The second holds account rows keyed
 * by id. The third holds pushed video JSON keyed by vid. Column and table names are public
 * constants, so the table helpers build their queries from the same strings.
 */
package cn.com.miraTra.eplvideo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which discards all stored data.
	 */
	private static int DateBase_Version = 1;
	private static final String DateBase_Name = "Premier.db";
	
	//定义数据字段
	public static final String Rowid  = "_id";
	//定义table_list字段
	public static final String Id  = "id";
	public static final String Json  = "json";
	public static final String Stamp  = "stamp";
	public static final String BookId  = "book_id";
	//定义table_account字段
	public static final String Uid = "uid";
	public static final String Name = "name";
	public static final String Pass = "pass";
	public static final String Token = "token";
	public static final String Expires = "expires";
	//定义table_push字段
	public static final String vid = "vid";
	
	public static final String Table_List = "table_list";
	public static final String Table_Account = "table_account";
	public static final String Table_Push = "table_push";

	public DatabaseHelper(Context context)
	{
		super(context, DateBase_Name, null, DateBase_Version);
	}

	/**
	 * Runs when the database file does not yet exist. An SQL error stops the remaining CREATE
	 * statements and is only printed.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		try{
			db.execSQL(getCreateTableSQL(Table_Account));
			db.execSQL(getCreateTableSQL(Table_List));
			db.execSQL(getCreateTableSQL(Table_Push));
		}catch(SQLiteException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Every table is dropped and rebuilt, so cached lists, accounts and push records do not
	 * survive a version change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		try{
			db.execSQL("DROP TABLE IF EXISTS " + Table_Account);
			db.execSQL("DROP TABLE IF EXISTS " + Table_List);
			db.execSQL("DROP TABLE IF EXISTS " + Table_Push);
		}catch(SQLiteException ex)
		{
			ex.printStackTrace();
		}
		
		onCreate(db);
	}
	
	/**
	 * Returns null for any name other than the three table constants.
	 */
	private String getCreateTableSQL(String tableName)
	{
		String sql = null;
		if(tableName != null)
		{
			if(tableName.equals(Table_List))
			{
				sql = "create table if not exists " + tableName + " (_id integer primary key autoincrement,"
						+ Id + " varchar(50) not null,"+ Json +" text not null," + Stamp + " text);";
			}else if(tableName.equals(Table_Account))
			{
				sql = "create table if not exists " + tableName + " (_id integer primary key autoincrement,"
						+ Id + " varchar(50) not null,"+ Uid +" varchar(50) not null,"+ Name +" varchar(30) not null,"
					    + Pass + " varchar(50) not null,"+ Token + " varchar(30) not null,"+ Expires +" text not null" +");";
			}else if(tableName.equals(Table_Push))
			{
				sql = "create table if not exists " + tableName + " (_id integer primary key autoincrement,"
						+ vid + " varchar(50) not null,"+ Json +" text not null);";
			}
		}
		return sql;
	}

	/**
	 * 判断表是否存在
	 */
	protected boolean tableIsExists(SQLiteDatabase db, String tableName)
	{
		// Counts sqlite_master entries of type table with the given name after trimming it. The
		// cursor is closed on both the true and the false path.
		String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
		Cursor cursor = db.rawQuery(sql, new String[] { tableName.trim() });
		if (cursor.moveToNext())
		{
			int count = cursor.getInt(0);
			if (count > 0)
			{
				cursor.close();
				return true;
			}
		}
		cursor.close();
		return false;
	}
}
