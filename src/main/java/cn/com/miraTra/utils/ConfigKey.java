/*
 * Lists the preference keys; each constant's toString() is the key string stored in preferences.
 */
package cn.com.miraTra.utils;

public enum ConfigKey {
    AutoPlay,           //自动播放
    SleepMode,              //休眠模式
    WaitingSleepTime;        //等待休眠时间
}
