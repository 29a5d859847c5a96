package cn.com.miraTra.eplvideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.miraTra.eplvideo.Wait;
import cn.com.miraTra.eplvideo.client.VideoOrder;
import cn.com.miraTra.eplvideo.db.DBManager;
import cn.com.miraTra.eplvideo.db.DatabaseHelper;
import cn.com.miraTra.eplvideo.db.TableListHelper;
import cn.com.miraTra.eplvideo.ext.LoadMoreListView;
import cn.com.miraTra.eplvideo.ext.PullDownView;
import stubs.StubServer;

/** The 点播 grid of MainActivity's tab 0: by date, hot and team, paging, refresh and its DB cache. */
@RunWith(RobolectricTestRunner.class)
public class VideoGridTest {

	static final String SEED = "{\"result\":{\"status\":{\"code\":0},\"data\":[{\"title\":\"缓存里的视频\",\"url\":\"u\"}]}}";

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	static VideoActivity start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return (VideoActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** The stand-in's video titles (past seasons left out) of one team (0: all), newest or hottest first. */
	static List<String> expected(String order, int team) throws Exception {
		JSONArray all = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), "UTF-8")).getJSONArray("videos");
		List<JSONObject> vs = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject v = all.getJSONObject(i);
			if (!v.has("item1") && (team == 0 || v.getJSONArray("teams").toString().matches(".*[\\[,]" + team + "[,\\]].*")))
				vs.add(v);
		}
		vs.sort(order.equals("hot") ? Comparator.comparing((JSONObject v) -> v.optInt("hot")).reversed()
				: Comparator.comparing((JSONObject v) -> v.optString("date")).reversed());
		List<String> titles = new ArrayList<String>();
		for (JSONObject v : vs)
			titles.add(v.optString("title"));
		return titles;
	}

	static ViewGroup grid(VideoActivity va) {
		return (ViewGroup) va.findViewById(R.id.hd_premier_gridview);
	}

	static List<String> titles(VideoActivity va) {
		List<String> out = new ArrayList<String>();
		ViewGroup grid = grid(va);
		for (int i = 0; grid != null && i < grid.getChildCount(); i++)
			out.add(((TextView) grid.getChildAt(i).findViewById(R.id.TextView_VideoItem)).getText().toString());
		return out;
	}

	static void waitTitles(VideoActivity va, List<String> want) {
		waitTitles(va, want, null);
	}

	/** The team grid fills the screen: then the list is scrolled down to the video grid below it. */
	static void waitTitles(VideoActivity va, List<String> want, ListView below) {
		try {
			Wait.until("grid", () -> {
				if (below != null)
					below.setSelection(1);
				return want.equals(titles(va));
			});
		} catch (AssertionError e) {
			assertEquals(want, titles(va));
		}
	}

	@Test
	public void startShowsFirstPageByDateWithThumbnails() throws Exception {
		VideoActivity va = start();
		waitTitles(va, expected("date", 0).subList(0, 20));
		Wait.until("thumbnails", () -> {
			for (int i = 0; i < grid(va).getChildCount(); i++) {
				ImageView iv = (ImageView) grid(va).getChildAt(i).findViewById(R.id.ImageView_Item);
				if (!(iv.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) iv.getDrawable()).getBitmap() == null)
					return false;
			}
			return true;
		});
	}

	@Test
	public void hotButtonOrdersByPopularity() throws Exception {
		VideoActivity va = start();
		waitTitles(va, expected("date", 0).subList(0, 20));
		va.findViewById(R.id.play_sort_hot_btn).performClick();
		waitTitles(va, expected("hot", 0).subList(0, 20));
	}

	@Test
	public void teamPickerShowsThatTeamsVideos() throws Exception {
		VideoActivity va = start();
		waitTitles(va, expected("date", 0).subList(0, 20));
		va.findViewById(R.id.play_team_list_btn).performClick();
		ViewGroup teams = (ViewGroup) va.findViewById(R.id.team_list_gridView);
		Wait.until("team grid", () -> teams.isShown() && teams.getChildCount() == 20);
		TextView chelsea = (TextView) teams.getChildAt(2).findViewById(R.id.team_list_TextView);
		assertEquals("切尔西", chelsea.getText().toString());
		ListView list = (ListView) va.findViewById(R.id.play_list);
		waitTitles(va, expected("date", 1), list);
		list.setSelection(0);
		Wait.until("team grid on screen", () -> teams.isShown() && teams.getChildCount() == 20);
		teams.getChildAt(2).findViewById(R.id.team_list_ImageView).performClick();
		waitTitles(va, expected("date", 3), list);
	}

	@Test
	public void cachedFirstPageThenRefreshNextPageAndPull() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		DBManager.getInstance().updateTableListItem(ctx, VideoOrder.date, SEED);
		VideoActivity va = start();
		List<String> date = expected("date", 0);
		waitTitles(va, List.of("缓存里的视频"));
		va.findViewById(R.id.play_refresh_btn).performClick();
		waitTitles(va, date.subList(0, 20));
		scrollToEnd(va);
		waitTitles(va, date.subList(0, 40));
		scrollToEnd(va);
		waitTitles(va, date);
		scrollToEnd(va);
		LoadMoreListView list = (LoadMoreListView) va.findViewById(R.id.play_list);
		Wait.until("last page", () -> !list.findViewById(R.id.FooterView_TextProgressBar).isShown());
		assertEquals(date, titles(va));
		list.setSelection(0);
		Wait.until("list at its top", () -> list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0);
		drag((PullDownView) va.findViewById(R.id.play_pulldown), 10, 40, 600);
		waitTitles(va, date.subList(0, 20));
	}

	static void scrollToEnd(VideoActivity va) {
		LoadMoreListView list = (LoadMoreListView) va.findViewById(R.id.play_list);
		list.setSelection(list.getCount() - 1);
		Wait.until("list at its end", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static void drag(View v, float... ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, 50, ys[i], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + ys.length, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
	}

	@Test
	public void cachedListLivesOneHour() {
		Context ctx = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		TableListHelper t = new TableListHelper().openWritableDatabase(ctx, DatabaseHelper.Table_List, 0);
		t.update("play_date", SEED, now - 59 * 60 * 1000);
		t.update("play_hot", SEED, now - 61 * 60 * 1000);
		t.close();
		assertNotNull(DBManager.getInstance().getTableListItem(ctx, VideoOrder.date));
		assertNull(DBManager.getInstance().getTableListItem(ctx, VideoOrder.hot));
		assertNull(DBManager.getInstance().getTableListItem(ctx, VideoOrder.team));
	}

	@Test
	public void unreadableCacheFallsBackToServer() throws Exception {
		DBManager.getInstance().updateTableListItem(RuntimeEnvironment.getApplication(), VideoOrder.date, "{\"result\":");
		VideoActivity va = start();
		waitTitles(va, expected("date", 0).subList(0, 20));
	}
}
