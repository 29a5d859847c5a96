/*
 * Turns a live-list response into LiveItem objects using the result, status and data layout that
 * the other parsers share. The raw string is stored through setJson only after status and list are
 * set, and only when a result object exists.
 */
package cn.com.miraTra.eplvideo.client;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveParser extends BaseResult {

	private List<LiveItem> list = null;

	public LiveParser() {}
	
	public LiveParser(String json) {
		init(json);
	}
	

	private void init(String json) {
		try {
			if (json != null) {
				JSONObject jsonObj = new JSONObject(json);
				if (jsonObj != null) {
					jsonObj = jsonObj.optJSONObject("result");
					if(jsonObj!=null){
						setResultStatus(jsonObj.optJSONObject("status"));
						setList(jsonObj.optJSONArray("data"));
						setJson(json);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * An empty data array gives an empty list, but a missing one keeps list null. Callers must
	 * therefore check for null before iterating.
	 */
	private void setList(JSONArray jsonArray) {
		if (jsonArray != null) {
			this.list = new ArrayList<LiveItem>();
			for (int i = 0; i < jsonArray.length(); i++) {
				LiveItem item = new LiveItem().parserItem(jsonArray.optJSONObject(i));
				if (item != null)
					this.list.add(item);
			}
		}
	}

	public List<LiveItem> getList() {
		return list;
	}

	public void setList(List<LiveItem> list) {
		this.list = list;
	}

}
