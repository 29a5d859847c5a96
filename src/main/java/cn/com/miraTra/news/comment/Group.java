/*
 * Pairs a News and a Count read from the "news" and "count" sub-objects of one JSON entry. Each
 * field stays null when its key is missing or not an object, or when the whole entry is null.
 */
package cn.com.miraTra.news.comment;

import org.json.JSONObject;

/**
 * 评论分组，包含新闻和评论计数
 * 
 */
public class Group {

	private News news = null;

	private Count count = null;

	public Group(JSONObject jsonObj) {
		if (jsonObj != null) {
			// news初始化
			JSONObject subJsonObj = jsonObj.optJSONObject("news");
			if (subJsonObj != null) {
				news = new News(subJsonObj);
			}
			// count初始化
			subJsonObj = jsonObj.optJSONObject("count");
			if (subJsonObj != null) {
				count = new Count(subJsonObj);
			}
		}
	}

	public News getNews() {
		return news;
	}

	public void setNews(News news) {
		this.news = news;
	}

	public Count getCount() {
		return count;
	}

	public void setCount(Count count) {
		this.count = count;
	}

}
