/*
 * Holds the state every reply parser shares: a status code that starts as the success constant,
 * and the raw JSON text, which only subclasses can set because setJson is protected.
 */
package cn.com.miraTra.eplvideo.client;

import org.json.JSONObject;

import cn.com.miraTra.http.SinaHttpResponse;

/**
 * Base of the reply parsers: the request's status code and the raw JSON body. A parser built from
 * a reply keeps code 200 (Success); ClientManager sets another code only on a failed request, and
 * then the parser stays empty.
 */
public class BaseResult {

	// http状态或本地错误码
	private int code = SinaHttpResponse.Success;

	// 原始json，用于数据库缓存
	private String json = null;

	public BaseResult() {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getJson() {
		return json;
	}

	/**
	 * Protected, so only a parser records the body; it stays null until one does.
	 */
	protected void setJson(String json) {
		this.json = json;
	}

	/**
	 * The parsers hand on the reply's result.status; nothing reads it.
	 */
	protected void setResultStatus(JSONObject status) {
	}

}
