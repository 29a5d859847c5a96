/*
 * Accepts the count object and keeps nothing from it.
 */
package cn.com.miraTra.news.comment;

import org.json.JSONObject;

/**
 * 评论计数（回复中的 count 对象）。目前没有读取者。
 * 
 */
public class Count {

	public Count(JSONObject jsonObj) {
	}

}
