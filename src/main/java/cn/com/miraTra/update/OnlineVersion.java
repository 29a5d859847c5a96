/*
 * Parses the server's version JSON into name, url, client and a force flag. A key read with
 * optString becomes an empty string when missing. Malformed JSON is only printed, and every field
 * keeps its default of null or false.
 */
package cn.com.miraTra.update;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器上的版本信息对象
 * 
 */
public class OnlineVersion {

	private String name = null;

	private String url = null;

	private String client = null;

	private boolean isForce = false;

	public OnlineVersion(String json) {
		if (json != null) {
			try {
				JSONObject jsonObj = new JSONObject(json);
				name = jsonObj.optString("version");
				url = jsonObj.optString("url");
				client = jsonObj.optString("client");

				// optInt gives 0 when isForce is absent or not a number, so only an explicit 1
				// turns the flag on.
				setIsForce(jsonObj.optInt("isForce"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void setIsForce(int flag) {
		// Any other value leaves the flag as it was, false after construction.
		if (flag == 1) {
			this.isForce = true;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public boolean isForce() {
		return isForce;
	}

	public void setForce(boolean isForce) {
		this.isForce = isForce;
	}

}
