/*
 * Holds the outcome of one HTTP call as an int status code plus an optional JSON body string. The
 * static codes use 200 for success and 1001 to 1005 for failures, and 0 means no status has been
 * set yet.
 */
package cn.com.miraTra.http;

public class SinaHttpResponse {
	public static int Default = 0;

	public static int Success = 200;

	public static int Failed = 1001;

	public static int NetError = 1002;

	public static int NoNetWork = 1003;

	public static int ParamsError = 1004;

	public static int NoLoginSina = 1005;

	private String json = null;

	/**
	 * Stays at Default (0) until a constructor with a code or setStatusCode replaces it.
	 */
	private int code = SinaHttpResponse.Default;

	public SinaHttpResponse() {

	}

	/**
	 * The body stays null, as for a call that produced no content.
	 */
	public SinaHttpResponse(int code) {
		init(code, null);
	}

	public SinaHttpResponse(int code, String json) {
		init(code, json);
	}

	private void init(int code, String json) {
		this.code = code;
		this.json = json;
	}

	/**
	 * 设置http请求状态
	 * 
	 * @param code
	 */
	public void setStatusCode(int code) {
		this.code = code;
	}

	/**
	 * 获取http请求状态
	 * 
	 * @return
	 */
	public int getStatusCode() {
		return this.code;
	}

	/**
	 * 内容设置为json
	 * 
	 * @param json
	 */
	public void setJson(String json) {
		this.json = json;
	}

	/**
	 * 获取json内容
	 * 
	 * @return
	 */
	public String getJson() {
		return this.json;
	}
}
