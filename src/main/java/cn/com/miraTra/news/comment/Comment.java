/*
 * Builds a comment-page model from one JSON object. The "count" object becomes a Count,
 * "replydict" is kept as raw JSON, and each entry of "cmntlist" becomes a CommentItem whose reply
 * list is looked up in replydict by that item's mid. The constructor must read replydict before
 * building the list, because setcmntList asks getReplyJSONArrayMid about every item. Groups are
 * filled only by a later setGroupList call, and news only through its setter.
 */
package cn.com.miraTra.news.comment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论信息的集合
 * 
 */
public class Comment {

	private Count count = null;

	private News news = null;

	private List<CommentItem> cmntList = null;

	private JSONObject replydict = null;

	private List<Group> groupList = null;

	public Comment(JSONObject jsonObj) {
		// With a null object every field stays null. A missing "count" key still builds a Count,
		// because optJSONObject then hands it null.
		if (jsonObj != null) {
			// count初始化
			count = new Count(jsonObj.optJSONObject("count"));
			// replydict初始化
			replydict = jsonObj.optJSONObject("replydict");
			// cmntList列表初始化
			setcmntList(jsonObj.optJSONArray("cmntlist"));
		}
	}

	/**
	 * 根据mid 返回该评论的回复列表（JSONArray形式）
	 * 
	 * @param mid
	 * @return
	 */
	private JSONArray getReplyJSONArrayMid(String mid) {
		if (replydict == null || mid == null) {
			return null;
		}
		// optJSONArray gives null when this mid has no entry or its entry is not an array, so such
		// items get a null reply list.
		return this.replydict.optJSONArray(mid);
	}

	/**
	 * 设置cmntList列表
	 * 
	 * @param jsonArray
	 */
	private void setcmntList(JSONArray jsonArray) {
		// 在数组不为空的情况下置
		if (jsonArray == null || jsonArray.length() <= 0) {
			return;
		}
		// An empty or missing array leaves cmntList null rather than empty; getCmntList hides that
		// from callers.
		cmntList = new ArrayList<CommentItem>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// optJSONObject gives null for an entry that is not an object, and that null is passed
			// on to CommentItem.
			CommentItem item = new CommentItem(jsonArray.optJSONObject(i));
			// 每条评论的回复列表赋值
			item.setReplyList(getReplyJSONArrayMid(item.getMid()));

			cmntList.add(item);
		}
	}

	/**
	 * Parses each array entry into a Group; on null or empty input the previous groupList is kept
	 * unchanged.
	 */
	public void setGroupList(JSONArray jsonArray) {
		// 在数组不为空的情况下置
		if (jsonArray == null || jsonArray.length() <= 0) {
			return;
		}
		groupList = new ArrayList<Group>();
		for (int i = 0; i < jsonArray.length(); i++) {
			groupList.add(new Group(jsonArray.optJSONObject(i)));
		}
	}

	public Count getCount() {
		return count;
	}

	public void setCount(Count count) {
		this.count = count;
	}

	public News getNews() {
		return news;
	}

	public void setNews(News news) {
		this.news = news;
	}

	public List<CommentItem> getCmntList() {
		if (null == cmntList) {
			// Collections.emptyList is immutable, so adding to the result throws until a real list
			// is set.
			return Collections.emptyList();
		} else {
			return cmntList;
		}
	}

	public void setCmntList(List<CommentItem> cmntList) {
		this.cmntList = cmntList;
	}

	public JSONObject getReplydict() {
		return replydict;
	}

	public void setReplydict(JSONObject replydict) {
		this.replydict = replydict;
	}

	/**
	 * Unlike getCmntList, this returns null when no groups were parsed.
	 */
	public List<Group> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<Group> groupList) {
		this.groupList = groupList;
	}

}
