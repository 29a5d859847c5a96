package cn.com.miraTra.news.comment;

import org.json.JSONObject;

/**
 * 评论计数（回复中的 count 对象）。内容原样保存，目前没有读取者。
 * 
 */
public class Count {

	private JSONObject jsonObj = null;

	/**
	 * A null object is kept as null.
	 */
	public Count(JSONObject jsonObj) {
		this.jsonObj = jsonObj;
	}

}
