/*
 * Immutable value holder for one main-screen tab; the constructor sets all five fields and only
 * getters follow.
 */
package cn.com.miraTra.eplvideo.ext;

import android.content.Intent;

/**
 * One tab of the main screen: tab id, title, icon and background drawables, and the intent of the
 * activity the tab hosts.
 */
public class MainTabItem {
	private String tabId;
	private String title;
	/**
	 * icon and bg are drawable resource ids passed as ints, with no check that they exist.
	 */
	private int icon;
	private int bg;
	private Intent intent;

	public MainTabItem(String tabId, String title, int icon, int bg, Intent intent) {
		this.tabId = tabId;
		this.title = title;
		this.icon = icon;
		this.bg = bg;
		this.intent = intent;
	}

	public String getTabId() {
		return tabId;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public int getBg() {
		return bg;
	}

	public Intent getIntent() {
		return intent;
	}

}
