/*
 * Copies one comment object's id, time, text and source, and hands its nested user object to
 * WeiboUser.
 */
package cn.com.miraTra.weibo;

import org.json.JSONObject;

/**
 * 微博评论列表子项，解析微博接口返回的comment对象.
 */
public class WeiboCommentItem {
	private String id = null;
	private String created_at = null;
	private String text = null;
	private String source = null;
	private WeiboUser user = null;

	/**
	 * Missing keys give "" (user stays null when there is no "user" object).
	 */
	public WeiboCommentItem(JSONObject jsonObject) {
		if (jsonObject != null) {
			this.id = jsonObject.optString("idstr");
			// A missing "idstr" gives "", which falls back to "id". optString renders a number as
			// text, so 123 becomes "123".
			if (this.id.equals("")) {
				this.id = jsonObject.optString("id");
			}
			this.created_at = jsonObject.optString("created_at");
			this.text = jsonObject.optString("text");
			this.source = jsonObject.optString("source");
			JSONObject userObject = jsonObject.optJSONObject("user");
			if (userObject != null) {
				this.user = new WeiboUser(userObject);
			}
		}
	}
}
