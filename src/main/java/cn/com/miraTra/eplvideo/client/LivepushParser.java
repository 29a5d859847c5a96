/*
 * Parses a push-message response into LivePushItem objects, reading result.status and result.data
 * the same way as the sibling parsers.
 */
package cn.com.miraTra.eplvideo.client;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivepushParser extends BaseResult {

	private List<LivePushItem> list = null;

	public LivepushParser() {}
	
	public LivepushParser(String json) {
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


	private void setList(JSONArray jsonArray) {
		if (jsonArray != null) {
			this.list = new ArrayList<LivePushItem>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element goes straight to the LivePushItem constructor. A non-object entry
				// therefore still yields an item, with id 0 and null strings, rather than being
				// skipped.
				LivePushItem item = new LivePushItem(jsonArray.optJSONObject(i));
				if (item != null)
					this.list.add(item);
			}
		}
	}

	public List<LivePushItem> getList() {
		return list;
	}

	/**
	 * Replaces the parsed list wholesale by keeping the given reference, not a copy.
	 */
	public void setList(List<LivePushItem> list) {
		this.list = list;
	}

}
