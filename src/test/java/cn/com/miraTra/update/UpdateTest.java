/*
 * Checks the update path end to end against the stub server. At startup MainActivity offers a
 * newer version; accepting starts SinaService with the download URL, and the service downloads the
 * file, shows a notice meanwhile, then refuses to install it on a signature mismatch. Each test
 * grants phone-state and storage permissions and mounts external storage first, version() rewrites
 * the served version and package path, and @After restores the default answers. A 404 download
 * must never reach the install step, and only a strictly newer version is offered.
 */
package cn.com.miraTra.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import cn.com.miraTra.eplvideo.Wait;
import cn.com.miraTra.eplvideo.service.SinaService;
import cn.com.miraTra.eplvideo.ui.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private Application app;

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Before
	public void install() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void data() {
		StubServer.restore();
	}

	/** The stand-in's version file names version v. */
	private static void version(String v) throws Exception {
		// Two pairs: the version 1.0.0 becomes v, and the package path update.apk becomes
		// ../stubs/update.apk.
		StubServer.serve("\"version\":\"1.0.0\"", "\"version\":\"" + v + "\"", "\"update.apk\"", "\"../stubs/update.apk\"");
	}

	@Test
	public void newerVersionAtStartIsDownloadedAndTheSignatureCheckRefusesTheStandInFile() throws Exception {
		version("1.1.0");
		Robolectric.buildActivity(MainActivity.class).setup();
		Wait.until("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本：1.1.0", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		// The push service started with the app comes first.
		while (!SinaService.class.getName().equals(start.getComponent().getClassName())) {
			start = shadowOf(app).getNextStartedService();
		}
		assertEquals("http://dl.example/eplvideo.apk", start.getStringExtra(SinaService.ActionString));

		ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// While the stand-in holds the download back, the notice shows.
		synchronized (StubServer.class) {
			// The service starts while the lock on StubServer.class is held, so the notice can be
			// counted before the download ends.
			Robolectric.buildService(SinaService.class, start).create().startCommand(0, 1);
			Wait.until("download notice", () -> notices.size() == 1);
			assertEquals("正在下载英超视频...", shadowOf(notices.getAllNotifications().get(0)).getContentTitle().toString());
		}
		Wait.until("install decision", () -> ShadowLog.getLogsForTag("Update").stream()
				.anyMatch(l -> l.msg.equals("installApp-signature_mismatch")));
		// After the download the notice is gone, the file under sina/eplvideoHD holds the served
		// bytes, and no installer activity was started.
		assertEquals(0, notices.size());
		File apk = new File(Environment.getExternalStorageDirectory(), "sina/eplvideoHD/eplvideo.apk");
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/update.apk")), Files.readAllBytes(apk.toPath()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A download the server answers with 404 is not taken for the update. */
	@Test
	public void aMissingUpdateFileIsNotInstalled() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Robolectric.buildService(SinaService.class, new Intent(app, SinaService.class).putExtra(SinaService.ActionType, SinaService.Type_Update)
				.putExtra(SinaService.ActionString, "http://dl.example/missing.apk")).create().startCommand(0, 1);
		Wait.until("the refused download", () -> notices.size() == 0 && ShadowLog.getLogsForTag("FileUtils").stream()
				.anyMatch(l -> l.msg.equals("downloadFile response statusCode = 404")));
		// The pause and the looper idle give any late install step time to log before the check
		// that none did.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowLog.getLogsForTag("Update").stream().filter(l -> l.msg.startsWith("installApp")).count());
	}

	@Test
	public void onlyAStrictlyNewerVersionIsOffered() throws Exception {
		// Each pair is the served version and the expected offer, null for none: 1.0.10 is newer
		// than 1.0.0, while 1.0, 1.0.0 and 0.9.9 are not; c[0] is the failure message, naming the
		// case.
		String[][] cases = { { "1.0.10", "1.0.10" }, { "1.0", null }, { "1.0.0", null }, { "0.9.9", null } };
		for (String[] c : cases) {
			version(c[0]);
			OnlineVersion offered = new CheckVersion().checkUpdate(app);
			assertEquals(c[0], c[1], offered == null ? null : offered.getName());
		}
	}
}
