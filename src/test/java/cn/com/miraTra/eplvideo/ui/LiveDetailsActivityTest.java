/*
 * Robolectric tests for reaching LiveDetailsActivity. They cover push intents routed by
 * MainActivity, the refresh button after an empty reply, the play and share buttons, and a pause
 * that races the load. The activity intent MainActivity starts is replayed into a built
 * LiveDetailsActivity. StubServer.restore after each test undoes any reply a test changed with
 * serve.
 */
package cn.com.miraTra.eplvideo.ui;

import static cn.com.miraTra.eplvideo.ui.LiveTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.com.miraTra.eplvideo.Wait;
import cn.com.miraTra.weibo.ui.PublishWeiboActivity;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LiveDetailsActivityTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@After
	public void data() {
		StubServer.restore();
	}

	/**
	 * vid goes in as a long extra; ActionType 2 selects vid routing.
	 */
	static Intent push(long vid) {
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ActionType", 2).putExtra("vid", vid);
	}

	/** ActionType 2 routes by vid: above 0 the match's live details, below 0 the 直播 tab, 0 nothing; also on a new intent. */
	@Test
	public void pushIntentRoutesByVid() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, push(120903)).setup();
		MainActivity main = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LiveDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("120903", details.getStringExtra("LiveID"));
		// Rnd defaults to -1 here, so 0 shows the extra was set.
		assertEquals(0, details.getIntExtra("Rnd", -1));
		// Opening the details leaves MainActivity on its first tab.
		assertEquals(0, main.getTabHost().getCurrentTab());

		// newIntent takes the same routing as the launch intent.
		controller.newIntent(push(-1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof LiveActivity);

		// Back on tab 0, so any wrong tab switch by the next intents would show.
		main.getTabHost().setCurrentTab(0);
		controller.newIntent(push(0));
		// Neither vid 0 nor ActionType 1 starts an activity or moves off tab 0.
		controller.newIntent(push(120903).putExtra("ActionType", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(0, main.getTabHost().getCurrentTab());
	}

	@Test
	public void liveDetailsByIdRefreshesPlaysAndShares() throws Exception {
		// With the reply changed by serve, match 120903 does not come back, so only the refresh
		// button appears and the body stays invisible.
		StubServer.serve("\"id\":\"120903\"", "\"id\":\"120999\"");
		Robolectric.buildActivity(MainActivity.class, push(120903)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		LiveDetailsActivity details = Robolectric.buildActivity(LiveDetailsActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		View refresh = details.findViewById(R.id.LiveDetails_Refresh);
		Wait.until("the refresh button after no match came", () -> refresh.getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, details.findViewById(R.id.LiveDetails_Body).getVisibility());

		// Restoring the normal reply lets the click load the match.
		StubServer.restore();
		refresh.performClick();
		Wait.until("the match", () -> details.findViewById(R.id.LiveDetails_Body).getVisibility() == View.VISIBLE);
		View screen = details.getWindow().getDecorView();
		assertEquals("2012-10-28 20:30 埃弗顿 2 VS 2 利物浦 埃弗顿 VS 利物浦", text(screen, R.id.LiveDetails_Time) + " "
				+ text(screen, R.id.LiveDetails_HomeName) + " " + text(screen, R.id.LiveDetails_VS) + " "
				+ text(screen, R.id.LiveDetails_AwayName) + " " + text(screen, R.id.LiveDetails_Intro));

		// Play starts an ACTION_VIEW intent on the match's stream URL.
		details.findViewById(R.id.LiveDetails_Play).performClick();
		Intent play = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://video.example/live/120903.m3u8", play.getDataString());

		// Share opens PublishWeiboActivity with type 2 and content made of the match title, a
		// space and the stream URL.
		details.findViewById(R.id.LiveDetails_Share).performClick();
		Intent share = shadowOf(details).getNextStartedActivity();
		assertEquals(PublishWeiboActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(2, share.getIntExtra("type", 0));
		assertEquals("埃弗顿 VS 利物浦 http://video.example/live/120903.m3u8", share.getStringExtra("content"));
	}

	/** A pause that cancels the load after its match came still shows the match. */
	@Test
	public void aPauseAfterTheMatchCameShowsIt() throws Exception {
		Robolectric.buildActivity(MainActivity.class, push(120903)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<LiveDetailsActivity> controller;
		// The stand-in holds the reply back until the screen is up.
		synchronized (StubServer.class) {
			controller = Robolectric.buildActivity(LiveDetailsActivity.class, open).setup();
		}
		// Only the background part has finished here; its result is still queued on the main
		// looper when pause runs. The pause therefore cancels a load whose data has already come.
		Wait.background();
		controller.pause();
		// Delivers whatever the load posted, now after the pause.
		shadowOf(Looper.getMainLooper()).idle();
		controller.resume();
		View screen = controller.get().getWindow().getDecorView();
		// The body must be visible after resume without any further load.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.LiveDetails_Body).getVisibility());
		assertEquals("埃弗顿 2 VS 2 利物浦", text(screen, R.id.LiveDetails_HomeName) + " " + text(screen, R.id.LiveDetails_VS) + " "
				+ text(screen, R.id.LiveDetails_AwayName));
	}
}
