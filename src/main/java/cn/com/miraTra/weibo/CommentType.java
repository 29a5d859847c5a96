/*
 * Enum of four constants; it declares no fields or methods of its own.
 */
package cn.com.miraTra.weibo;

public enum CommentType {
    no_comment,
    current,
    original,
    all;

}
