/*
 * Builds one push message from a JSON object. It keeps the whole object's text in json and derives
 * vid and isMulti from an optional otherdata object.
 */
package cn.com.miraTra.eplvideo.client;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePushItem {

	// 推送ID
	private long id;
	// 内容
	private String content;
	// json里面的构造内容
	private String json;
	// 接受的日期
	private String datetime;
	// 服务器端的视频
	private long vid;
	/**
	 * Ends true only when otherdata is absent. When otherdata is present, the flag stays at its
	 * default false whatever vid turns out to be.
	 */
	private boolean isMulti;

	public LivePushItem(JSONObject jsonObj) {
		if (jsonObj != null) {
			this.id = jsonObj.optLong("id", 0);
			this.content = jsonObj.optString("content");
			this.datetime = jsonObj.optString("datetime");
			this.json = jsonObj.toString();

			JSONObject otherObj = jsonObj.optJSONObject("otherdata");
			if (otherObj != null) {
				try {
					// getLong throws when otherdata has no readable id, and vid then becomes -1.
					// For example, {"otherdata":{}} gives vid -1 and isMulti false.
					vid = otherObj.getLong("id");
				} catch (JSONException e) {
					vid = -1;
				}
				if (vid > 0)
					isMulti = false;
			} else if (otherObj == null) {
				isMulti = true;
			}
		}
	}

	public LivePushItem() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public long getVid() {
		return vid;
	}

	public void setVid(long vid) {
		this.vid = vid;
	}

	public boolean isMulti() {
		return isMulti;
	}

	public void setMulti(boolean isMulti) {
		this.isMulti = isMulti;
	}
}
