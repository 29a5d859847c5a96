/*
 * Collects stateless static helpers used across the app: logging and toasts, dialog builders,
 * intents for web pages and video, network and time text, string and asset reading, storage paths,
 * the soft keyboard, view measuring and the fixed team list. Nothing keeps state between calls
 * except the shared comment time format, and SimpleDateFormat keeps parse state, so that format
 * stays on one thread. Helpers that launch activities or read system services take a Context from
 * the caller and return quietly when the input is blank or the service is missing.
 */
package cn.com.miraTra.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.miraTra.eplvideo.client.GroupItem;
import cn.com.miraTra.eplvideo.ui.R;
import cn.com.miraTra.eplvideo.ui.WebActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the whole app: logging, toasts and dialogs, opening pages and players,
 * time and number text, storage paths and the soft keyboard.
 */
public class SinaUtils {

	/**
	 * Format of the time field of a comment. Only used on the UI thread.
	 */
	public static final SimpleDateFormat SDF_CommentList = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * Debug log tagged with the class's simple name. Safe from any thread.
	 */
	public static void log(Class<?> cls, String msg) {
		// getSimpleName gives the tag without the package, e.g. "MD5" for the MD5 class.
		Log.d(cls.getSimpleName(), msg);
	}

	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds, without showing, a dialog with 确定 (runs okListener) and 取消 (only dismisses).
	 * An icon, title or message of 0 is left out.
	 */
	public static AlertDialog getDialog_YesNo(Context context, int iconRes, int titleRes,
			int messageRes, DialogInterface.OnClickListener okListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A resource id of 0 never names a resource, which is why it is used here to mean "leave
		// this part out".
		if (iconRes != 0) {
			builder.setIcon(iconRes);
		}
		if (titleRes != 0) {
			builder.setTitle(titleRes);
		}
		if (messageRes != 0) {
			builder.setMessage(messageRes);
		}
		builder.setPositiveButton(R.string.ok, okListener);
		builder.setNegativeButton(R.string.cancel, null);
		// create() without show() lets the caller decide when to show the dialog and change it
		// first.
		return builder.create();
	}

	/**
	 * Same as above with a text title and message, and okTextRes as the positive button's text.
	 */
	public static AlertDialog getDialog_YesNo(Context context, int iconRes, String title,
			String message, int okTextRes, DialogInterface.OnClickListener okListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (iconRes != 0) {
			builder.setIcon(iconRes);
		}
		// Unlike the resource version, title and message are set even when they are null.
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(okTextRes, okListener);
		builder.setNegativeButton(R.string.cancel, null);
		return builder.create();
	}

	/**
	 * Builds, without showing, a notice with a single 确定 button that dismisses it.
	 */
	public static AlertDialog getDialog_Yes(Context context, int iconRes, String title,
			String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (iconRes != 0) {
			builder.setIcon(iconRes);
		}
		builder.setTitle(title);
		builder.setMessage(message);
		// A null listener still closes the dialog when the button is pressed.
		builder.setPositiveButton(R.string.ok, null);
		return builder.create();
	}

	/**
	 * Opens the page in the app's own WebActivity, which reads the "title" and "url" extras.
	 */
	public static void openMyWebBrowser(Context context, String title, String url) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("url", url);
		Intent intent = new Intent();
		intent.setClass(context, WebActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Hands the URL to an outside viewer. Callers pass the application context, hence the new
	 * task. A blank URL or no viewer does nothing.
	 */
	public static void openWeb(Context context, String url) {
		// trim makes a string of spaces count as blank; the trimmed form is what gets parsed.
		if (url == null || url.trim().length() == 0) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
		// Starting an activity from a context that is not an activity needs this flag, or
		// startActivity throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// When no app handles the URI, ActivityNotFoundException is logged and the call
			// returns normally.
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			log(SinaUtils.class, "openWeb-ActivityNotFoundException:" + url);
		}
	}

	/**
	 * Hands the video URL to an outside player.
	 */
	public static void openVideoPlayer(Context context, String url) {
		if (url == null || url.trim().length() == 0) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// setData alone clears the type and setType alone clears the data, so only setDataAndType
		// keeps both.
		intent.setDataAndType(Uri.parse(url.trim()), "video/*");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			log(SinaUtils.class, "openVideoPlayer-ActivityNotFoundException:" + url);
		}
	}

	/**
	 * Active network as a short ASCII word: "none", "wifi", "2g", "3g", "4g", or the type name in
	 * lower case for anything else.
	 */
	public static String getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated like having no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that exists but is still connecting also counts as "none".
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// Subtypes are grouped by radio generation, e.g. HSPA gives "3g" and LTE gives "4g".
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "2g";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return "3g";
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4g";
			// An unlisted mobile subtype falls through to the lowercased type name, "mobile" for
			// cellular.
			default:
				break;
			}
		}
		// Locale.US keeps the lowercasing stable on devices whose language has special case rules,
		// such as the Turkish dotted i.
		return info.getTypeName().toLowerCase(Locale.US);
	}

	/**
	 * Now as "yyyy-MM-dd HH:mm:ss". A new format per call, as worker threads call it.
	 */
	public static String getCurrentFullTime() {
		// Locale.CHINA keeps ASCII digits whatever the device language, and the pattern contains
		// no names, so the text does not vary.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/**
	 * Hour of the day, 0-23.
	 */
	public static int getCurrentHour() {
		// Uses the device's default time zone.
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * Seconds as "mm:ss", or "HH:mm:ss" from one hour on, e.g. 95 gives "01:35".
	 */
	public static String secToTime(int seconds) {
		// Example: 3725 gives h = 1, m = (3725 % 3600) / 60 = 2 and s = 5, so "01:02:05".
		int h = seconds / 3600;
		int m = (seconds % 3600) / 60;
		int s = seconds % 60;
		if (h > 0) {
			// Hours are not wrapped, so 90000 seconds gives "25:00:00".
			return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.US, "%02d:%02d", m, s);
	}

	/**
	 * How long ago time was: "刚刚" under a minute (or in the future), "N分钟前", "N小时前", and
	 * from one day on the time text itself. Text that fmt cannot parse is returned as it is.
	 */
	public static String getLastTime(SimpleDateFormat fmt, String time) {
		if (time == null) {
			return "";
		}
		Date date;
		try {
			// The trimmed text is what gets parsed, but the original untrimmed text is what comes
			// back on failure or age.
			date = fmt.parse(time.trim());
		} catch (ParseException e) {
			return time;
		}
		// Example: a diff of 150000 ms is 2.5 minutes, and integer division gives "2分钟前".
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < 60 * 1000L) {
			return "刚刚";
		} else if (diff < 60 * 60 * 1000L) {
			return (diff / (60 * 1000L)) + "分钟前";
		} else if (diff < 24 * 60 * 60 * 1000L) {
			// Example: 5,400,000 ms is 90 minutes, which shows as "1小时前" because the hours are
			// truncated.
			return (diff / (60 * 60 * 1000L)) + "小时前";
		}
		return time;
	}

	/**
	 * The run of digits and dots at the end of s, e.g. "abc12.5" gives "12.5"; "" when there is
	 * none. Never null.
	 */
	public static String getLastNumbers(String s) {
		if (s == null) {
			return "";
		}
		// Walks back from the end while the characters are digits or dots; i ends at the first
		// kept character.
		int i = s.length();
		while (i > 0) {
			char c = s.charAt(i - 1);
			if ((c >= '0' && c <= '9') || c == '.') {
				i--;
			} else {
				break;
			}
		}
		// Example: "v1.2" stops at 'v', so i is 1 and the result is "1.2"; "abc" leaves i at 3 and
		// gives "".
		return s.substring(i);
	}

	/**
	 * The installed versionName, or "" if it cannot be read.
	 */
	public static String getCurrentVersionNumber(Context context) {
		try {
			// versionName can itself be null when the manifest sets none, so a successful lookup
			// may still return null.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * A whole asset file as text, or "" if it cannot be read.
	 */
	public static String getStringFromAssets(Context context, String fileName, String charset) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			// Reads in 4 KB chunks into memory, so the whole file is held twice: once as bytes and
			// once as the decoded string.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// An unknown charset name throws UnsupportedEncodingException, which is an
			// IOException, so it also yields "".
			return new String(out.toByteArray(), charset);
		} catch (IOException e) {
			log(SinaUtils.class, "getStringFromAssets-IOException:" + e.getMessage());
			return "";
		} finally {
			// Close errors are ignored so they cannot replace the returned text.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * External storage is mounted and its root can be written.
	 */
	public static boolean SDCardCanUse() {
		// A read-only mount reports a different state and fails the first test; canWrite then
		// covers a mounted root the app cannot write.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& Environment.getExternalStorageDirectory().canWrite();
	}

	/**
	 * Absolute directory for relPath, ending in a separator: under the external storage root when
	 * it can be used, otherwise under the app's cache directory.
	 */
	public static String getAbsPathByRelpath(Context context, String relPath) {
		String root;
		if (SDCardCanUse()) {
			root = Environment.getExternalStorageDirectory().getPath();
		} else {
			// The cache directory is internal storage, and the system may clear it when space runs
			// low.
			root = context.getCacheDir().getPath();
		}
		// Separators are added only when missing, so "/mnt/sdcard" and "video" give
		// "/mnt/sdcard/video/", and a trailing slash is never doubled.
		if (!root.endsWith(File.separator)) {
			root += File.separator;
		}
		String path = root + relPath;
		if (!path.endsWith(File.separator)) {
			path += File.separator;
		}
		return path;
	}

	public static void hideInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			// Uses the view's window token, so the view must be attached for the call to find its
			// window.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showInputMethodForQuery(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			// Focus comes first, because showSoftInput acts only for the view that has input
			// focus.
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Measures a view that has not been laid out yet, so getMeasuredWidth() and
	 * getMeasuredHeight() hold its wanted size.
	 */
	public static void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is UNSPECIFIED with size 0, so MATCH_PARENT and WRAP_CONTENT measure
		// unbounded, while a fixed width stays exactly that width.
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int heightSpec;
		// A fixed height is honoured exactly; any other height measures unbounded so the view
		// reports its natural height.
		if (p.height > 0) {
			heightSpec = View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY);
		} else {
			heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(widthSpec, heightSpec);
	}

	/**
	 * Gives every TextView of a dialog white text, to stand out on the dark dialog background.
	 */
	public static void setDialogText(View view) {
		// TextView subclasses such as Button also match and turn white.
		if (view instanceof TextView) {
			((TextView) view).setTextColor(Color.WHITE);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Recurses through nested groups, so text at any depth is changed.
			for (int i = 0; i < group.getChildCount(); i++) {
				setDialogText(group.getChildAt(i));
			}
		}
	}

	/**
	 * A new list of the twenty teams on each call. A team's 1-based position is the team number
	 * the server expects, so the order must not change.
	 */
	public static List<GroupItem> intGroupItemList() {
		// Each call builds its own list, so a caller may reorder or trim its copy without
		// affecting other callers.
		List<GroupItem> list = new ArrayList<GroupItem>();
		list.add(GroupItem.getGroupItemByName(GroupItem.GroupName.gn_manunited.toString()));
		list.add(GroupItem.getGroupItemByName(GroupItem.GroupName.gn_arsenal.toString()));
		list.add(GroupItem.getGroupItemByName(GroupItem.GroupName.gn_chelsea.toString()));
		list.add(GroupItem.getGroupItemByName(GroupItem.GroupName.gn_mancity.toString()));
		list.add(GroupItem.getGroupItemByName(GroupItem.GroupName.gn_liverpool.toString()));
		list.add(GroupItem.getGroupItemByName(GroupItem.GroupName.gn_sunderland.toString()));
		list.add(GroupItem.getGroupItemByName(GroupItem.GroupName.gn_hotspur.toString()));
		list.add(GroupItem.getGroupItemByName(GroupItem.GroupName.gn_aston.toString()));
		list.add(GroupItem.getGroupItemByName(GroupItem.GroupName.gn_fulham.toString()));
		list.add(GroupItem.getGroupItemByName(GroupItem.GroupName.gn_newcastle.toString()));
		list.add(GroupItem.getGroupItemByName(GroupItem.GroupName.gn_westham.toString()));
		list.add(GroupItem.getGroupItemByName(GroupItem.GroupName.gn_reading.toString()));
		list.add(GroupItem.getGroupItemByName(GroupItem.GroupName.gn_norwich.toString()));
		list.add(GroupItem.getGroupItemByName(GroupItem.GroupName.gn_wigan.toString()));
		list.add(GroupItem.getGroupItemByName(GroupItem.GroupName.gn_westbromwich.toString()));
		list.add(GroupItem.getGroupItemByName(GroupItem.GroupName.gn_stoke.toString()));
		list.add(GroupItem.getGroupItemByName(GroupItem.GroupName.gn_qpr.toString()));
		list.add(GroupItem.getGroupItemByName(GroupItem.GroupName.gn_southampton.toString()));
		list.add(GroupItem.getGroupItemByName(GroupItem.GroupName.gn_swansea.toString()));
		list.add(GroupItem.getGroupItemByName(GroupItem.GroupName.gn_everton.toString()));
		return list;
	}

}
