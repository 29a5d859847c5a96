/*
 * Holds the details of one video parsed from a JSON object and also acts as a validity check.
 * parserItem fills the fields in place, then returns this only when the object's "result" flag
 * equals 1 and a "playlink" value is present; otherwise it returns null. Callers therefore get
 * either an item with a play link or null.
 */
package cn.com.miraTra.eplvideo.client;

import org.json.JSONObject;

public class VideoDetailItem 
{
	private String playlink = null;
	private String vid = null;
	private String imagelink = null;
	private String title = null;
	private String tags = null;
	private String category_name = null;
	private String desc = null;
	/**
	 * The numeric fields use optInt, so a missing or non-numeric value becomes 0.
	 */
	private int time_length = 0;
	private int play_times = 0;
	private int comment = 0;
	private String uid = null;
	private String nick_name = null;
	private String pubdate = null;
	private String channel = null;
	private String newsid = null;
	private String ipad_vid = null;
	private String ipad_url = null;
	
	private int result = 0;
	
	public VideoDetailItem()
	{
		
	}
	
	public VideoDetailItem parserItem(JSONObject jsonObj)
	{
		VideoDetailItem videoDetailItem = null;
		if(jsonObj != null)
		{
			videoDetailItem = this;
			// Unlike ScoreBoardItem, the string fields pass null as the fallback, so an absent key
			// leaves the field null instead of an empty string; the playlink check below depends
			// on this.
			playlink = jsonObj.optString("playlink",null);
			vid = jsonObj.optString("vid",null);
			imagelink = jsonObj.optString("imagelink",null);
			title = jsonObj.optString("title",null);
			tags = jsonObj.optString("tags",null);
			category_name = jsonObj.optString("category_name",null);
			desc = jsonObj.optString("desc",null);
			time_length = jsonObj.optInt("time_length");
			play_times = jsonObj.optInt("play_times");
			comment = jsonObj.optInt("comment");
			uid = jsonObj.optString("uid",null);
			nick_name = jsonObj.optString("nick_name",null);
			pubdate = jsonObj.optString("pubdate",null);
			channel = jsonObj.optString("channel",null);
			newsid = jsonObj.optString("newsid",null);
			ipad_vid = jsonObj.optString("ipad_vid",null);
			ipad_url = jsonObj.optString("ipad_url",null);
			// 0非1是
			result = jsonObj.optInt("result");
			// Example: {"result":1} with no playlink gives null, and so does a complete object
			// with "result":0. In both cases the fields have still been written on this instance.
			if(result != 1 || playlink == null)
			{
				videoDetailItem = null;
			}
		}
		return videoDetailItem;
	}
	
	public String getPlaylink()
	{
		return playlink;
	}

	public String getVid()
	{
		return vid;
	}

	public String getImagelink() 
	{
		return imagelink;
	}

	public String getTitle() 
	{
		return title;
	}

	public String getTags()
	{
		return tags;
	}

	public String getCategory_name() 
	{
		return category_name;
	}

	public String getDesc() 
	{
		return desc;
	}

	public int getTime_length() 
	{
		return time_length;
	}

	public int getPlay_times()
	{
		return play_times;
	}

	public int getComment() 
	{
		return comment;
	}

	public String getUid() 
	{
		return uid;
	}

	public String getNick_name() 
	{
		return nick_name;
	}

	public String getPubdate() 
	{
		return pubdate;
	}

	public String getChannel() 
	{
		return channel;
	}

	public String getNewsid() 
	{
		return newsid;
	}
	public String getIpad_vid() {
		return ipad_vid;
	}
	public String getIpad_url() {
		return ipad_url;
	}
	public int getResult() 
	{
		return result;
	}
}
