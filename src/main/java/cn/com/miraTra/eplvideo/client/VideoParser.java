/*
 * Parses a video list response into VideoItem objects, following the same "result", then "status"
 * and "data", path as the other parsers. The string constructor does all the work. Malformed JSON
 * is only printed, which leaves the list null and the raw text unstored.
 */
package cn.com.miraTra.eplvideo.client;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoParser extends BaseResult
{
	private List<VideoItem> videoList = null;
	
	public VideoParser()
	{
		super();
	}
	
	public VideoParser(String json)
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
						setVideoList(jsonObj.optJSONArray("data"));
						setJson(json);
					}
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Items for which VideoItem.parserItem returns null are dropped, so the list can be shorter
	 * than the array.
	 */
	private void setVideoList(JSONArray jsonArray)
	{
		if(jsonArray != null)
		{
			videoList = new ArrayList<VideoItem>();
			for(int i=0;i < jsonArray.length();i++)
			{
				VideoItem item = new VideoItem().parserItem(jsonArray.optJSONObject(i));
				if(item != null)
					videoList.add(item);
			}
		}
	}

	public List<VideoItem> getVideoList() 
	{
		return videoList;
	}

	public void setVideoList(List<VideoItem> videoList) 
	{
		this.videoList = videoList;
	}
}
