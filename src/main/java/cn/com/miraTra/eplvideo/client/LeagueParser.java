/*
 * Parses a league response into a list of LeagueItem from result.data, passing result.status to
 * the inherited status setter. A null string or a missing result object leaves the list null and
 * stores nothing.
 */
package cn.com.miraTra.eplvideo.client;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeagueParser extends BaseResult {

	private List<LeagueItem> list = null;

	public LeagueParser() {}
	
	public LeagueParser(String json) {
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
			// Malformed JSON is only printed. The object still exists, and getList returns null.
			e.printStackTrace();
		}
	}


	private void setList(JSONArray jsonArray) {
		if (jsonArray != null) {
			this.list = new ArrayList<LeagueItem>();
			for (int i = 0; i < jsonArray.length(); i++) {
				LeagueItem item = new LeagueItem().parserItem(jsonArray.optJSONObject(i));
				if (item != null)
					this.list.add(item);
			}
		}
	}

	public List<LeagueItem> getList() {
		return list;
	}

}
