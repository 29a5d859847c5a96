/*
 * Parses a single-video detail response. The string constructor reads the top-level "result"
 * object, hands its "status" object and the raw text to the base class, and turns its "data"
 * object into a VideoDetailItem.
 */
package cn.com.miraTra.eplvideo.client;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailParser extends BaseResult
{
	private VideoDetailItem videoDetailItem = null;
	
	public VideoDetailParser()
	{
		super();
	}
	
	public VideoDetailParser(String json)
	{
		super();
		init(json);
	}
	
	private void init(String json)
	{
		if(json != null)
		{
			try 
			{
				JSONObject jsonObj = new JSONObject(json);
				if(jsonObj != null)
				{
					jsonObj = jsonObj.optJSONObject("result");
					if(jsonObj != null)
					{
						setResultStatus(jsonObj.optJSONObject("status"));
						setVideoDetailItem(jsonObj.optJSONObject("data"));
						setJson(json);
					}
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}

	public VideoDetailItem getVideoDetailItem() 
	{
		return videoDetailItem;
	}

	/**
	 * Leaves the item null when "data" is missing or fails the VideoDetailItem checks, so
	 * getVideoDetailItem needs a null check.
	 */
	public void setVideoDetailItem(JSONObject jsonObj) 
	{
		videoDetailItem = new VideoDetailItem().parserItem(jsonObj);
	}
}
