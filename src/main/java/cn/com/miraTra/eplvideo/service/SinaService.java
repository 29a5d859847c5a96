/*
 * Downloads an app update on a worker thread and installs it when the download succeeds. A start
 * Intent with ActionType Type_Update and a URL in ActionString becomes a Handler message. That
 * handler, created in onCreate on the thread running the service callbacks, starts an
 * UpdateThread. The thread shows a download notification, downloads, removes the notification and,
 * on success, posts Type_UpdateOver back to the handler so that installApp runs on that same
 * thread. Only one UpdateThread is tracked: a new request or onDestroy interrupts the current one.
 */
package cn.com.miraTra.eplvideo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.com.miraTra.eplvideo.ui.MainActivity;
import cn.com.miraTra.eplvideo.ui.R;
import cn.com.miraTra.update.Update;
import cn.com.miraTra.utils.SinaUtils;

public class SinaService extends Service {

	public static final int Type_UnKnown = 0;
	public static final int Type_Update = 2;
	/**
	 * Private because only UpdateThread's success path sends it.
	 */
	private static final int Type_UpdateOver = 3;

	public static final String ActionType = SinaService.class.getSimpleName() + "_ActionType";
	public static final String ActionString = SinaService.class.getSimpleName() + "_ActionString";
	public static final String ActionObject = SinaService.class.getSimpleName() + "_ActionObject";

	private MyHandler mHandler = null;
	
	@Override
	public IBinder onBind(Intent i) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SinaUtils.log(getClass(), "onCreate()");
		initHandler();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		SinaUtils.log(getClass(), "onStart()");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Interrupts the running download thread; whether the download actually stops depends on
		// Update.
		stopUpdate();//终止升级
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SinaUtils.log(getClass(), "onStartCommand()  flags=" + flags + "  startId=" + startId);
		checkOnStartCommandIntent(intent);
		// START_REDELIVER_INTENT makes the system deliver the last start intent again after the
		// process is killed, so the update request and its URL are retried.
		return Service.START_REDELIVER_INTENT;
	}

	private void initHandler() {
		// A Handler built without a looper argument binds to the calling thread's looper, here the
		// main thread that runs onCreate.
		mHandler = new MyHandler();
	}

	private void checkOnStartCommandIntent(Intent intent) {
		if (intent != null) {
			int type = intent.getIntExtra(ActionType, Type_UnKnown);
			switch (type) {
			case Type_Update:
				String url = intent.getStringExtra(ActionString);
				SinaUtils.log(getClass(), "url=========" + url);
				notifyStartUpdate(Type_Update, url);
				break;
			}
		}
	}

	private void notifyStartUpdate(int type, String url) {
		Message msg = mHandler.obtainMessage(type);
		// The URL travels in the message's data bundle under the same key used for the intent
		// extra.
		msg.getData().putString(ActionString, url);
		mHandler.sendMessage(msg);
	}

	private void startUpdate(Message msg) {
		if (msg != null) {
			String url = msg.getData().getString(ActionString);
			startUpdate(url);
		}
	}
	/**
	 * 终止升级下载
	 */
	private void stopUpdate(){
		if (updateThread != null) {
			SinaUtils.log(getClass(), "stopUpdate()");
			updateThread.interrupt();
		}
	}
	
	private void startUpdate(String url) {
		// The previous thread is interrupted and replaced, so updateThread always refers to the
		// newest request.
		if (updateThread != null) {
			updateThread.interrupt();
		}
		updateThread = new UpdateThread(url);
		updateThread.start();
	}

	private void notifyUpdateDownLoadOver(Update update) {

		Message msg = mHandler.obtainMessage(Type_UpdateOver);
		// The finished Update object is passed to the handler in msg.obj for installApp.
		msg.obj = update;
		mHandler.sendMessage(msg);
	}

	private void installApp(Message msg) {

		if (msg.obj != null) {
			Update update = (Update) msg.obj;
			if (update != null) {
				update.installApp(SinaService.this);
			}
		}
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Type_Update:
				startUpdate(msg);
				break;
			case Type_UpdateOver:
				installApp(msg);
				break;
			}
		}
	}

	/****************************************************************
	 * 升级
	 ****************************************************************/

	private final int Icon_ID = R.drawable.icon_notify;
	private NotificationManager updateNM = null;
	/**
	 * A fixed id lets cancelUpdateNotification remove exactly this notification.
	 */
	private final int Notification_ID_Update = 1000;
	private UpdateThread updateThread = null;

	public class UpdateThread extends Thread {
		private Update update = null;
		public UpdateThread(String url) {
			super();
			update = new Update(url);
		}

		@Override
		public void run() {
			starUpdateNotification("");
			// 下载
			boolean isSuccess = update.downloadUpdateFile(SinaService.this);
			// The notification is cancelled whether or not the download succeeded; only success
			// leads to installation.
			cancelUpdateNotification();
			if (isSuccess) {
				notifyUpdateDownLoadOver(update);
			}
		}
	}

	private void starUpdateNotification(String news) {
		if (updateNM == null) {
			updateNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);

		String appName = getString(R.string.app_name);
		// Tapping the download notification opens MainActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification(R.drawable.icon_notify, "下载" + appName, System.currentTimeMillis());
		String contentTitle = "正在下载" + appName + "...";
		notification.setLatestEventInfo(this, contentTitle, news, contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		updateNM.notify(Notification_ID_Update, notification);
	}

	private void cancelUpdateNotification() {
		if (updateNM != null) {
			updateNM.cancel(Notification_ID_Update);
		}
	}
}
