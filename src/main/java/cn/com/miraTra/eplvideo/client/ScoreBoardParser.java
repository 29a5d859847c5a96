/*
 * Turns a standings response into a list of ScoreBoardItem objects. The string constructor parses
 * at once: it descends into the top-level "result" object, hands its "status" object and the raw
 * text to the base class, and builds the list from the "data" array.
 */
package cn.com.miraTra.eplvideo.client;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreBoardParser extends BaseResult
{
	private List<ScoreBoardItem> list = null;

	public ScoreBoardParser(){
		super();
	}
	
	public ScoreBoardParser(String json){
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
						setList(jsonObj.optJSONArray("data"));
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
	 * An entry that is not a JSON object comes back from optJSONObject as null, so parserItem
	 * returns null and the entry is skipped.
	 */
	private void setList(JSONArray jsonArray)
	{
		if(jsonArray != null)
		{
			list = new ArrayList<ScoreBoardItem>();
			for(int i=0;i < jsonArray.length();i++)
			{
				ScoreBoardItem item = new ScoreBoardItem().parserItem(jsonArray.optJSONObject(i));
				if(item != null)
				{
					list.add(item);
				}
			}
		}
	}

	/**
	 * Null when there was no "data" array or the text was not valid JSON; an empty list when the
	 * array was empty.
	 */
	public List<ScoreBoardItem> getList() 
	{
		return list;
	}
}
