/*
 * Decides whether a newer app build exists. checkUpdate reads the installed versionName, then
 * fetches a version JSON from a fixed URL with the device ID as the guid parameter, and compares
 * the two names part by part. The server reply counts only with status Success and a url field
 * that is a network URL. An update is returned only when the online name is strictly greater; an
 * equal or lower name, or a missing one on either side, yields null.
 */
package cn.com.miraTra.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.URLUtil;

import cn.com.miraTra.http.SinaHttpResponse;
import cn.com.miraTra.http.SinaHttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckVersion {

	/**
	 * When true, each lookup step writes debug lines to the Android log.
	 */
	private boolean isDebug = false;

	// 获取更新版本
	private final String URL_Version = "http://m.sina.com.cn/js/5/20121214/146.json";

	private String getIMEI(Context context) {
		TelephonyManager telM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The device ID is sent to the server unchanged as the guid query parameter.
		return telM.getDeviceId();
	}

	/**
	 * 返回当前程序版本名
	 */
	private String getCurrentVersionName(Context context) {
		// Stays null when the package lookup fails; checkUpdate then gets null parts, compareNums
		// returns 0 and no update is offered.
		String curVersion = null;
		PackageInfo pi;
		try {
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			curVersion = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			if (isDebug) {
				Log.d("getCurrentVersion", "NameNotFoundException");
			}
		}
		return curVersion;
	}

	private OnlineVersion getOnlineVersion(Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("guid", getIMEI(context)));
		String url_Get = SinaHttpUtils.getURL(URL_Version, params);
		if (isDebug) {
			Log.d("getOnlineVersion", "URL=" + url_Get);
		}

		// 执行HTTP请求
		SinaHttpResponse httpInfo = SinaHttpUtils.httpGetWithZip(null, url_Get);
		if (isDebug) {
			Log.d("getOnlineVersion", "statusCode=" + httpInfo.getStatusCode());
			Log.d("getOnlineVersion", "json=" + httpInfo.getJson());
		}

		// Both checks matter: with a 200 status but no url key, optString yields "", which
		// isNetworkUrl rejects.
		if (httpInfo.getStatusCode() == SinaHttpResponse.Success) {
			OnlineVersion version = new OnlineVersion(httpInfo.getJson());
			if (version.getUrl() != null && URLUtil.isNetworkUrl(version.getUrl())) {
				return version;
			}
		}
		return null;
	}

	// 将版本名称 以“.”分隔进行分隔, 返回分割后的数组
	private String[] getSplitVersionName(String versionName) {
		if (versionName != null) {
			// split takes a regex, hence the escaped dot; "2.1.3" gives {"2","1","3"}.
			return versionName.split("\\.");
		} else {
			return null;
		}
	}

	// 将String转化成int
	private int getIntOfString(String s) {
		// Non-numeric parts such as "3b", and null padding parts, count as 0 instead of failing
		// the comparison.
		int n = 0;
		if (s != null) {
			try {
				n = Integer.parseInt(s);
			} catch (NumberFormatException e) {

			}
		}
		return n;
	}

	/**
	 * 比较两个数组中的数字 <br>
	 * newVersion 表示服务器上的版本数字 <br>
	 * oldVersion 代表当前客户端的版本数字 <br>
	 * 
	 * @param newVersion
	 * @param oldVersion
	 * @return
	 */
	private int compareNums(String[] newVersion, String[] oldVersion) {
		// A missing name on either side counts as no difference, so no update is offered.
		if (newVersion == null || oldVersion == null) {
			return 0;
		}
		// Parts are compared as numbers from left to right, e.g. "1.10" against "1.9" gives 1
		// because 10 > 9. A missing part counts as 0, so "1.0" equals "1.0.0".
		if (newVersion.length == oldVersion.length) {
			for (int i = 0; i < newVersion.length; i++) {
				int newNum = getIntOfString(newVersion[i]);
				int oldNum = getIntOfString(oldVersion[i]);
				if (newNum > oldNum) {
					return 1;
				} else if (newNum < oldNum) {
					return -1;
				}
			}
			return 0;
		} else {
			// 长度不相同: the shorter one is padded with null parts, which count as 0
			int n = Math.max(newVersion.length, oldVersion.length);
			// Example: {"1","2"} against {"1","2","1"} becomes {"1","2",null}; the third parts
			// give 0 and 1, so the result is -1. The call recurses only once, since both copies
			// now have length n.
			return compareNums(Arrays.copyOf(newVersion, n), Arrays.copyOf(oldVersion, n));
		}
	}

	/**
	 * 检查程序更新
	 */
	public OnlineVersion checkUpdate(Context context) {
		// 解析出当前版本号
		String versionName = getCurrentVersionName(context);
		String cNums[] = getSplitVersionName(versionName);

		// 获取网络版本
		OnlineVersion onlineVersion = getOnlineVersion(context);

		if (onlineVersion != null) {
			// 解析出网络版本号
			String oNums[] = getSplitVersionName(onlineVersion.getName());

			// 比较两个数组
			int result = compareNums(oNums, cNums);
			// Only a strictly newer online version is returned; 0 and -1 fall through to null.
			if (result == 1) {
				// 需要更新
				return onlineVersion;
			}
		}

		return null;
	}

}
