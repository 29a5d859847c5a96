/*
 * Test helpers that keep pace with app background work. background drains the AsyncTask serial
 * queue; until repeatedly runs the Robolectric main looper and checks a condition, failing after
 * 15 seconds.
 */
package cn.com.miraTra.eplvideo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

import java.util.function.BooleanSupplier;

/**
 * Lets the app's background work (AsyncTasks, threads, the stand-in server) finish while the main
 * looper runs what they post, until a condition holds.
 */
public class Wait {

	/** Waits until the AsyncTasks started so far have done their background part; what they post stays queued. */
	public static void background() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time, in order, so this latch task runs only after
		// every task queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
	}

	public static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs everything already posted to the main thread before each check, so results
			// delivered by background work are seen.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws, which ends the loop.
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
