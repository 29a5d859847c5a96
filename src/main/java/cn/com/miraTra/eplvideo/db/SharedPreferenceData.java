/*
 * Reads and writes boolean settings. Both paths open the same private preferences file through
 * getSp and turn the resource id into the key string.
 */
package cn.com.miraTra.eplvideo.db;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.miraTra.eplvideo.ui.R;

/**
 * Boolean settings in the preferences file named by R.string.key_sharedpreference_name. Each key
 * is the string behind a resource id, e.g. R.string.key_push_status.
 */
public class SharedPreferenceData {

	private static SharedPreferences getSp(Context ctx) {
		return ctx.getSharedPreferences(ctx.getString(R.string.key_sharedpreference_name),
				Context.MODE_PRIVATE);
	}

	public static boolean getBooleanSp(Context ctx, int keyResId, boolean defValue) {
		return getSp(ctx).getBoolean(ctx.getString(keyResId), defValue);
	}

	public static void writeBooleanSp(Context ctx, int keyResId, boolean value) {
		SharedPreferences.Editor editor = getSp(ctx).edit();
		editor.putBoolean(ctx.getString(keyResId), value);
		// commit writes synchronously and blocks the caller until the file is saved; its success
		// flag is ignored here.
		editor.commit();
	}

}
