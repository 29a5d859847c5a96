/*
 * Robolectric tests for LiveActivity, the second tab of MainActivity. They cover the match rows
 * with team logos, the push toggle, refresh by button and by pull-down, row clicks, and reuse of
 * the DB-cached list for up to an hour. liveTab waits on the exact row count, and row and text
 * read the shown strings; LiveDetailsActivityTest imports text. StubServer.restore after each test
 * undoes any reply a test changed with serve.
 */
package cn.com.miraTra.eplvideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.miraTra.eplvideo.Wait;
import cn.com.miraTra.eplvideo.client.LiveItem;
import cn.com.miraTra.eplvideo.db.DatabaseHelper;
import cn.com.miraTra.eplvideo.db.SharedPreferenceData;
import cn.com.miraTra.eplvideo.db.TableListHelper;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LiveTabTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@After
	public void data() {
		StubServer.restore();
	}

	/** Opens the 直播 tab of a started app and waits for its list to show n rows. */
	static LiveActivity liveTab(int n) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Index 1 is the tab whose activity is LiveActivity.
		main.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		LiveActivity live = (LiveActivity) main.getLocalActivityManager().getCurrentActivity();
		// Waits for exactly n rows, so a caller expecting a cached list passes 1.
		Wait.until(n + " live rows", () -> live.getListView().getCount() == n);
		return live;
	}

	static String row(ListView list, int i) {
		// Builds a fresh row view with no convertView, so the text does not depend on layout.
		View v = list.getAdapter().getView(i, null, list);
		return text(v, R.id.live_item_team1_name) + " " + text(v, R.id.live_item_vs_label) + " "
				+ text(v, R.id.live_item_team2_name) + " " + text(v, R.id.live_item_status_label);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void liveListShowsTodaysMatchesWithLogosAndRefreshes() throws Exception {
		LiveActivity live = liveTab(6);
		ListView list = live.getListView();
		assertEquals("阿森纳 1 - 0 女王公园 直播结束", row(list, 0));
		assertEquals("埃弗顿 2 - 2 利物浦 正在直播", row(list, 2));
		assertEquals("热刺 VS 维冈 2012-10-28 23:00 视频直播", row(list, 4));
		// Logos arrive asynchronously, so fresh row views are built until both team images have a
		// drawable.
		Wait.until("team logos", () -> logo(list, 2, R.id.live_item_team1_pic) && logo(list, 2, R.id.live_item_team2_pic));
		ToggleButton push = (ToggleButton) live.findViewById(R.id.live_push_toggle);
		assertTrue(push.isChecked());
		// The click alone must store false for push.
		push.performClick();
		assertFalse(SharedPreferenceData.getBooleanSp(live, R.string.key_push_status, true));

		// The changed reply makes the refresh return round 8 with five rows.
		StubServer.serve("\"cur\":9", "\"cur\":8");
		live.findViewById(R.id.live_refresh_btn).performClick();
		Wait.until("round 8 after the refresh button", () -> list.getCount() == 5);
		assertEquals("诺维奇 1 - 0 阿森纳 直播结束", row(list, 0));

		StubServer.restore();
		View pull = live.findViewById(R.id.live_pulldown);
		long t = SystemClock.uptimeMillis();
		// Down at y 10, then moves to 60 and 300, then up at 300: a 290 px downward drag at x 50
		// that must trigger the pull refresh.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 },
				{ MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
		Wait.until("round 9 after a pull", () -> list.getCount() == 6);
		assertEquals("阿森纳 1 - 0 女王公园 直播结束", row(list, 0));
	}

	@Test
	public void rowOpensLiveStreamAndGoOpensLiveDetails() {
		LiveActivity live = liveTab(6);
		ListView list = live.getListView();
		// Lays the list out at 480 by 2000 so row views exist for getChildAt.
		list.layout(0, 0, 480, 2000);
		View row = list.getChildAt(2);
		// Clicking row 2 starts ACTION_VIEW on that match's stream.
		list.performItemClick(row, 2, 2);
		Intent play = shadowOf(live).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://video.example/live/120903.m3u8", play.getDataString());

		// The row's go button opens details with the whole LiveItem as an extra.
		row.findViewById(R.id.live_item_go).performClick();
		Intent go = shadowOf(live).getNextStartedActivity();
		assertEquals(LiveDetailsActivity.class.getName(), go.getComponent().getClassName());
		LiveItem item = (LiveItem) go.getSerializableExtra("LiveItem");
		assertEquals("120903", item.getId());
		View details = Robolectric.buildActivity(LiveDetailsActivity.class, go).setup().get().getWindow().getDecorView();
		assertEquals("埃弗顿 2 VS 2 利物浦", text(details, R.id.LiveDetails_HomeName) + " " + text(details, R.id.LiveDetails_VS)
				+ " " + text(details, R.id.LiveDetails_AwayName));
		// Checked right after setup, without Wait, since the match comes in the intent.
		assertEquals(View.VISIBLE, details.findViewById(R.id.LiveDetails_Body).getVisibility());
	}

	/** The list cached in the DB is shown while it is at most an hour old; an older one is fetched again. */
	@Test
	public void cachedLiveListServesForAnHour() throws InterruptedException {
		String cached = "{\"result\":{\"status\":{\"code\":0,\"msg\":\"\"},\"data\":[{\"id\":\"1\",\"status\":1,"
				+ "\"home_name_cn\":\"缓存主队\",\"away_name_cn\":\"缓存客队\",\"date\":\"2012-10-28\",\"time\":\"20:00\"}]}}";
		// 59 minutes old is within the hour, so the cached single row is shown.
		cache(cached, 59);
		ListView list = liveTab(1).getListView();
		// Runs the main looper for about a second, so a fetch, had one started, would have had
		// time to replace the cached row.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(1, list.getCount());
		assertEquals("缓存主队 VS 缓存客队 2012-10-28 20:00 视频直播", row(list, 0));

		// 61 minutes old is stale, so the list is fetched and the six rows replace it.
		cache(cached, 61);
		list = liveTab(6).getListView();
		assertEquals("阿森纳 1 - 0 女王公园 直播结束", row(list, 0));
	}

	static void cache(String json, int minutesAgo) {
		TableListHelper table = new TableListHelper().openWritableDatabase(RuntimeEnvironment.getApplication(),
				DatabaseHelper.Table_List, 0);
		// The timestamp is minutesAgo minutes before now; for 59 that is 3,540,000 ms, and the
		// 1000L keeps the product a long.
		table.update("live_list", json, System.currentTimeMillis() - minutesAgo * 60 * 1000L);
		table.close();
	}

	static boolean logo(ListView list, int i, int id) {
		// A freshly built row has a drawable only once its logo has loaded.
		return ((ImageView) list.getAdapter().getView(i, null, list).findViewById(id)).getDrawable() != null;
	}
}
