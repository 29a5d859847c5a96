/*
 * Runs file downloads on a pool of four threads and reports their progress as broadcasts. addTask
 * records the URL in a shared list and submits a DownLoadThread, which creates the target file,
 * reads the length, streams the body into the file in append mode and removes the URL from the
 * list when it ends. The list allows one queued or running task per URL, and every access to it is
 * synchronized on the list itself. start must be called before addTask because the pool is created
 * there; stop shuts the pool down, and running tasks return at their next read.
 */
package cn.com.miraTra.file;

import android.content.Context;
import android.content.Intent;
import android.webkit.URLUtil;

import cn.com.miraTra.utils.MD5;
import cn.com.miraTra.utils.SinaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class DownLoadManager {

	/**
	 * Created by start and null until then.
	 */
	private ExecutorService executorService;
	/**
	 * URLs of tasks that are queued or running, guarded by the list's own monitor.
	 */
	private List<String> list_URL_DownLoading;
	/**
	 * Downloads go in this folder below the base path from SinaUtils.getAbsPathByRelpath; each
	 * task creates the folder if it is missing.
	 */
	private String relativePath = "sina" + File.separatorChar + "eplvideoHD"
			+ File.separatorChar;
	private Context context;

	public DownLoadManager(Context context) {
		list_URL_DownLoading = new ArrayList<String>();
		this.context = context;

	}

	// 封装方法
	public void addTask(Context context, DownLoadItem down) {
		// A URL already in the list is logged and skipped, so a second request for the same
		// download does nothing.
		if (!isDownLoading(down)) {
			synchronized (list_URL_DownLoading) {
				list_URL_DownLoading.add(down.getUrl());
			}
			try {
				// The task's constructor runs here on the caller's thread, so the folder and empty
				// file exist before the task is queued.
				executorService.submit(new DownLoadThread(context, down));
			} catch (Exception e) {
				e.printStackTrace();
				// Nothing runs for it, so the URL can be queued again.
				removedURLFromList(down.getUrl());
			}
		} else {
			SinaUtils.log(getClass(), "文件正在下载_URL： " + down.getUrl());
		}

	}

	/**
	 * A null item or null URL returns false, so it is never treated as a duplicate.
	 */
	private boolean isDownLoading(DownLoadItem down) {
		boolean is = false;
		if (down != null && down.getUrl() != null) {
			synchronized (list_URL_DownLoading) {
				if (list_URL_DownLoading.contains(down.getUrl())) {
					is = true;
				}
			}
		}
		return is;
	}

	private void removedURLFromList(String url) {
		synchronized (list_URL_DownLoading) {
			list_URL_DownLoading.remove(url);
		}
	}

	public void start() {
		// At most four downloads run at once; further tasks wait in the pool's queue.
		executorService = Executors.newFixedThreadPool(4);
	}

	public void stop() {
		if (executorService != null) {
			executorService.shutdown();// 停止线程池里面所有的线程
			synchronized (list_URL_DownLoading) {
				// Clearing lets the same URLs be added again once a new pool is started.
				list_URL_DownLoading.clear();
			}
		}
	}

	public boolean isStop() {
		return executorService.isShutdown();
	}

	/**
	 * Returns null for a null or invalid URL; otherwise the name is MD5.EncoderByMD5 of the URL.
	 */
	public String getFileNameByUrlMD5(String url) {
		String fileName = null;
		if (url != null && URLUtil.isValidUrl(url)) {
			fileName = MD5.EncoderByMD5(url);
		}
		return fileName;
	}

	/**
	 * Null when the URL has no name; otherwise the folder path and the name are joined with no
	 * separator added.
	 */
	public String getFilePathByURL(Context context, String url) {
		String filename = getFileNameByUrlMD5(url);
		String pathname = null;
		if (filename != null) {
			pathname = SinaUtils.getAbsPathByRelpath(context, relativePath)
					+ filename;
		}
		return pathname;
	}

	class DownLoadThread implements Runnable {
		private String url = null;
		private String fileName = null;
		private long fileLength = 0;
		private long finished = 0;
		private String intentName = null;
		private File downLoadFile = null;

		public DownLoadThread(Context context, DownLoadItem down) {
			this.url = down.getUrl();
			// An item without a file name is stored under its URL's cache name.
			this.fileName = down.getFileName() != null ? down.getFileName() : getFileNameByUrlMD5(url);
			// The item's length seeds the byte counter, so a partial file resumes instead of
			// restarting.
			this.finished = down.getFileLength();
			this.intentName = down.getIntentName();
			initDownLoadFile(context);
		}

		private void initDownLoadFile(Context context) {
			File dir = new File(SinaUtils.getAbsPathByRelpath(context,
					relativePath));
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// An existing file is kept as it is, which the append below relies on when resuming.
			downLoadFile = new File(dir, fileName);
			if (!downLoadFile.exists()) {
				try {
					downLoadFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void run() {
			// The first request has no Range header, so its length is the full file size. The loop
			// compares that with finished, which also counts the bytes already on disk.
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpResponse response = client.execute(httpGet);
				final HttpEntity entity = response.getEntity();
				// This first request only reads Content-Length. If the server sends none, the
				// value is -1 and the copy loop below runs to the end of the stream.
				fileLength = entity.getContentLength();
				SinaUtils.log(getClass(), "准备下载的文件_URL： " + url + " name="
						+ fileName + " len=" + fileLength);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {

				int count = 0;
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				if (finished > 0) {
					// Resumes after the bytes already in the file.
					httpGet.addHeader("Range", "bytes=" + finished + "-");
				}
				HttpResponse response = client.execute(httpGet);
				final HttpEntity entity = response.getEntity();
				// Append mode puts resumed bytes after those already in the file.
				FileOutputStream localFile = new FileOutputStream(downLoadFile,
						true);
				byte[] buffer = new byte[8 * 1024];
				int unreported = 0;
				InputStream is = entity.getContent();
				while (fileLength < 0 || finished < fileLength) {
					// Checked before each read, so stop ends the task within one buffer.
					if (executorService.isShutdown()) {
						return;
					}
					count = is.read(buffer);
					if (count < 0) {
						break;
					}
					finished += count;
					unreported += count;
					localFile.write(buffer, 0, count);

					// Broadcasts once more than 5% of the length has arrived since the last
					// report. Example: a new 1,000,000-byte file read in 8192-byte chunks reports
					// after the seventh read, when 57,344 bytes are unreported, and sends progress
					// 5.
					if (Float.parseFloat(Integer.toString(unreported))
							/ Float.parseFloat(Long.toString(fileLength)) > 0.05) {
						unreported = 0;
						int progressBarState = (int) (Float
								.parseFloat(Long.toString(finished)) / Float
								.parseFloat(Long.toString(fileLength)) * 100f);
						sendProgressBroadcast(progressBarState);
					}

				}
				localFile.close();
				// Aborting releases the connection even when the entity was not read to its end.
				httpGet.abort();
				// A stream that ended short of the length leaves the file unfinished.
				if (finished < fileLength) {
					return;
				}
				// Reports 100 after the loop, even when the last stretch stayed under 5%.
				sendProgressBroadcast(100);
				SinaUtils.log(this.getClass(), "完成文件下载_URL： " + url);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 将下载位置从list中删除
				removedURLFromList(url);
			}
		}

		/**
		 * Sends the file name, URL and percent under the item's action string, using the manager's
		 * context rather than the one passed to addTask.
		 */
		private void sendProgressBroadcast(int progress) {
			Intent intent = null;
			intent = new Intent(intentName);
			intent.putExtra("filename", fileName);
			intent.putExtra("fileURL", url);
			intent.putExtra("progressBarState", progress);
			context.sendBroadcast(intent);
		}
	}
}
