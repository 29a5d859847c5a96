/*
 * Extends the base video item with one extra string, read from the same JSON object after the five
 * base fields have been filled.
 */
package cn.com.miraTra.eplvideo.client;

import org.json.JSONObject;

/**
 * One video of the past-seasons list. item1 is "<season>_<issue>", e.g. "1213_5"; the last
 * item's item1 is the cursor for the next page.
 */
public class LeagueItem extends VideoItem {

	// 赛季_期数
	private String item1 = null;

	public LeagueItem() {
	}

	/**
	 * Base fields are filled first. Returns null for a null object.
	 */
	@Override
	public LeagueItem parserItem(JSONObject jsonObj) {
		if (super.parserItem(jsonObj) == null) {
			return null;
		}
		// optString yields "" when item1 is absent, so a parsed item never returns null from
		// getItem1.
		this.item1 = jsonObj.optString("item1");
		return this;
	}

	public String getItem1() {
		return item1;
	}

}
