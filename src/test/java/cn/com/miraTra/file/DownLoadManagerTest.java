/*
 * Runs DownLoadManager against a local HttpServer on a free port, and counts a download as
 * finished when a broadcast carries the item's action and a progressBarState of 100. The first
 * task fetches the whole body into the URL's cache file; the second puts the first 10 bytes in a
 * file named part beside it and asks for the rest from offset 10.
 */
package cn.com.miraTra.file;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cn.com.miraTra.eplvideo.Wait;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Downloads from a server of the test's own that, like many, sends no length (chunked) and honours Range. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadManagerTest {

	static final byte[] BODY = "0123456789abcdefghijklmnopqrstuvwxyz".getBytes(StandardCharsets.US_ASCII);
	static HttpServer server;

	@BeforeClass
	public static void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			String range = x.getRequestHeaders().getFirst("Range");
			// Every non-digit is dropped from the Range header, so bytes=10- gives 10; no header
			// gives 0 and a full answer.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			// A length of 0 makes HttpServer send the body chunked, with no Content-Length; 206
			// marks a partial answer.
			x.sendResponseHeaders(range == null ? 200 : 206, 0);
			// From 10 this writes the 26 bytes a to z of the 36, which completes the part file.
			x.getResponseBody().write(BODY, from, BODY.length - from);
			x.close();
		});
		server.start();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	static boolean finished(Application app, String action) {
		return shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> action.equals(i.getAction()) && i.getIntExtra("progressBarState", 0) == 100);
	}

	@Test
	public void downloadsWithoutALengthAndResumesAPartialFile() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DownLoadManager manager = new DownLoadManager(app);
		manager.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/flag.png";
		// An item without a file name is stored under its URL's cache name.
		manager.addTask(app, new DownLoadItem(url, "whole"));
		Wait.until("the whole file", () -> finished(app, "whole"));
		assertArrayEquals(BODY, Files.readAllBytes(new File(manager.getFilePathByURL(app, url)).toPath()));

		File part = new File(new File(manager.getFilePathByURL(app, url)).getParent(), "part");
		Files.write(part.toPath(), Arrays.copyOf(BODY, 10));
		manager.addTask(app, new DownLoadItem(url, "part", 10, "rest"));
		Wait.until("the rest", () -> finished(app, "rest"));
		assertArrayEquals(BODY, Files.readAllBytes(part.toPath()));
	}
}
