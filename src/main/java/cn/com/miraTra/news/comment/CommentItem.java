/*
 * Builds a comment from one JSON object and, when given an array, a list of replies that are
 * themselves comments built the same way. The fields are read once in the constructor and never
 * changed afterwards; only the reply list is set later.
 */
package cn.com.miraTra.news.comment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一条评论（cmntlist 中的一项），及其回复列表。回复与评论使用相同的键。
 * 
 */
public class CommentItem {

	// 评论id，replydict 的键
	private String mid = null;
	// 昵称
	private String nick = null;
	// 用户类型，如 "wap"
	private String usertype = null;
	// 评论内容
	private String content = null;
	// 发表时间
	private String time = null;

	// 回复列表，从旧到新
	private List<CommentItem> replyList = null;

	/**
	 * A null object leaves every field null. nick and usertype stay null when absent; the other
	 * keys become "".
	 */
	public CommentItem(JSONObject jsonObj) {
		if (jsonObj != null) {
			mid = jsonObj.optString("mid");
			// The two-argument optString returns the fallback, here null, when the key is missing,
			// unlike the one-argument form.
			nick = jsonObj.optString("nick", null);
			usertype = jsonObj.optString("usertype", null);
			content = jsonObj.optString("content");
			time = jsonObj.optString("time");
		}
	}

	/**
	 * Builds the replies in array order (oldest first). A null or empty array leaves the list
	 * null.
	 */
	public void setReplyList(JSONArray jsonArray) {
		// Returning early keeps any earlier reply list; a later call with a non-empty array
		// replaces it.
		if (jsonArray == null || jsonArray.length() <= 0) {
			return;
		}
		replyList = new ArrayList<CommentItem>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// optJSONObject gives null for an entry that is not an object; that entry becomes a
			// comment with every field null rather than being skipped.
			replyList.add(new CommentItem(jsonArray.optJSONObject(i)));
		}
	}

	public List<CommentItem> getReplyList() {
		return replyList;
	}

	public String getMid() {
		return mid;
	}

	public String getNick() {
		return nick;
	}

	public String getUsertype() {
		return usertype;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

}
