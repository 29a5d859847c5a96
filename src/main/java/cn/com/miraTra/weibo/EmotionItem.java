/*
 * Read-only pairing of a drawable resource id with the text a post gets; EmotionsAdapter draws the
 * resource.
 */
package cn.com.miraTra.weibo;

/**
 * 一个表情：图片资源id和插入微博正文的文字，如"[爱你]".
 */
public class EmotionItem {
	private int resId = 0;
	private String name = null;

	public EmotionItem(int resId, String name) {
		this.resId = resId;
		this.name = name;
	}

	public int getResId() {
		return resId;
	}

	public String getName() {
		return name;
	}
}
