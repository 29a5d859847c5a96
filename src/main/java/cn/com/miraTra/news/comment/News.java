/*
 * Accepts the news object and stores none of its fields.
 */
package cn.com.miraTra.news.comment;

import org.json.JSONObject;

/**
 * 评论分组所属的新闻（分组中的 news 对象）。目前没有读取者。
 * 
 */
public class News {

	public News(JSONObject jsonObj) {
	}

}
