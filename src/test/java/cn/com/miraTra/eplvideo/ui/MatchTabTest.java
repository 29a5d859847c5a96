/*
 * Drives the 赛程 tab of MainActivity through Robolectric. openMatchTab reaches the tab by clicking
 * tab 2, and every test then works on the MatchActivity it returns, reading views through the
 * text, list, rowText and openRow helpers, which the details tests also call. Tests poll
 * conditions through Wait.until rather than sleeping; settle is the one exception, waiting out a
 * fixed time to show that nothing changed. Tests that change the served data through
 * StubServer.serve depend on data(), which calls StubServer.restore after each test when the
 * stubs.data system property is set.
 */
package cn.com.miraTra.eplvideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.miraTra.eplvideo.Wait;
import stubs.StubServer;

/** The 赛程 tab (MatchActivity): schedule by round, league table, schedule rows. */
@RunWith(RobolectricTestRunner.class)
public class MatchTabTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@After
	public void data() {
		if (System.getProperty("stubs.data") != null) {
			StubServer.restore();
		}
	}

	/** Starts the app, opens the 赛程 tab and waits for its first schedule. */
	static MatchActivity openMatchTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Index 2 is the third tab. The click changes the LocalActivityManager's current activity,
		// which is why the lookup and cast come after it.
		main.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
		MatchActivity match = (MatchActivity) main.getLocalActivityManager().getCurrentActivity();
		// The schedule counts as loaded once its title is non-empty and the list has a laid-out
		// child for every adapter item. Without the second check, rowText could get a null child
		// from getChildAt.
		Wait.until("the schedule", () -> text(match, R.id.Match_Schedule_Title).length() > 0
				&& list(match).getChildCount() == list(match).getCount());
		return match;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.Match_List);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String rowText(ListView list, int p, int id) {
		return ((TextView) list.getChildAt(p).findViewById(id)).getText().toString();
	}

	/** Clicks the link of schedule row p and returns the screen it starts. */
	static Intent openRow(MatchActivity match, int p) {
		list(match).getChildAt(p).findViewById(R.id.ScheduleItem_Video_Parent).performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only
		// a start no earlier call consumed. It returns null when nothing was started.
		return shadowOf(match).getNextStartedActivity();
	}

	private static void show(MatchActivity match, int id, String title) {
		match.findViewById(id).performClick();
		// Waits for this exact title, not for any change, so two clicks in a row each wait for
		// their own page.
		Wait.until(title, () -> text(match, R.id.Match_Schedule_Title).equals(title));
	}

	@Test
	public void scheduleByRoundWithPreviousAndNextWeek() {
		MatchActivity match = openMatchTab();
		assertEquals("本轮", text(match, R.id.Match_Schedule_Title));
		// ListView.getCount also counts the footer, hence six matches plus one.
		assertEquals(6 + 1, list(match).getCount());
		assertEquals("阿森纳 VS 女王公园", rowText(list(match), 0, R.id.ScheduleItem_VS));

		// Round 9 is the current round, shown as 本轮. NextWeek moves to round 10 with four matches,
		// and two LastWeek clicks step back through 本轮 to 第 8 轮.
		show(match, R.id.Match_Schedule_NextWeek, "第 10 轮");
		Wait.until("round 10", () -> list(match).getCount() == 4 + 1);
		show(match, R.id.Match_Schedule_LastWeek, "本轮");
		show(match, R.id.Match_Schedule_LastWeek, "第 8 轮");
		// The first row is polled as well, because a matching title alone does not show that round
		// 8's rows are laid out.
		Wait.until("round 8", () -> list(match).getChildCount() > 1 && rowText(list(match), 0, R.id.ScheduleItem_VS).equals("诺维奇 VS 阿森纳"));
	}

	@Test
	public void weeksStopAtTheFirstAndLastRound() throws Exception {
		// Changing the rounds data to a maximum of 2 with the current round at 2 puts the current
		// round on the last one. NextWeek must then do nothing, and LastWeek can step back only
		// once, to 第 1 轮.
		StubServer.serve("\"rounds\": {\"max\":38,\"cur\":9}", "\"rounds\": {\"max\":2,\"cur\":2}");
		MatchActivity match = openMatchTab();
		assertEquals("本轮", text(match, R.id.Match_Schedule_Title));

		// A click that should load nothing leaves no title to wait for, so settle waits out a
		// fixed time before the title is checked.
		match.findViewById(R.id.Match_Schedule_NextWeek).performClick();
		settle();
		assertEquals("本轮", text(match, R.id.Match_Schedule_Title));
		show(match, R.id.Match_Schedule_LastWeek, "第 1 轮");
		match.findViewById(R.id.Match_Schedule_LastWeek).performClick();
		settle();
		assertEquals("第 1 轮", text(match, R.id.Match_Schedule_Title));
	}

	/** Gives a load that should not have started the time to show up. */
	static void settle() {
		// The deadline is 1500 ms from now, and Wait.until returns once the clock passes it.
		long end = System.currentTimeMillis() + 1500;
		Wait.until("a while", () -> System.currentTimeMillis() > end);
	}

	@Test
	public void leagueTableWithTheIntro() {
		MatchActivity match = openMatchTab();
		// Match_Tab_Score switches the same list to the league table: 20 teams plus the footer,
		// with the schedule header hidden.
		match.findViewById(R.id.Match_Tab_Score).performClick();
		ListView list = list(match);
		Wait.until("the table", () -> list.getCount() == 20 + 1 && list.getChildCount() > 1
				&& text(match, R.id.MatchFooter_Intro).startsWith("积分规则"));
		assertEquals("2012-2013赛季英超联赛积分榜", text(match, R.id.Match_Score_Title));
		assertEquals(View.GONE, match.findViewById(R.id.Match_Schedule_Top).getVisibility());
		assertEquals("1", rowText(list, 0, R.id.ScoreBoardItem_Ranking));
		assertEquals("切尔西", rowText(list, 0, R.id.ScoreBoardItem_Team));
		assertEquals("22", rowText(list, 0, R.id.ScoreBoardItem_Score));
		// The intro spans several lines, and the later paragraph is found by its leading newline.
		assertTrue(text(match, R.id.MatchFooter_Intro).contains("\n积分相同时"));
	}

	@Test
	public void rowsOpenReplayHighlightsOrLive() throws Exception {
		MatchActivity match = openMatchTab();
		ListView list = list(match);
		// Round 9: a finished match with a single replay, one with highlights, then a live one.
		assertEquals("视频", rowText(list, 0, R.id.ScheduleItem_Video));
		Intent replay = openRow(match, 0);
		assertEquals(VideoDetailsActivity.class.getName(), replay.getComponent().getClassName());
		assertEquals("http://video.sina.com.cn/p/sports/pl/v/90131.html", replay.getStringExtra("VideoURL"));

		Intent highlights = openRow(match, 1);
		assertEquals(VideoHighLightsActivity.class.getName(), highlights.getComponent().getClassName());
		assertEquals("http://platform.example/premierleague/match/120901.html", highlights.getStringExtra("VideoURL"));

		assertEquals("直播", rowText(list, 2, R.id.ScheduleItem_Video));
		Intent live = openRow(match, 2);
		assertEquals(LiveDetailsActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("120903", live.getStringExtra("LiveID"));
		// Rnd is expected to be 0. The -1 default makes a missing extra fail the check.
		assertEquals(0, live.getIntExtra("Rnd", -1));

		// Once 120903 is over without a video, its row opens nothing, even in a recycled live row's view.
		StubServer.serve("\"status\":2,", "\"status\":3,");
		// Leaving round 9 and coming back makes the tab fetch that round again with the changed
		// status.
		show(match, R.id.Match_Schedule_NextWeek, "第 10 轮");
		show(match, R.id.Match_Schedule_LastWeek, "本轮");
		Wait.until("round 9", () -> list(match).getChildCount() == 6 + 1);
		// getView is handed child 3 as convertView, a view laid out for a different row. The
		// adapter must therefore reset the link's visibility and click handling when it reuses a
		// view.
		View row = list(match).getAdapter().getView(2, list(match).getChildAt(3), list(match));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.ScheduleItem_Video).getVisibility());
		row.findViewById(R.id.ScheduleItem_Video_Parent).performClick();
		// A null here means the click started no screen.
		assertNull(shadowOf(match).getNextStartedActivity());
	}
}
