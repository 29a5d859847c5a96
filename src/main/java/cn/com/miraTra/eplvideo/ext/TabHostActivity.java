/*
 * Template for a tab screen. onCreate runs the subclass hooks in a fixed order: prepare first,
 * then getTop, then the per-position hooks for each tab. Subclasses supply the count, id, intent
 * and indicator text for each position; the base inflates the indicator and registers the tab with
 * the activity's tab host. setCurrentTab only forwards to that host, so it is meaningful only
 * after onCreate has added the tabs.
 */
package cn.com.miraTra.eplvideo.ext;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.miraTra.eplvideo.ui.R;

/**
 * Base of a tabbed screen. onCreate sets R.layout.main, calls prepare(), puts getTop() into the
 * tab_top container and then adds one tab per position, in position order, each with an indicator
 * inflated from R.layout.main_tab_item.
 */
public abstract class TabHostActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout goes in before prepare(): getTabHost() would otherwise install the default
		// layout, and whatever prepare() set on that tab host would be lost.
		setContentView(R.layout.main);
		prepare();
		initTop();
		initTabs();
	}

	private void initTop() {
		View top = getTop();
		// A null top view, or a layout without tab_top, leaves the top area empty instead of
		// failing.
		if (top != null) {
			ViewGroup container = (ViewGroup) findViewById(R.id.tab_top);
			if (container != null) {
				container.addView(top);
			}
		}
	}

	private void initTabs() {
		TabHost tabHost = getTabHost();
		LayoutInflater inflater = LayoutInflater.from(this);
		// Read once before the loop, so the count must be final by the time prepare returns.
		int count = getTabItemCount();
		for (int i = 0; i < count; i++) {
			// Inflated with no parent, so the layout params declared on the root of main_tab_item
			// are dropped.
			View tabItem = inflater.inflate(R.layout.main_tab_item, null);
			TextView textView = (TextView) tabItem.findViewById(R.id.tab_item_tv);
			// The subclass fills the text before addTab, so the indicator is complete when the tab
			// host first shows it.
			setTabItemTextView(textView, i);
			tabHost.addTab(tabHost.newTabSpec(getTabItemId(i)).setIndicator(tabItem)
					.setContent(getTabItemIntent(i)));
		}
	}

	protected void setCurrentTab(int index) {
		getTabHost().setCurrentTab(index);
	}

	/**
	 * Runs before any tab is added. The subclass gets its tab items ready here.
	 */
	protected abstract void prepare();

	protected abstract void setTabItemTextView(TextView textView, int position);

	protected abstract String getTabItemId(int position);

	protected abstract Intent getTabItemIntent(int position);

	protected abstract int getTabItemCount();

	/**
	 * View shown above the tabs, or null for none.
	 */
	protected abstract View getTop();

}
