/*
 * Parses a schedule response of the form result {status, max_rnd, cur_rnd, rnd_num, data[]} into
 * ScheduleItem objects plus three round counters. The string constructor does all the work. The
 * no-arg constructor leaves the list null and the counters 0.
 */
package cn.com.miraTra.eplvideo.client;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleParser extends BaseResult {

	private List<ScheduleItem> list = null;
	/**
	 * Each round counter comes from optInt, so it stays 0 when its key is missing.
	 */
	private int max_rnd = 0;
	private int cur_rnd = 0;
	private int rnd_num = 0;

	public ScheduleParser() {}
	
	public ScheduleParser(String json) {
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
						this.max_rnd = jsonObj.optInt("max_rnd");
						this.cur_rnd = jsonObj.optInt("cur_rnd");
						this.rnd_num = jsonObj.optInt("rnd_num");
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
	 * optJSONObject(i) gives null for a non-object element. parserItem then returns null, and the
	 * loop skips that element.
	 */
	private void setList(JSONArray jsonArray) {
		if (jsonArray != null) {
			this.list = new ArrayList<ScheduleItem>();
			for (int i = 0; i < jsonArray.length(); i++) {
				ScheduleItem item = new ScheduleItem().parserItem(jsonArray.optJSONObject(i));
				if (item != null)
					this.list.add(item);
			}
		}
	}

	public List<ScheduleItem> getList() {
		return list;
	}

	public void setList(List<ScheduleItem> list) {
		this.list = list;
	}

	public int getMax_rnd() {
		return max_rnd;
	}

	public int getCur_rnd() {
		return cur_rnd;
	}

	public int getRnd_num() {
		return rnd_num;
	}
}
