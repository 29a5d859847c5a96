/*
 * Single shared entry point for local storage: account credentials, time-limited JSON caches of
 * list responses, and a record of pushed live videos. Each public call opens a table helper, does
 * one select, update, insert or delete, and closes the helper again. List caches are keyed by a
 * DBIndex name. Reads treat an entry older than one hour as absent, and writes stamp the entry
 * with the current time in milliseconds.
 */
package cn.com.miraTra.eplvideo.db;

import android.content.Context;

import cn.com.miraTra.eplvideo.client.DBIndex;
import cn.com.miraTra.eplvideo.client.LivePushItem;
import cn.com.miraTra.eplvideo.client.VideoOrder;
import cn.com.miraTra.utils.SinaUtils;

import java.util.Date;

public class DBManager 
{
	public static final String Action_DBManager = DBManager.class.getName();
	public static final String ActionType = "ActionType";
	public static final int Type_Unknown = 0;
	public static final int Type_Update = 1;
	public static final int Type_Progress = 2;
	public static final String Object_TableChapterItem = "Object_TableChapterItem";
	
	/**
	 * Both intervals are in milliseconds: 10 seconds is the floor for any staleness check, and one
	 * hour is the lifetime of a cached list.
	 */
	private final long Interval_Min = 10 * 1000;
	private final long Interval_TableList = 60 * 60 * 1000;
	
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed instance
	 * to other threads.
	 */
	private static volatile DBManager dbManager = null;
	
	private DBManager()
	{
		
	}
	
	/**
	 * The outer null check avoids locking once the instance exists. The inner check, under the
	 * class lock, stops two threads that both saw null from creating two instances.
	 */
	public static DBManager getInstance()
	{
		if(dbManager == null)
		{
			synchronized (DBManager.class) 
			{
				if(dbManager == null)
				{
					dbManager = new DBManager();
				}
			}
			
		}
		
		return dbManager;
	}
	
	/**
	 * Returns null when the helper cannot be opened or when no row exists for the type.
	 */
	public AccountItem getAccountItem(Context ctx,AccountItem.Type type)
	{
		AccountItem item = null;
		
		TableAccountHelper table = new TableAccountHelper().openWritableDatabase(ctx, 1);
		if(table != null)
		{
			item = table.select(type);
			table.close();
			table = null;
		}
		return item;
	}
	
	public void updateAccountItem(Context ctx,AccountItem item)
	{
		if(item != null)
		{
			TableAccountHelper table = new TableAccountHelper().openWritableDatabase(ctx, 0);
			if(table != null)
			{
				table.update(item.getType(), item.getUid(), item.getName(), item.getPassword(), 
						item.getToken(), item.getExpires_in());
				table.close();
				table = null;
			}
		}
	}
	
	public void deleteAccountItem(Context ctx,AccountItem.Type type)
	{
		TableAccountHelper table = new TableAccountHelper().openWritableDatabase(ctx, 1);
		if(table != null)
		{
			table.delete(type);
			table.close();
			table = null;
		}
	}
	
	/**
	 * True when more than interval milliseconds have passed since history. With the one-hour
	 * interval, a stamp 3,600,001 ms old is stale and one exactly 3,600,000 ms old is not. An
	 * interval of 5,000 is first raised to 10,000.
	 */
	public boolean isNeedUpdate(long history,long interval)
	{
		boolean result = false;
		if(interval <= Interval_Min)
		{
			interval = Interval_Min;
		}
		long now = new Date().getTime();
		SinaUtils.log(getClass(), "isNeedUpdate-Now=" + now + " history="+history);
		result = (now - history) > interval;
		
		return result;
	}
	
	private TableListItem getTableListItem(Context ctx,String table_list,String id)
	{
		TableListItem item = null;
		if(id != null && table_list != null)
		{
			//读取数据
			TableListHelper tLH = new TableListHelper().openWritableDatabase(ctx, table_list, 1);
			if(tLH != null)
			{
				item = tLH.select(id);
				tLH.close();
				tLH = null;
			}
		}
		// Staleness is checked after the database has been closed, and a stale entry is returned
		// as null, the same as a missing one.
		if(item != null)
		{
			long stamp = item.getStamp();
			if(isNeedUpdate(stamp, Interval_TableList))
			{
				item = null;
			}
		}
		return item;
	}
	
	private void updateTableListItem(Context ctx,String table_list,String id,String json)
	{
		if(id != null && table_list != null)
		{
			TableListHelper tLH = new TableListHelper().openWritableDatabase(ctx, table_list, 0);
			if(tLH != null)
			{
				tLH.update(id, json, new Date().getTime());
				tLH.close();
				tLH = null;
			}
		}
	}
	
	public TableListItem getTableListItem(Context ctx,DBIndex dbIndex)
	{
		TableListItem item = null;
		if(dbIndex != null)
		{
			item = getTableListItem(ctx,DatabaseHelper.Table_List,dbIndex.toString()); //获取历史缓存
		}
		return item;
	}
	
	public void updateTableListItem(Context ctx,DBIndex dbIndex,String json)
	{
		if(dbIndex != null)
		{
			updateTableListItem(ctx,DatabaseHelper.Table_List,dbIndex.toString(),json);
		}
	}
	
	/**
	 * Only date and hot have cache keys. team and null give null, so the VideoOrder overloads then
	 * return null or write nothing.
	 */
	private DBIndex getDBIndex(VideoOrder videoOrder)
	{
		
		DBIndex dbIndex = null;
		if(videoOrder != null)
		{
			if(videoOrder == VideoOrder.date)
			{
				dbIndex = DBIndex.play_date;
			}else if(videoOrder == VideoOrder.hot)
			{
				dbIndex = DBIndex.play_hot;
			}
		}
		return dbIndex;
	}
	
	//视频接口
	public TableListItem getTableListItem(Context ctx,VideoOrder videoOrder)
	{
		return getTableListItem(ctx,getDBIndex(videoOrder));
	}
	
	//@return true存在
	public boolean isLivePushVideoExist(Context ctx,long vid)
	{
		boolean is_exist = false;
		TablePushHelper tablePushHelper = new TablePushHelper().openWritableDatabase(ctx, 1);
		if(tablePushHelper != null)
		{
			LivePushItem item = tablePushHelper.select(vid);
			if(item != null)
			{
				is_exist = true;
			}
			tablePushHelper.close();
		}
		
		return is_exist;
	}
	
	/**
	 * Inserts without looking for an existing row; isLivePushVideoExist is the separate lookup.
	 */
	public void addLivePushVideoItem(Context ctx,long vid,String json)
	{
		TablePushHelper tablePushHelper = new TablePushHelper().openWritableDatabase(ctx, 1);
		if(tablePushHelper != null)
		{
			tablePushHelper.insert(vid,json);
			tablePushHelper.close();
		}
	}
	
	public void updateTableListItem(Context ctx,VideoOrder videoOrder,String json)
	{
		updateTableListItem(ctx,getDBIndex(videoOrder),json);
	}
}
