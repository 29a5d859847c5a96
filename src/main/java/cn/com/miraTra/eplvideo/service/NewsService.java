/*
 * Polls a live-push feed in the background and turns each new item into a status-bar notification
 * plus an app-wide broadcast. Callers start it through doAction or an Intent carrying ActionType,
 * and onStartCommand forwards that type to a Handler on a private background HandlerThread. Only
 * Action_LiveVideo schedules HeaderLineRunnable, which fetches the feed through getHeadLine,
 * checks the push and night-time preferences, then re-posts itself on the same Handler. Polling
 * therefore continues until onDestroy removes the runnable and quits the looper. Item ids already
 * recorded through DBManager are skipped, so each pushed item is announced once.
 */
package cn.com.miraTra.eplvideo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import cn.com.miraTra.eplvideo.client.ClientManager;
import cn.com.miraTra.eplvideo.client.Format;
import cn.com.miraTra.eplvideo.client.LivePushItem;
import cn.com.miraTra.eplvideo.client.LivepushParser;
import cn.com.miraTra.eplvideo.db.DBManager;
import cn.com.miraTra.eplvideo.db.SharedPreferenceData;
import cn.com.miraTra.eplvideo.ui.R;
import cn.com.miraTra.eplvideo.ui.VideoActivity;
import cn.com.miraTra.http.SinaHttpResponse;
import cn.com.miraTra.utils.SinaUtils;

import java.util.List;

public class NewsService extends Service {

	/**
	 * Action is the broadcast action that sendHeadLineBroadcast sends; it is built from the class
	 * name.
	 */
	public static final String Action = NewsService.class.getName() + ".action";
	public static final String ActionType = "ActionType";
	public static final String ActionString = "ActionString";
	/**
	 * Action_UnKnown is the default when an Intent has no ActionType extra, and handleMessage
	 * ignores it.
	 */
	public static final int Action_UnKnown = 1;
	public static final int Action_LiveVideo = 2;//直播

	// Binder given to clients
	private final IBinder mBinder = new LocalBinder();
	/**
	 * The looper of the background thread; quitting it in onDestroy ends that thread.
	 */
	private volatile Looper mServiceLooper;
	private volatile Handler mHandler = null;
	private boolean isRegisterReceiver = false;
	private NotificationManager mNotificationManager = null;
	/**
	 * A single runnable instance lets removeCallbacks find and cancel a pending poll by identity.
	 */
	private HeaderLineRunnable headerLineRunnable = new HeaderLineRunnable();

	private ClientManager offLineClient = ClientManager.getInstance();
	
	/**
	 * 5 * 60 * 1000 = 300000 ms, i.e. five minutes between polls.
	 */
	private static final int SLEEP_PERIOD = 5 * 60 * 1000;
	
	@Override
	public void onCreate() {
		super.onCreate();
		SinaUtils.log(getClass(), "##onCreate()");
		// The handler must exist before onStartCommand posts to it, and Android always calls
		// onCreate first.
		initHandler();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SinaUtils.log(getClass(), "##onDestroy()");
		unRegisterReceiver();
		// Pending polls are removed before the looper quits; a poll that is already running still
		// finishes.
		stopPullHeadLineNews();
		mServiceLooper.quit();
	}

	/**
	 * Class used for the client Binder. Because we know this service always runs in the same process as its clients, we
	 * don't need to deal with IPC.
	 */
	public class LocalBinder extends Binder {
		public NewsService getService() {
			return NewsService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		SinaUtils.log(getClass(), "##onBind()");
		return mBinder;
	}

	/**
	 * With START_STICKY the system may restart the service with a null intent, which
	 * checkOnStartCommandIntent ignores, so polling does not resume until the next explicit start.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		SinaUtils.log(getClass(), "##Received start id " + startId + ": " + intent);
		checkOnStartCommandIntent(intent);
		return Service.START_STICKY;
	}

	private void checkOnStartCommandIntent(Intent intent) {
		if (intent != null) {
			int type = intent.getIntExtra(ActionType, Action_UnKnown);
			notifyHandler(type);
		}
	}

	private void notifyHandler(int w) {
		// The message's what field carries the action type, which handleMessage switches on.
		Message msg = mHandler.obtainMessage(w);
		mHandler.sendMessage(msg);
	}
	
	private void initHandler() {
		// Background priority keeps the network fetch and database work off the main thread.
		final HandlerThread thread = new HandlerThread("NewsService", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		mServiceLooper = thread.getLooper();
		mHandler = new Handler(mServiceLooper) {
			// handle message here
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Action_LiveVideo:
					// Repeated Action_LiveVideo starts reset the poll timer instead of stacking
					// extra runnables.
					startPullHeadLineNews();
					break;
				}
			}
		};
	}

	/**
	 * isRegisterReceiver records the registration so that unRegisterReceiver calls
	 * unregisterReceiver only while it is set.
	 */
	public void registerNetReceiver() {
		isRegisterReceiver = true;
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);
	}

	private void unRegisterReceiver() {
		if (isRegisterReceiver) {
			unregisterReceiver(mReceiver);
			isRegisterReceiver = false;
		}
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		int type = -1;

		public void onReceive(Context context, Intent intent) {
			NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (networkInfo != null) {
				type = networkInfo.getType();
				if (type == ConnectivityManager.TYPE_WIFI && !networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					networkInfo.getState().equals(NetworkInfo.State.CONNECTED);
				}
			}
		}
	};

	private void startPullHeadLineNews() {
		// Removing first guarantees at most one pending poll; the first fetch runs 2000 ms after
		// the start request.
		mHandler.removeCallbacks(headerLineRunnable);
		mHandler.postDelayed(headerLineRunnable, 2000);
		SinaUtils.log(getClass(), "PullHeadLineNews:started");
	}

	private void stopPullHeadLineNews() {
		mHandler.removeCallbacks(headerLineRunnable);
		SinaUtils.log(getClass(), "PullHeadLineNews:stopped");
	}

	/**
	 * 头条内容
	 */
	private void getHeadLine() {
		// Both preferences default to true when they were never saved.
		boolean isPushOpen = SharedPreferenceData.getBooleanSp(getApplicationContext(), R.string.key_push_status, true);
		boolean isPushNightOpen = SharedPreferenceData.getBooleanSp(getApplicationContext(), R.string.key_push_night_status, true);
		// Example: with push on and night push off, an hour of 3 returns early, while an hour of 8
		// goes on to fetch.
		if (isPushOpen) {
			if(isNight()){
				if(!isPushNightOpen){
					return;
				}
			}
		}else{
			SinaUtils.log(getClass(), "HeadLine is closed");
			return;
		}
		SinaUtils.log(getClass(), "getLivePush()");
		ClientManager client = ClientManager.getInstance();
		LivepushParser livePushParser = client.getLivePush(Format.json);
		// Notifications are sent only when the response code is Success and the list is non-empty;
		// any other result waits for the next poll.
		if (SinaHttpResponse.Success == livePushParser.getCode()) {
			List<LivePushItem> list = livePushParser.getList();
			if (list != null && list.size() > 0) {
				noticeHeadLine(list);
			}
		}
	}

	private void noticeHeadLine(List<LivePushItem> list) {
		if(list == null || list.isEmpty()){
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			LivePushItem item = list.get(i);
			// The database acts as a record of ids already announced, so an item seen in several
			// polls is notified once.
			boolean isExist = DBManager.getInstance().isLivePushVideoExist(getApplicationContext(), item.getId());
			if (!isExist) {
				boolean isMulti = item.isMulti();
				// 单场直播，直接通知
				if (!isMulti) {
					startHeadLineNotification(item.getContent(),item.getVid());//显示状态栏通知
					sendHeadLineBroadcast(item.getContent());
				} else if (isMulti) {// 多场直播
					// Multi-match items pass vid -1 rather than a single video id.
					startHeadLineNotification(item.getContent(),-1);
					sendHeadLineBroadcast(item.getContent());// 发广播
				} 

				// The id and its JSON are stored only after notifying, which marks the item as
				// handled for later polls.
				DBManager.getInstance().addLivePushVideoItem(getApplicationContext(), item.getId(),
						item.getJson());
			}

		}
	}

	private void startHeadLineNotification(String news,long vid) {
		// The drawable id doubles as the notification id, so each headline replaces the previous
		// one; when several new items arrive in one poll, only the last stays visible.
		int NOTIFICATION_ID = R.drawable.icon_notify;
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Intent intent = new Intent();
		intent.setClass(this, VideoActivity.class);
		intent.putExtra(ActionType, Action_LiveVideo);
		intent.putExtra("vid", vid);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// extras, so tapping opens VideoActivity with the latest vid.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification(NOTIFICATION_ID, news, System.currentTimeMillis());
		String contentTitle = "\u82f1\u8d85\u89c6\u9891HD\u76f4\u64ad";
		notification.setLatestEventInfo(this, contentTitle, news, contentIntent);
		// The notification is removed when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Plays the user's default notification sound.
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(this.getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
		notification.sound = uri;
		mNotificationManager.notify(NOTIFICATION_ID, notification);
		
	}

	private void sendHeadLineBroadcast(String news) {
		Intent intent = new Intent(Action);
		intent.putExtra(ActionType, Action_LiveVideo);
		intent.putExtra("vid", news);
		NewsService.this.sendBroadcast(intent);
	}

	private final class HeaderLineRunnable implements Runnable {

		public void run() {
			getHeadLine();
			// Re-posting after the fetch measures the five-minute interval from the end of each
			// poll.
			mHandler.postDelayed(this, SLEEP_PERIOD);
		}
	}
	/**
	 * Hours 0 through 6 count as night; hour 7 and later do not.
	 */
	private boolean isNight(){
		boolean isNight = false;
		int h = SinaUtils.getCurrentHour();
		if(h >= 0 && h < 7){
			isNight = true;
		}
		return isNight;
	}
	/**
	 * Starts the service with the given type in the ActionType extra; passing Action_LiveVideo
	 * begins polling.
	 */
	public static void doAction(Context context, int type){
		Intent it = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt(NewsService.ActionType, type);
		it.putExtras(bundle);
		it.setClass(context, NewsService.class);
		context.startService(it);
	}
}
