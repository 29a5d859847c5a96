/*
 * Robolectric tests for NewsService polling. Each test sets the local hour by shifting the default
 * time zone, then starts the service and advances the service's own looper past its first poll. It
 * then checks the notifications, the push ids recorded through DBManager, and the activity a
 * tapped notification starts. StubServer supplies the replies. The default zone is restored after
 * each test so later tests see the real one.
 */
package cn.com.miraTra.eplvideo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import cn.com.miraTra.eplvideo.db.DBManager;
import cn.com.miraTra.eplvideo.db.SharedPreferenceData;
import cn.com.miraTra.eplvideo.ui.LiveDetailsActivity;
import cn.com.miraTra.eplvideo.ui.MainActivity;
import cn.com.miraTra.eplvideo.ui.R;
import cn.com.miraTra.eplvideo.ui.VideoActivity;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsServiceTest {

	/**
	 * Captured once when the class loads, before any test shifts the zone.
	 */
	static final TimeZone ZONE = TimeZone.getDefault();
	final Application app = RuntimeEnvironment.getApplication();
	final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@After
	public void zone() {
		TimeZone.setDefault(ZONE);
	}

	/** Makes the local hour of the day h (SinaUtils.getCurrentHour reads the default time zone). */
	static void hour(int h) {
		// Adding 24 and taking the remainder again fixes Java's negative remainder. For example,
		// UTC hour 20 and h 12 give (−8 + 24) % 24 = 16, which is above 12, so the zone becomes
		// GMT-08:00, where it is 12:00.
		int off = ((h - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24 + 24) % 24;
		// %+03d writes a sign and two digits, e.g. -8 becomes "-08".
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", off > 12 ? off - 24 : off)));
	}

	/** Starts the service with this intent and lets its first poll (2 s after the start) run. */
	static void poll(Intent start) {
		// startCommand(0, 1) delivers the intent with flags 0 and start id 1.
		NewsService service = Robolectric.buildService(NewsService.class, start).create().startCommand(0, 1).get();
		// The polls run on the service's private looper, not the main one, so that looper is read
		// reflectively and its clock advanced by 3 seconds.
		Looper looper = ReflectionHelpers.getField(service, "mServiceLooper");
		shadowOf(looper).idleFor(Duration.ofSeconds(3));
	}

	Intent start() {
		return new Intent(app, NewsService.class).putExtra(NewsService.ActionType, NewsService.Action_LiveVideo);
	}

	/**
	 * Replays the notification's saved intent into VideoActivity and returns the activity it then
	 * starts, or null if it starts none.
	 */
	Intent tap(Notification n) {
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		Robolectric.buildActivity(VideoActivity.class, tap).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void startedWithTheAppNotifiesLivePushAndTapOpensTheMatch() {
		hour(12);
		// Setting up MainActivity must itself start NewsService; that queued service intent is the
		// one polled.
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(NewsService.class.getName(), start.getComponent().getClassName());
		poll(start);

		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		Notification n = shown.get(0);
		assertEquals("热刺VS维冈 23:00 视频直播即将开始", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("热刺VS维冈 23:00 视频直播即将开始", n.tickerText.toString());
		// All three ids from the reply must be recorded, even though only one notification is
		// shown.
		for (long id : new long[] { 5001, 5002, 5003 }) {
			assertTrue(DBManager.getInstance().isLivePushVideoExist(app, id));
		}
		Intent details = tap(n);
		assertEquals(LiveDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("120904", details.getStringExtra("LiveID"));
	}

	/** Polls only while push is on; from 0:00 to 6:59 only if night push is on too. */
	@Test
	public void pushSwitchAndNightRule() {
		// Each row is: push on, night push on, hour, expected notification count. Hour 6 is still
		// night and hour 7 is not.
		Object[][] cases = { { false, true, 12, 0 }, { true, false, 6, 0 }, { true, false, 7, 1 },
				{ true, true, 3, 1 } };
		for (Object[] c : cases) {
			// Dropping the database and the notifications in each case stops a push recorded in an
			// earlier case from suppressing the next.
			app.deleteDatabase("Premier.db");
			nm.cancelAll();
			SharedPreferenceData.writeBooleanSp(app, R.string.key_push_status, (Boolean) c[0]);
			SharedPreferenceData.writeBooleanSp(app, R.string.key_push_night_status, (Boolean) c[1]);
			hour((Integer) c[2]);
			poll(start());
			assertEquals("push " + c[0] + ", night " + c[1] + ", hour " + c[2], c[3], shadowOf(nm).size());
		}
	}

	/** A push the DB has seen is not notified again; a multi-match push (no match id) opens no details. */
	@Test
	public void notifiesOnlyWhatTheDbHasNotSeen() {
		hour(12);
		// Marking two of the three ids as seen leaves 5001 as the only unseen push.
		DBManager.getInstance().addLivePushVideoItem(app, 5002, "{}");
		DBManager.getInstance().addLivePushVideoItem(app, 5003, "{}");
		poll(start());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("英超第9轮今晚开战，多场比赛视频直播", n.tickerText.toString());
		// Exactly one broadcast with NewsService.Action goes out.
		assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(i -> NewsService.Action.equals(i.getAction())).count());
		// null means tapping started no activity.
		assertNull(tap(n));

		nm.cancelAll();
		// A second poll finds every id recorded and notifies nothing.
		poll(start());
		assertEquals(0, shadowOf(nm).size());
	}

	/** Destroying the service ends its polling thread. */
	@Test
	public void destroyEndsPolling() throws Exception {
		ServiceController<NewsService> service = Robolectric.buildService(NewsService.class, start()).create().startCommand(0, 1);
		Looper looper = ReflectionHelpers.getField(service.get(), "mServiceLooper");
		service.destroy();
		// The join waits at most 5 seconds, so a thread that outlives destroy fails the assertion
		// instead of hanging the run.
		looper.getThread().join(5000);
		assertFalse(looper.getThread().isAlive());
	}
}
