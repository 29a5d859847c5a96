/*
 * Tests the 点播 grid of VideoActivity. start builds MainActivity and returns the activity of tab 0.
 * titles reads the grid's cell titles, and waitTitles polls until they equal an expected list. The
 * expected lists are fixed orderings of the served videos, and subList cuts them into pages of 20.
 * Paging is driven through scrollToEnd on the LoadMoreListView, and pull-to-refresh through drag
 * on the PullDownView. DBManager is seeded to show the cache being used first, or passed over when
 * it cannot be parsed.
 */
package cn.com.miraTra.eplvideo.ui;

import static org.junit.Assert.assertEquals;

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

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.miraTra.eplvideo.Wait;
import cn.com.miraTra.eplvideo.client.VideoOrder;
import cn.com.miraTra.eplvideo.db.DBManager;
import cn.com.miraTra.eplvideo.ext.LoadMoreListView;
import cn.com.miraTra.eplvideo.ext.PullDownView;
import stubs.StubServer;

/** The 点播 grid of MainActivity's tab 0: by date, hot and team, paging, refresh and its DB cache. */
@RunWith(RobolectricTestRunner.class)
public class VideoGridTest {

	/**
	 * A minimal cached reply: status code 0 and one video. It is written under VideoOrder.date so
	 * start shows it before any server data.
	 */
	static final String SEED = "{\"result\":{\"status\":{\"code\":0},\"data\":[{\"title\":\"缓存里的视频\",\"url\":\"u\"}]}}";

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	static VideoActivity start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return (VideoActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** The stand-in's videos (past seasons left out), newest first: three pages of 20. */
	static final List<String> BY_DATE = List.of("默西塞德德比前瞻", "下轮前瞻：阿森纳迎战曼联", "英超第9轮周六进球集锦", "两队主帅赛后采访",
			"埃尔南德斯越位进球引争议", "[英超]第9轮 切尔西2-3曼联 全场集锦", "阿尔特塔补射绝杀",
			"[英超]第9轮 阿森纳1-0女王公园 全场集锦", "热刺备战维冈", "西汉姆主帅阿勒代斯专访",
			"迪马特奥赛前发布会", "曼联训练备战切尔西", "英超第8轮十佳进球", "哲科替补梅开二度逆转",
			"[英超]第8轮 西布朗1-2曼城 全场集锦", "范佩西推射得手", "鲁尼头球破门后庆祝", "斯特林打进英超首球",
			"[英超]第8轮 曼联4-2斯托克城 全场集锦", "[英超]第8轮 利物浦1-0雷丁 全场集锦", "加拉斯头球扳平",
			"马塔梅开二度", "温格赛后：我们踢得太糟糕", "[英超]第8轮 热刺2-4切尔西 全场集锦",
			"[英超]第8轮 诺维奇1-0阿森纳 全场集锦", "富勒姆前锋贝尔巴托夫专访", "南安普顿青训揭秘",
			"斯托克城战术解析", "维冈主帅马丁内斯谈保级", "桑德兰前锋弗莱彻专访", "诺维奇球迷的周末",
			"英超第7轮最佳扑救", "英超第7轮十佳进球", "弗格森赛后采访：球队表现出色", "克莱弗利世界波锁定胜局",
			"[英超]第7轮 纽卡斯尔0-3曼联 全场集锦", "贝尔头球破门", "[英超]第7轮 热刺2-0维拉 全场集锦",
			"特维斯任意球直接破门", "[英超]第7轮 斯旺西2-2雷丁 全场集锦", "[英超]第7轮 曼城3-0桑德兰 全场集锦",
			"马塔妙传助攻托雷斯破门", "[英超]第7轮 切尔西4-1诺维奇 全场集锦", "女王公园主帅休斯压力山大",
			"维拉年轻阵容成长记", "升班马雷丁的英超之旅", "西布朗开局强势的秘密", "纽卡斯尔主帅帕杜专访");

	/** The first page by popularity. */
	static final List<String> BY_HOT = List.of("[英超]第9轮 切尔西2-3曼联 全场集锦", "[英超]第8轮 曼联4-2斯托克城 全场集锦",
			"[英超]第7轮 纽卡斯尔0-3曼联 全场集锦", "[英超]第8轮 热刺2-4切尔西 全场集锦", "英超第7轮十佳进球",
			"埃尔南德斯越位进球引争议", "[英超]第8轮 诺维奇1-0阿森纳 全场集锦", "鲁尼头球破门后庆祝",
			"[英超]第7轮 切尔西4-1诺维奇 全场集锦", "英超第8轮十佳进球", "马塔梅开二度",
			"[英超]第7轮 曼城3-0桑德兰 全场集锦", "[英超]第9轮 阿森纳1-0女王公园 全场集锦",
			"[英超]第8轮 西布朗1-2曼城 全场集锦", "默西塞德德比前瞻", "[英超]第8轮 利物浦1-0雷丁 全场集锦",
			"克莱弗利世界波锁定胜局", "曼联训练备战切尔西", "两队主帅赛后采访", "英超第7轮最佳扑救");

	/** The videos of team 1 (曼联) and team 3 (切尔西), newest first. */
	static final List<String> MAN_UNITED = List.of("下轮前瞻：阿森纳迎战曼联", "两队主帅赛后采访", "埃尔南德斯越位进球引争议",
			"[英超]第9轮 切尔西2-3曼联 全场集锦", "曼联训练备战切尔西", "范佩西推射得手", "鲁尼头球破门后庆祝",
			"[英超]第8轮 曼联4-2斯托克城 全场集锦", "弗格森赛后采访：球队表现出色", "克莱弗利世界波锁定胜局",
			"[英超]第7轮 纽卡斯尔0-3曼联 全场集锦");
	/**
	 * Reached by clicking index 2 of the team grid, the third cell. The list shares three titles
	 * with MAN_UNITED.
	 */
	static final List<String> CHELSEA = List.of("两队主帅赛后采访", "埃尔南德斯越位进球引争议", "[英超]第9轮 切尔西2-3曼联 全场集锦",
			"迪马特奥赛前发布会", "加拉斯头球扳平", "马塔梅开二度", "[英超]第8轮 热刺2-4切尔西 全场集锦",
			"马塔妙传助攻托雷斯破门", "[英超]第7轮 切尔西4-1诺维奇 全场集锦");

	static ViewGroup grid(VideoActivity va) {
		// Returns null before the grid exists, which titles and the waits allow for.
		return (ViewGroup) va.findViewById(R.id.hd_premier_gridview);
	}

	static List<String> titles(VideoActivity va) {
		List<String> out = new ArrayList<String>();
		ViewGroup grid = grid(va);
		// A missing grid yields an empty list rather than an error.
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
	public void startShowsFirstPageByDateWithThumbnails() {
		VideoActivity va = start();
		waitTitles(va, BY_DATE.subList(0, 20));
		// Every cell must hold a BitmapDrawable with a bitmap, so the poll ends only when all 20
		// images have loaded.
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
	public void hotButtonOrdersByPopularity() {
		VideoActivity va = start();
		waitTitles(va, BY_DATE.subList(0, 20));
		// Hot reorders the same videos, and BY_HOT is page 1 ordered by popularity.
		va.findViewById(R.id.play_sort_hot_btn).performClick();
		waitTitles(va, BY_HOT);
	}

	@Test
	public void teamPickerShowsThatTeamsVideos() {
		VideoActivity va = start();
		waitTitles(va, BY_DATE.subList(0, 20));
		va.findViewById(R.id.play_team_list_btn).performClick();
		ViewGroup teams = (ViewGroup) va.findViewById(R.id.team_list_gridView);
		// The team grid has 20 cells, and its third cell, index 2, holds 切尔西.
		Wait.until("team grid", () -> teams.isShown() && teams.getChildCount() == 20);
		TextView chelsea = (TextView) teams.getChildAt(2).findViewById(R.id.team_list_TextView);
		assertEquals("切尔西", chelsea.getText().toString());
		ListView list = (ListView) va.findViewById(R.id.play_list);
		// Opening the picker fills the video grid with team 1's list.
		waitTitles(va, MAN_UNITED, list);
		// Scrolling back to the top brings the team grid on screen again so its cell can be
		// clicked.
		list.setSelection(0);
		Wait.until("team grid on screen", () -> teams.isShown() && teams.getChildCount() == 20);
		teams.getChildAt(2).findViewById(R.id.team_list_ImageView).performClick();
		waitTitles(va, CHELSEA, list);
	}

	@Test
	public void cachedFirstPageThenRefreshNextPageAndPull() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The cache is seeded before start, so the first titles come from it.
		DBManager.getInstance().updateTableListItem(ctx, VideoOrder.date, SEED);
		VideoActivity va = start();
		LoadMoreListView list = (LoadMoreListView) va.findViewById(R.id.play_list);
		waitTitles(va, List.of("缓存里的视频"));
		// Refresh replaces the cached content with page 1 from the server.
		va.findViewById(R.id.play_refresh_btn).performClick();
		waitTitles(va, BY_DATE.subList(0, 20));
		scrollToEnd(list);
		waitTitles(va, BY_DATE.subList(0, 40));
		scrollToEnd(list);
		// BY_DATE holds 48 titles, so this third page adds the last 8.
		waitTitles(va, BY_DATE);
		scrollToEnd(list);
		// A further scroll at the end finds no next page: the footer's progress bar stays hidden
		// and all 48 titles remain.
		Wait.until("last page", () -> !list.findViewById(R.id.FooterView_TextProgressBar).isShown());
		assertEquals(BY_DATE, titles(va));
		list.setSelection(0);
		// The drag is made only once the first row sits fully at the top. A pull from there
		// reloads page 1, cutting the list back to 20 titles.
		Wait.until("list at its top", () -> list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0);
		// The finger goes down at y 10, then moves to 40 and to 600, all at x 50.
		drag((PullDownView) va.findViewById(R.id.play_pulldown), 10, 40, 600);
		waitTitles(va, BY_DATE.subList(0, 20));
	}

	static void scrollToEnd(LoadMoreListView list) {
		list.setSelection(list.getCount() - 1);
		Wait.until("list at its end", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		// Calling onScrollStateChanged directly with SCROLL_STATE_IDLE, while the last item is
		// visible, is what asks for the next page.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static void drag(View v, float... ys) {
		// All events share the down time t. Each event is one millisecond after the one before:
		// DOWN at the first y, MOVE for the others, and UP at the last y.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, 50, ys[i], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + ys.length, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
	}

	@Test
	public void unreadableCacheFallsBackToServer() {
		// A truncated JSON string as the cache makes it unreadable, yet the grid still fills with
		// page 1 from the server.
		DBManager.getInstance().updateTableListItem(RuntimeEnvironment.getApplication(), VideoOrder.date, "{\"result\":");
		VideoActivity va = start();
		waitTitles(va, BY_DATE.subList(0, 20));
	}
}
