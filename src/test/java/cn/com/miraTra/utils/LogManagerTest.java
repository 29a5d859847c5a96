/*
 * Checks LogManager's client log: without usable external storage no file is made, and with
 * storage mounted each start and tab click adds a line to the file. Once the file has grown past
 * its limit, the next action uploads the whole file to the stub server and empties it. newProcess
 * clears the private static logManager, so getInstance builds a fresh instance for the storage
 * state each test sets.
 */
package cn.com.miraTra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.widget.TabWidget;

import cn.com.miraTra.eplvideo.Wait;
import cn.com.miraTra.eplvideo.ui.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	private static String read(File f) {
		try {
			// A file not yet created reads as empty, so waits can poll before the first write.
			return f.exists() ? Files.readString(f.toPath()) : "";
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A new process: no log manager yet. */
	private static void newProcess() throws Exception {
		Field single = LogManager.class.getDeclaredField("logManager");
		single.setAccessible(true);
		single.set(null, null);
	}

	/** Without the external storage directory the log is kept in the cache directory, where no file is made. */
	@Test
	public void noExternalStorageDirectoryMakesNoLog() throws Exception {
		// The directory under target is never created, so no log file can be made there.
		ShadowEnvironment.setExternalStorageDirectory(new File("target/no-storage").toPath());
		newProcess();
		LogManager log = LogManager.getInstance(RuntimeEnvironment.getApplication());
		log.writeClientLog("navi_video");
		assertFalse(log.isLogFileExists());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void eachActionIsLoggedAndTheFileIsUploadedOnceItPassesItsLimit() throws Exception {
		// reset comes first, since the wait below expects exactly one recorded upload.
		StubServer.reset();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		newProcess();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabWidget tabs = main.getTabHost().getTabWidget();
		File log = new File(Environment.getExternalStorageDirectory(), "sina/eplVideoHD/log/miraTra_Premier_log.txt");
		Wait.until("start logged", () -> read(log).contains(" sysname:Android sysver:"));
		// Tab 3 is logged as funid:navi_setup, tab 0 as funid:navi_video.
		tabs.getChildTabViewAt(3).performClick();
		Wait.until("tab logged", () -> read(log).contains("funid:navi_setup "));
		assertTrue(read(log).contains(" appver:1.0.0 appname:SinaPremierLeague\n"));

		// Earlier use has filled the file up to its limit: the next action sends it.
		Files.writeString(log.toPath(), "x".repeat(30 * 1024) + "\n", StandardOpenOption.APPEND);
		// Appending 30 × 1024 = 30720 x characters passes the limit, so clicking tab 0 logs
		// navi_video and then sends the whole file.
		tabs.getChildTabViewAt(0).performClick();
		// Uploads are read from StubServer's private logs list, one map of posted fields per
		// upload.
		Field f = StubServer.class.getDeclaredField("logs");
		f.setAccessible(true);
		List<Map<String, Object>> uploads = (List<Map<String, Object>>) f.get(null);
		// The wait also needs the file emptied after it was sent.
		Wait.until("upload", () -> uploads.size() == 1 && log.length() == 0);
		String sent = (String) uploads.get(0).get("log");
		assertTrue(sent.contains("funid:navi_setup ") && sent.contains("xxx\n") && sent.contains("funid:navi_video "));
		assertEquals(15, ((String) uploads.get(0).get("file_name")).length());
	}
}
