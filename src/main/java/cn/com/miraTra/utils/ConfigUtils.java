/*
 * Reads and writes app settings in one private SharedPreferences file, using ConfigKey constant
 * names as keys. Every call reopens the file by name. Setters commit synchronously. The public
 * getters read boolean flags and default to false when a flag was never saved.
 */
package cn.com.miraTra.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigUtils {

    /**
     * Every method opens the file with this name, so changing it leaves settings saved earlier
     * unread.
     */
    private final static String SinaAudioBooks_Config = "SinaAudioBooks_Config";

    private static int getIntSharedPreferences(Context mContext,ConfigKey key, int defValue){
        int value = 0;
        SharedPreferences settings = mContext.getSharedPreferences(SinaAudioBooks_Config, mContext.MODE_PRIVATE);
        try {
            // A key that holds a non-int value throws ClassCastException, and the result is then
            // the initial 0, not defValue.
            value = settings.getInt(key.toString(), defValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return value;
    }

    private static void setIntSharedPreferences(Context mContext,ConfigKey key, int value){
        SharedPreferences settings = mContext.getSharedPreferences(SinaAudioBooks_Config, mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key.toString(), value);
        // commit() writes before returning, so a read that follows sees the new value.
        editor.commit();
    }

    private static boolean getBooleanSharedPreferences(Context mContext, ConfigKey key, boolean defValue){
        SharedPreferences settings = mContext.getSharedPreferences(SinaAudioBooks_Config, mContext.MODE_PRIVATE);
        return settings.getBoolean(key.toString(), defValue);
    }

    public static void setBooleanSharedPreferences(Context mContext,ConfigKey key, boolean value){
        SharedPreferences settings = mContext.getSharedPreferences(SinaAudioBooks_Config, mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key.toString(), value);
        editor.commit();
    }

    public static boolean isAutoContinedPlay(Context mContext){
        return getBooleanSharedPreferences(mContext,ConfigKey.AutoPlay,false);
    }

    public static boolean isSleepMode(Context mContext){
        return getBooleanSharedPreferences(mContext,ConfigKey.SleepMode,false);
    }
}
