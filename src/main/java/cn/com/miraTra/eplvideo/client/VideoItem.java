/*
 * Maps one JSON object of a video list onto five string fields. The fields stay null until
 * parserItem runs; after that each one holds the key's text or "".
 */
package cn.com.miraTra.eplvideo.client;

import org.json.JSONObject;

/**
 * One video of a video list (result.data[] of the list and highlights replies). LeagueItem
 * extends it with item1.
 */
public class VideoItem {

	// 标题
	private String title = null;
	// 缩略图地址
	private String imagelink = null;
	// 视频页面地址，用于获取视频详情
	private String url = null;
	// 播放次数
	private String hot = null;
	// 播放用的视频id
	private String ipad_vid = null;

	public VideoItem() {
	}

	/**
	 * Missing keys become "" through optString, so getImagelink never returns null for a parsed
	 * item. Returns null for a null object, and the parsers drop null results.
	 */
	public VideoItem parserItem(JSONObject jsonObj) {
		// A null object leaves every earlier value untouched, so a reused instance keeps its old
		// fields.
		if (jsonObj == null) {
			return null;
		}
		this.title = jsonObj.optString("title");
		this.imagelink = jsonObj.optString("imagelink");
		this.url = jsonObj.optString("url");
		this.hot = jsonObj.optString("hot");
		this.ipad_vid = jsonObj.optString("ipad_vid");
		// Returns this instance rather than a copy, so one item can be parsed and passed on in a
		// single expression; calling it again overwrites all five fields.
		return this;
	}

	public String getTitle() {
		return title;
	}

	public String getImagelink() {
		return imagelink;
	}

	public String getUrl() {
		return url;
	}

	public String getHot() {
		return hot;
	}

	public String getIpad_vid() {
		return ipad_vid;
	}

}
