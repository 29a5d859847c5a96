/*
 * Checks the tab strip that MainActivity shows right after it is set up: four tabs with labels in
 * a fixed order, the first tab selected, and VideoActivity as the screen that tab hosts.
 * StubServer is started once for the class so the hosted screens can load data.
 */
package cn.com.miraTra.eplvideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Test
	public void startShowsFourTabsWithVideoOpen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabWidget tabs = main.getTabHost().getTabWidget();
		String[] titles = { "点播", "直播", "赛程", "设置" };
		assertEquals(titles.length, tabs.getTabCount());
		for (int i = 0; i < titles.length; i++) {
			TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_item_tv);
			assertEquals(titles[i], title.getText().toString());
		}
		assertEquals(0, main.getTabHost().getCurrentTab());
		// The hosted screens live in MainActivity's LocalActivityManager, so its current activity
		// shows which screen tab 0 opened.
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof VideoActivity);
	}
}
