/*
 * Builds form parameters for login, new status, repost and comment, and sends them all through one
 * post method that swaps a failing status code for Weibo's error_code. A successful login stores
 * the account in the database and in the volatile field. postWithToken reads that field to prepend
 * access_token. Until initAccount finds a saved account or a login succeeds, the posting calls
 * send nothing and return NoLoginSina. reLoginIfTokenOverdue only renews the account; repeating
 * the failed call is left to the caller.
 */
package cn.com.miraTra.weibo;

import android.content.Context;

import cn.com.miraTra.eplvideo.client.ClientManager;
import cn.com.miraTra.eplvideo.db.AccountItem;
import cn.com.miraTra.eplvideo.db.DBManager;
import cn.com.miraTra.http.SinaHttpResponse;
import cn.com.miraTra.http.SinaHttpUtils;
import cn.com.miraTra.utils.SinaUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton for the Weibo account (OAuth2 password grant). It keeps the logged-in account in
 * memory and in the account table, and posts statuses, reposts and comments through
 * ClientManager's shared HttpClient. When Weibo answers with an error body, the response's status
 * code is Weibo's error_code (e.g. 21327, 20003, 20019); without a token it is NoLoginSina.
 */
public class Weibo2Manager {

	/**
	 * volatile lets the double-checked locking in getInstance hand other threads a fully built
	 * instance.
	 */
	private static volatile Weibo2Manager weibo2Manager = null;

	/**
	 * 微博应用的App Key, 也作为新闻评论的source.
	 */
	public String appkey = "YOUR_APP_KEY";
	/**
	 * Sent only with the access-token request, as client_secret.
	 */
	private String app_secret = "YOUR_APP_SECRET";

	private final String URL_AccessToken = "http://api.weibo.example/oauth2/access_token";
	private final String URL_Update = "http://api.weibo.example/2/statuses/update.json";
	private final String URL_Repost = "http://api.weibo.example/2/statuses/repost.json";
	private final String URL_Comment = "http://api.weibo.example/2/comments/create.json";

	/**
	 * The logged-in account (token, uid, login name, password, expires_in), or null. It is
	 * replaced as a whole, so readers on other threads see either the old or the new account.
	 */
	private volatile AccountItem accountItem = null;

	private Weibo2Manager() {

	}

	/**
	 * The unlocked first check skips the lock once the instance exists. The second check, inside
	 * the lock, stops two threads that both saw null from building two instances.
	 */
	public static Weibo2Manager getInstance() {
		if (weibo2Manager == null) {
			synchronized (Weibo2Manager.class) {
				if (weibo2Manager == null) {
					weibo2Manager = new Weibo2Manager();
				}
			}
		}
		return weibo2Manager;
	}

	/**
	 * 从数据库读取已登录的微博账户.
	 */
	public void initAccount(Context ctx) {
		// Must run before the posting methods, because they read only this in-memory account and
		// never the database.
		accountItem = DBManager.getInstance().getAccountItem(ctx, AccountItem.Type.Weibo);
	}

	/**
	 * 用户名密码登录微博. On success the account is saved (every column is NOT NULL, so no field
	 * is left null) and kept in memory. Otherwise the code is Weibo's error_code, or the HTTP /
	 * network code when the reply carries none.
	 */
	public SinaHttpResponse loginWeiboAccount(Context ctx, String username, String password) {
		// Password grant: the app key and secret go with the user's name and password in one form.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client_id", appkey));
		params.add(new BasicNameValuePair("client_secret", app_secret));
		params.add(new BasicNameValuePair("grant_type", "password"));
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));

		SinaHttpResponse sinaResponse = post(URL_AccessToken, params);
		// Nothing is stored unless the call succeeds, so a failed login keeps the previous
		// in-memory account.
		if (sinaResponse.getStatusCode() == SinaHttpResponse.Success) {
			AccountItem item = new AccountItem();
			item.setType(AccountItem.Type.Weibo);
			item.setName(username);
			item.setPassword(password);
			// A body that is not JSON is only printed, not rethrown, so the account is still saved
			// and kept even when no token was read.
			try {
				JSONObject jsonObject = new JSONObject(sinaResponse.getJson());
				// optString gives "" for a missing key, and getEncodeToken treats "" as no token.
				item.setToken(jsonObject.optString("access_token"));
				item.setExpires_in(jsonObject.optString("expires_in"));
				item.setUid(jsonObject.optString("uid"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Saved before it becomes current, so the stored row and memory hold the same account
			// once this returns.
			DBManager.getInstance().updateAccountItem(ctx, item);
			accountItem = item;
		}
		return sinaResponse;
	}

	/**
	 * 注销：删除保存的微博账户，并清除内存中的token.
	 */
	public void deleteAccount(Context ctx) {
		// Clearing memory as well as the row makes later posts return NoLoginSina without a
		// request.
		DBManager.getInstance().deleteAccountItem(ctx, AccountItem.Type.Weibo);
		accountItem = null;
	}

	/**
	 * Token过期(21327)时用保存的账户重新登录. Any other code, or no saved account, returns false
	 * without a request.
	 * 
	 * @return true 重新登录成功
	 */
	public boolean reLoginIfTokenOverdue(Context ctx, SinaHttpResponse res) {
		// For example, a response carrying 20003 returns false at once; only the token-overdue
		// code goes on to read the database.
		if (res.getStatusCode() != WeiboErrorInfo.Token_Overdue) {
			return false;
		}
		AccountItem item = DBManager.getInstance().getAccountItem(ctx, AccountItem.Type.Weibo);
		if (item == null) {
			return false;
		}
		// Uses the saved name and password. On success, both the stored row and the in-memory
		// account are replaced. The response passed in is left unchanged.
		SinaHttpResponse loginResponse = loginWeiboAccount(ctx, item.getName(), item.getPassword());
		return loginResponse.getStatusCode() == SinaHttpResponse.Success;
	}

	/**
	 * 发布一条新微博. lat/long are sent only when not 0, annotations only when not null.
	 */
	public SinaHttpResponse update(String status, float lat, float lon, String annotations) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("status", status));
		// A coordinate of exactly 0 counts as "no location". For example, lat 0 with lon 116.4
		// sends only long=116.4.
		if (lat != 0.0F) params.add(new BasicNameValuePair("lat", String.valueOf(lat)));
		if (lon != 0.0F) params.add(new BasicNameValuePair("long", String.valueOf(lon)));
		if (annotations != null) params.add(new BasicNameValuePair("annotations", annotations));

		return postWithToken(URL_Update, params);
	}

	/**
	 * 转发一条微博. A null status sends none; a null isComment sends no is_comment (Weibo default
	 * 0), otherwise its ordinal.
	 */
	public SinaHttpResponse repost(String id, String status, CommentType isComment) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		if (status != null) params.add(new BasicNameValuePair("status", status));
		// The value sent is the enum's ordinal, so the first CommentType constant sends 0, and
		// reordering the constants changes what Weibo receives.
		if (isComment != null) params.add(new BasicNameValuePair("is_comment", String.valueOf(isComment.ordinal())));

		return postWithToken(URL_Repost, params);
	}

	/**
	 * 评论一条微博. comment_ori 为1时同时评论原微博.
	 */
	public SinaHttpResponse comment(String id, String comment, int commentOri) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("comment", comment));
		// Always sent, and the int goes through unchecked.
		params.add(new BasicNameValuePair("comment_ori", String.valueOf(commentOri)));

		return postWithToken(URL_Comment, params);
	}

	/**
	 * Posts with the account's token; without one nothing is sent and the code is NoLoginSina.
	 */
	private SinaHttpResponse postWithToken(String url, List<NameValuePair> params) {
		String token = getEncodeToken();
		if (token == null) {
			// Built locally with no request made, so no HTTP or Weibo code can appear here.
			return new SinaHttpResponse(SinaHttpResponse.NoLoginSina);
		}
		// Inserted at index 0 so the token leads the form. This changes the caller's list, so the
		// list must be mutable, as the ArrayLists built above are.
		params.add(0, new BasicNameValuePair("access_token", token));
		return post(url, params);
	}

	/**
	 * The name in a form fit for the client log (URL-encoded, so ASCII only). Null stays null. It
	 * needs no account, so it works before initAccount.
	 */
	public String getLogName(String name) {
		if (name == null) {
			return null;
		}
		return SinaHttpUtils.urlEncode(name);
	}

	/**
	 * The access token of the logged-in account, or null. Weibo tokens hold only URL-safe
	 * characters, so the stored value is returned as it is.
	 */
	public String getEncodeToken() {
		// Reads the volatile field once, so the checks and the return see the same account even if
		// another thread logs in or out in between.
		AccountItem item = accountItem;
		// Null and empty both count as no token. Empty is what login stores when the reply lacks
		// access_token.
		if (item == null || item.getToken() == null || item.getToken().equals("")) {
			return null;
		}
		return item.getToken();
	}

	/**
	 * Posts the form and, when the reply is not 200 but carries a Weibo error body, replaces the
	 * status code with its error_code. The parameters carry the token or password, so only the
	 * endpoint is logged.
	 */
	private SinaHttpResponse post(String url, List<NameValuePair> params) {
		SinaUtils.log(getClass(), "post.url=" + url);
		// Every call shares ClientManager's HttpClient.
		SinaHttpResponse sinaResponse = SinaHttpUtils.httpPostWithZip(ClientManager.getInstance().getHttpClient(), url, params);
		SinaUtils.log(getClass(), "post.statusCode=" + sinaResponse.getStatusCode());

		// Only failures are parsed for an error body; a successful body is returned untouched.
		if (sinaResponse.getStatusCode() != SinaHttpResponse.Success) {
			WeiboErrorInfo errorInfo = new WeiboErrorInfo(sinaResponse.getJson());
			SinaUtils.log(getClass(), "post.error_code=" + errorInfo.getError_code() + " error=" + errorInfo.getError());
			// An error_code of 0 or below keeps the HTTP or network code. For example, a 400 reply
			// whose body carries error_code 21327 returns 21327.
			if (errorInfo.getError_code() > 0) {
				sinaResponse.setStatusCode(errorInfo.getError_code());
			}
		}
		return sinaResponse;
	}
}
