/*
 * Value holder for one settings tab. The four-argument constructor chains to the three-argument
 * one and then adds the url, so name, class and id are set the same way in both.
 */
package cn.com.miraTra.eplvideo.ext;

/**
 * One tab of the settings popup: its title, the activity it opens and its tab id (also its index).
 * A tab with a url opens that page in WebActivity; url is null for the other tabs.
 */
public class SettingTabItem {

	private String name;
	private Class<?> tabClass;
	private int tabId;
	private String url = null;

	public SettingTabItem(String name, Class<?> tabClass, int tabId) {
		this.name = name;
		this.tabClass = tabClass;
		this.tabId = tabId;
	}

	public SettingTabItem(String name, Class<?> tabClass, int tabId, String url) {
		this(name, tabClass, tabId);
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public Class<?> getTabClass() {
		return tabClass;
	}

	public int getTabId() {
		return tabId;
	}

	public String getUrl() {
		return url;
	}

}
