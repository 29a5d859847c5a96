/*
 * Exercises the second pane of the video tab, an ExpandableListView of four groups, through the
 * VideoActivity that MainActivity currently embeds. The static helpers build on each other: start
 * waits for all four groups, open collapses every group and clicks one title open, find lays the
 * pane out and searches its visible rows, and title waits for the schedule header. Tests change
 * the server's answers with serve before or during a run, and @After restores them so each test
 * starts from the default data.
 */
package cn.com.miraTra.eplvideo.ui;

import static cn.com.miraTra.eplvideo.ui.MatchTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.miraTra.eplvideo.Wait;
import cn.com.miraTra.eplvideo.client.LeagueItem;
import cn.com.miraTra.eplvideo.client.ScoreBoardParser;
import cn.com.miraTra.weibo.ui.PublishWeiboActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/** The second pane of the 点播 tab: live, past seasons, schedule, league table, and what the schedule rows open. */
@RunWith(RobolectricTestRunner.class)
public class VideoSecondPaneTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@After
	public void data() {
		StubServer.restore();
	}

	static VideoActivity start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		VideoActivity va = (VideoActivity) main.getLocalActivityManager().getCurrentActivity();
		ExpandableListAdapter a = pane(va).getExpandableListAdapter();
		// Waits on both the group count and group 3's first child, so a test starts only once the
		// fourth section holds a child other than the value 0.
		Wait.until("the four sections", () -> a.getGroupCount() == 4 && !a.getChild(3, 0).equals(0));
		return va;
	}

	static ExpandableListView pane(VideoActivity va) {
		return (ExpandableListView) va.findViewById(R.id.ex_play_list);
	}

	/** Lays the pane out and gives the first view with this id (and this text, if given). */
	static View find(VideoActivity va, int id, String text) {
		ExpandableListView ex = pane(va);
		// Measuring and laying out at the pane's current size makes the list build child views for
		// the rows it holds now, so rows added by an expand or a load can be found. Only rows
		// inside the laid-out area are searched, and null means no visible row has the view.
		ex.measure(MeasureSpec.makeMeasureSpec(ex.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(ex.getHeight(), MeasureSpec.EXACTLY));
		ex.layout(ex.getLeft(), ex.getTop(), ex.getRight(), ex.getBottom());
		for (int i = 0; i < ex.getChildCount(); i++) {
			View v = ex.getChildAt(i).findViewById(id);
			// When text is given, the found view is cast to TextView, so the id must belong to
			// one; the first match in row order wins.
			if (v != null && (text == null || text.equals(((TextView) v).getText().toString())))
				return v;
		}
		return null;
	}

	/** Clicks the group with this title open, the others closed, and gives a view of its child. */
	static View open(VideoActivity va, String title, int id) {
		ExpandableListView ex = pane(va);
		// Every group is collapsed first, so the chosen group is the only one open and its child
		// is the first view with the id that find meets.
		for (int i = 0; i < 4; i++)
			ex.collapseGroup(i);
		View group = find(va, R.id.groupTo, title);
		// performItemClick takes the flat list position of the header, not the group index;
		// clicking a collapsed group expands it.
		int p = ex.getPositionForView(group);
		ex.performItemClick(group, p, ex.getItemIdAtPosition(p));
		return find(va, id, null);
	}

	static String title(VideoActivity va) {
		// find runs twice: inside the wait until the header exists, then again to read its text.
		Wait.until("the schedule", () -> find(va, R.id.Match_Schedule_Title, null) != null);
		return ((TextView) find(va, R.id.Match_Schedule_Title, null)).getText().toString();
	}

	static void click(VideoActivity va, int id) {
		find(va, id, null).performClick();
	}

	@Test
	public void secondPaneShowsSeasonsScheduleByRoundAndTable() {
		VideoActivity va = start();
		// The seasons list ends with one footer row, hence the minus one: 5 rows mean 4 seasons.
		ListView seasons = (ListView) open(va, "英超放大镜", R.id.child_click_List);
		assertEquals(4, seasons.getAdapter().getCount() - 1);
		ListView matches = (ListView) open(va, "英超赛程", R.id.Match_List);
		assertEquals("本轮", title(va));
		assertEquals(6, matches.getCount());
		// Round 9 is current and titled 本轮; the next round shows 第10轮 with 4 matches, and two
		// steps back from round 10 reach round 8.
		click(va, R.id.Match_Schedule_NextWeek);
		Wait.until("round 10", () -> "第10轮".equals(title(va)));
		assertEquals(4, ((ListView) find(va, R.id.Match_List, null)).getCount());
		click(va, R.id.Match_Schedule_LastWeek);
		Wait.until("round 9", () -> "本轮".equals(title(va)));
		click(va, R.id.Match_Schedule_LastWeek);
		Wait.until("round 8", () -> "第8轮".equals(title(va)));
		ListView table = (ListView) open(va, "英超积分", R.id.Match_List);
		// The league table holds one row per team, 20 in all.
		assertEquals(20, table.getCount());
		assertEquals("2012-2013赛季英超联赛积分榜", ((TextView) find(va, R.id.Match_Score_Title, null)).getText().toString());
		assertTrue(((TextView) find(va, R.id.MatchFooter_Intro, null)).getText().toString().startsWith("积分规则：胜一场得3分"));
	}

	@Test
	public void scheduleRowsOpenHighlightsAndLiveDetails() {
		VideoActivity va = start();
		ListView matches = (ListView) open(va, "英超赛程", R.id.Match_List);
		// Round 9 by date: a replay, a match with highlights, a match in play.
		matches.getChildAt(1).findViewById(R.id.ScheduleItem_Video_Parent).performClick();
		assertEquals(View.VISIBLE, va.findViewById(R.id.video_highLights).getVisibility());
		ListView highlights = (ListView) va.findViewById(R.id.video_highLight_list);
		Wait.until("the highlights", () -> highlights.getAdapter().getCount() == 3);
		// Return hides the highlights view and shows the pane again, which the check below relies
		// on.
		va.findViewById(R.id.VideoHighLights_Return).performClick();
		assertEquals(View.VISIBLE, pane(va).getVisibility());

		((ListView) find(va, R.id.Match_List, null)).getChildAt(2).findViewById(R.id.ScheduleItem_Video_Parent).performClick();
		assertEquals(View.VISIBLE, va.findViewById(R.id.live_details).getVisibility());
		Wait.until("the live details", () -> text(va, R.id.LiveDetails_VS).equals("2 VS 2"));
		assertEquals("埃弗顿", text(va, R.id.LiveDetails_HomeName));
		assertEquals("利物浦", text(va, R.id.LiveDetails_AwayName));
		// Both flags are downloaded for the first time and show when the download ends.
		ImageView home = (ImageView) va.findViewById(R.id.LiveDetails_Home_Flag);
		ImageView away = (ImageView) va.findViewById(R.id.LiveDetails_Away_Flag);
		Wait.until("the flags", () -> home.getDrawable() != null && away.getDrawable() != null);

		// Drains every intent already started, including any from app startup, so the next one
		// read is the one the play button starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		va.findViewById(R.id.LiveDetails_Play).performClick();
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://video.example/live/120903.m3u8", play.getDataString());
		va.findViewById(R.id.LiveDetails_Share).performClick();
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PublishWeiboActivity.class.getName(), share.getComponent().getClassName());
		// The share intent carries type 2 and content that ends with the same stream URL the play
		// intent used.
		assertEquals(2, share.getIntExtra("type", 0));
		assertTrue(share.getStringExtra("content").endsWith("http://video.example/live/120903.m3u8"));
	}

	@Test
	public void refreshAfterAFailedLoadLoadsAgain() throws Exception {
		VideoActivity va = start();
		ListView matches = (ListView) open(va, "英超赛程", R.id.Match_List);
		View highlightsLink = matches.getChildAt(1).findViewById(R.id.ScheduleItem_Video_Parent);
		View liveLink = matches.getChildAt(2).findViewById(R.id.ScheduleItem_Video_Parent);
		// While the stand-in has lost both matches, their loads fail and offer refresh.
		String[] lost = { "\"id\":\"120901\"", "\"id\":\"x\"", "\"id\":\"120903\"", "\"id\":\"y\"" };
		StubServer.serve(lost);
		highlightsLink.performClick();
		View highlightsRefresh = va.findViewById(R.id.VideoHighLights_Refresh);
		Wait.until("the highlights refresh", () -> highlightsRefresh.getVisibility() == View.VISIBLE);
		// Called with no pairs, serve drops the swaps, so the refresh that follows loads the three
		// highlights and hides its button again.
		StubServer.serve();
		highlightsRefresh.performClick();
		ListView highlights = (ListView) va.findViewById(R.id.video_highLight_list);
		Wait.until("the highlights", () -> highlights.getAdapter().getCount() == 3);
		assertEquals(View.GONE, highlightsRefresh.getVisibility());

		va.findViewById(R.id.VideoHighLights_Return).performClick();
		// The match shown before does not stand in for one whose load fails.
		liveLink.performClick();
		Wait.until("the live details", () -> text(va, R.id.LiveDetails_VS).equals("2 VS 2"));
		va.findViewById(R.id.LiveDetails_Return).performClick();
		StubServer.serve(lost);
		liveLink.performClick();
		View liveRefresh = va.findViewById(R.id.LiveDetails_Refresh);
		Wait.until("the live refresh", () -> liveRefresh.getVisibility() == View.VISIBLE);
		View body = va.findViewById(R.id.LiveDetails_Body);
		// INVISIBLE rather than VISIBLE: the failed load hides the body that the earlier
		// successful load had filled.
		assertEquals(View.INVISIBLE, body.getVisibility());
		StubServer.serve();
		liveRefresh.performClick();
		Wait.until("the live details", () -> body.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, liveRefresh.getVisibility());
	}

	@Test
	public void roundsStayWithinOneAndTheLastRound() throws Exception {
		// Two rounds, the second current: a load past either end would empty the schedule or show the current round.
		StubServer.serve("\"rounds\": {\"max\":38,\"cur\":9}", "\"rounds\": {\"max\":2,\"cur\":2}", "\"rnd\":7,", "\"rnd\":1,", "\"rnd\":8,", "\"rnd\":2,");
		VideoActivity va = start();
		open(va, "英超赛程", R.id.Match_List);
		assertEquals("本轮", title(va));
		click(va, R.id.Match_Schedule_NextWeek);
		// settle is used in place of a wait because nothing should change; title and row count
		// prove round 2 stayed, 5 rows.
		MatchTabTest.settle();
		assertEquals("本轮", title(va));
		assertEquals(5, ((ListView) find(va, R.id.Match_List, null)).getCount());
		click(va, R.id.Match_Schedule_LastWeek);
		Wait.until("round 1", () -> "第1轮".equals(title(va)));
		// Round 1 is the first, so a further step back must leave round 1 and its 5 rows in place.
		click(va, R.id.Match_Schedule_LastWeek);
		MatchTabTest.settle();
		assertEquals("第1轮", title(va));
		assertEquals(5, ((ListView) find(va, R.id.Match_List, null)).getCount());
	}

	@Test
	public void pastSeasonsPageByTheLastItem1() throws Exception {
		// 24 more past-season items, 0910_1 .. 0910_24: the first page of 20 ends at 0910_9.
		StringBuilder more = new StringBuilder("\"videos\": [");
		for (int i = 1; i <= 24; i++)
			more.append("{\"id\":\"7").append(100 + i).append("\",\"item1\":\"0910_").append(i)
					.append("\",\"teams\":[],\"date\":\"2010-05-01 20:00\",\"hot\":1,\"len\":1000,\"title\":\"09/10赛季 第")
					.append(i).append("期\",\"desc\":\"\"},");
		StubServer.serve("\"videos\": [", more.toString());
		VideoActivity va = start();
		ListView seasons = (ListView) open(va, "英超放大镜", R.id.child_click_List);
		// 20 items and one footer: the first page stops at 20 although more items are served.
		assertEquals(20, seasons.getAdapter().getCount() - 1);
		// The footer is row 20; its next-page text must be visible for a click on it to load more.
		View footer = seasons.getAdapter().getView(20, null, seasons);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.FooterView_TextView_NextPage).getVisibility());
		seasons.performItemClick(footer, 20, 20);
		// 29 = 20 from the first page + 8 items, 0910_8 .. 0910_1 + the footer.
		Wait.until("the second page", () -> ((ListView) find(va, R.id.child_click_List, null)).getAdapter().getCount() == 29);
		ListView all = (ListView) find(va, R.id.child_click_List, null);
		// The next page follows on from the last item1 of the one before, 0910_9: 0910_8 .. 0910_1.
		assertEquals("09/10赛季 第8期", ((LeagueItem) all.getAdapter().getItem(20)).getTitle());
	}

	/** An empty first page of past seasons leaves their section out. */
	@Test
	public void noPastSeasonsLeaveTheirSectionOut() throws Exception {
		// The item1 key is renamed to item0 in the served data, which yields the empty first page.
		StubServer.serve("\"item1\"", "\"item0\"");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		VideoActivity va = (VideoActivity) main.getLocalActivityManager().getCurrentActivity();
		// start() cannot be used here, since it waits for four groups.
		Wait.background();
		Wait.until("three sections", () -> pane(va).getExpandableListAdapter().getGroupCount() == 3);
		assertNull(find(va, R.id.groupTo, "英超放大镜"));
	}

	@Test
	public void tableParseTakesNumbersOrTextAndSkipsOddRows() {
		ScoreBoardParser p = new ScoreBoardParser("{\"result\":{\"status\":{\"code\":0},\"data\":[{\"team_order\":1,"
				+ "\"team_chinese\":\"曼联\",\"score\":\"24\",\"truegoal\":-3},7,{\"team_order\":\"2\"}]}}");
		assertEquals(2, p.getList().size());
		assertEquals("1", p.getList().get(0).getTeam_order());
		assertEquals("24", p.getList().get(0).getScore());
		assertEquals("-3", p.getList().get(0).getTruegoal());
		assertEquals("", p.getList().get(1).getScore());
		// Without a data array the list is null, not empty.
		assertNull(new ScoreBoardParser("{\"result\":{\"status\":{\"code\":0}}}").getList());
	}
}
