/*
 * Enum with two constants, Public and Private, and no extra data.
 */
package cn.com.miraTra.weibo;

public enum GroupMode {
    Public, Private;
}
