/*
 * Reads the author id from a user object for WeiboCommentItem.
 */
package cn.com.miraTra.weibo;

import org.json.JSONObject;

/**
 * 微博用户，解析微博接口返回的user对象.
 */
public class WeiboUser {
	private String id = null;

	/**
	 * The id is the string form "idstr", or "id" when "idstr" is missing. A null object leaves it
	 * null.
	 */
	public WeiboUser(JSONObject jsonObject) {
		if (jsonObject != null) {
			// Passing null as the default marks a missing key; an empty "idstr" falls back to "id"
			// as well.
			this.id = jsonObject.optString("idstr", null);
			if (this.id == null || this.id.equals("")) {
				this.id = jsonObject.optString("id", null);
			}
		}
	}

	public String getId() {
		return id;
	}
}
