/*
 * Holds the status part of an API reply, either parsed from its JSON object or built from a bare
 * code, where code 0 means success.
 */
package cn.com.miraTra.weibo;

import org.json.JSONObject;

/**
 * 接口返回的status部分：{"code":0,"msg":""}，code为0表示成功.
 */
public class ResultStatus {
	/**
	 * Starts at 1, so a status that was never parsed reads as a failure.
	 */
	private int code = 1;
	private String msg = null;

	public ResultStatus(int code) {
		this.code = code;
	}

	/**
	 * A null object, or one without "code", leaves code 1 (not OK).
	 */
	public ResultStatus(JSONObject status) {
		if (status != null) {
			this.code = status.optInt("code", 1);
			// optString gives an empty string when "msg" is absent, so msg stays null only for a
			// null object.
			this.msg = status.optString("msg");
		}
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}
}
