/*
 * Extends a schedule record with an m3u8 value, parsing all shared fields through ScheduleItem
 * before reading its own key.
 */
package cn.com.miraTra.eplvideo.client;

import org.json.JSONObject;

public class LiveItem extends ScheduleItem {

	private static final long serialVersionUID = -5800547947258693940L;

	//M3u8播放密钥
	private String m3u8 = null;

	@Override
	public LiveItem parserItem(JSONObject jsonObj) {
		super.parserItem(jsonObj);
		if (jsonObj != null) {
			// The null fallback keeps m3u8 null, not empty, when the key is absent.
			this.m3u8 = jsonObj.optString("m3u8", null);
		}
		return this;
	}

	public String getM3u8() {
		return m3u8;
	}

	public void setM3u8(String m3u8) {
		this.m3u8 = m3u8;
	}

}
