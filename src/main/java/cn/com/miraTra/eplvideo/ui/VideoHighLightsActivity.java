/*
 * Shows a list of highlight videos fetched from an address passed in the launching intent, and
 * plays the item the user taps. Loading runs in MyLoadAsyncTask, which fills the shared videoList
 * that the adapter displays. Progress and refresh changes are posted to MyHandler as messages 1 to
 * 3, so they run on the thread that created the handler. A broadcast whose action is this class's
 * name signals a finished picture download and triggers a redraw. A load starts from onResume only
 * while the list is empty, is cancelled in onPause and onDestroy, and the receiver is unregistered
 * in onDestroy.
 */
package cn.com.miraTra.eplvideo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.miraTra.eplvideo.adapter.VideoHighLightsAdapter;
import cn.com.miraTra.eplvideo.client.ClientManager;
import cn.com.miraTra.eplvideo.client.VideoItem;
import cn.com.miraTra.eplvideo.client.VideoParser;
import cn.com.miraTra.http.SinaHttpResponse;
import cn.com.miraTra.utils.SinaUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示集锦的页面
 */
public class VideoHighLightsActivity extends BaseListActivity {
	/**
	 * Address read from the "VideoURL" extra; when it is null or blank, no load ever starts.
	 */
	private String url = null;
	private BroadcastReceiver mBroadcastReceiver;

	private Button bt_Return = null;
	private TextView tv_Title = null;
	private ProgressBar progressBar = null;
	private ImageView iv_Refresh = null;
	private MyHandler mHandler = null;
	/**
	 * Backing list owned by the activity and shared with the adapter by reference, so it is
	 * cleared and refilled in place rather than replaced.
	 */
	private List<VideoItem> videoList = new ArrayList<VideoItem>();
	private VideoHighLightsAdapter mAdapter = null;
	/**
	 * Most recent load, kept so that a new load or onPause can cancel it.
	 */
	private MyLoadAsyncTask myLoadAsyncTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setExit_App(false);
		initView();
		setAdapter();
		// The handler is created here, on the main thread, so messages posted later from the
		// background task are handled on that thread.
		initHandler();
		initListeners();
		registerImagesReceiver();
		// The first load happens in onResume, which runs after onCreate, so url is already set by
		// then.
		getDataFromIntent();
	}

	private void getDataFromIntent() {
		url = this.getIntent().getStringExtra("VideoURL");
		SinaUtils.log(this.getClass(), "url=" + url);
	}

	private void initView() {
		setContentView(R.layout.video_highlights);

		bt_Return = (Button) findViewById(R.id.VideoHighLights_Return);
		tv_Title = (TextView) findViewById(R.id.VideoHighLights_Title);
		progressBar = (ProgressBar) findViewById(R.id.VideoHighLights_ProgressBar);
		iv_Refresh = (ImageView) findViewById(R.id.VideoHighLights_Refresh);

		tv_Title.setText("视频集锦");
	}

	private void setAdapter() {
		mAdapter = new VideoHighLightsAdapter(this, videoList);
		getListView().setAdapter(mAdapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int p, long id) {
		super.onListItemClick(l, v, p, id);

		// Guards against a position beyond the list, for example a tap that lands while the list
		// is being refilled.
		if (videoList.size() > p) {
			playVideo(getApplicationContext(), videoList.get(p));
		}
	}

	private void initListeners() {
		View.OnClickListener viewClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();

				switch (id) {
					case R.id.VideoHighLights_Return:
						VideoHighLightsActivity.this.finish();
						break;
					case R.id.VideoHighLights_Refresh:
						VideoHighLightsActivity.this.refresh();
						break;
					default:
						break;
				}
			}
		};

		bt_Return.setOnClickListener(viewClickListener);
		iv_Refresh.setOnClickListener(viewClickListener);
	}

	private void refresh() {
		// Only an empty list is reloaded; once items are shown, the refresh button and onResume do
		// nothing.
		if (videoList.size() == 0) {
			loadVideoHightLightsList();
		}
	}

	/**
	 * 设置进度条和刷新按钮的显示和隐藏 progressBar--progressBar的状态 refresh--刷新按钮的状态
	 */
	private void setProgressBar(int progressBar, int refresh) {
		this.progressBar.setVisibility(progressBar);
		iv_Refresh.setVisibility(refresh);
	}

	private void doPrepare() {
		setProgressBar(View.VISIBLE, View.GONE);
	}

	/**
	 * After a load ends, the refresh button reappears only when nothing was loaded, so the user
	 * can retry; with items shown, both controls stay hidden.
	 */
	private void doCompleted() {
		if (videoList.size() > 0) {
			setProgressBar(View.GONE, View.GONE);
		} else {
			setProgressBar(View.GONE, View.VISIBLE);
		}
	}

	private void initHandler() {
		mHandler = new MyHandler(this);
	}

	private void downLoadPictureOver() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void prepareLoading() {
		// Called from doInBackground on a worker thread; the message carries the view change over
		// to the handler's thread.
		Message msg = mHandler.obtainMessage(2);
		mHandler.sendMessage(msg);
	}

	private void loadCompleted() {
		Message msg = mHandler.obtainMessage(3);
		mHandler.sendMessage(msg);
	}

	private void loadVideoHightLightsList() {
		if (url != null && !url.trim().equals("")) {
			// Cancels any earlier load so that only one task at a time writes videoList.
			if (myLoadAsyncTask != null) {
				myLoadAsyncTask.cancel(true);
			}

			myLoadAsyncTask = new MyLoadAsyncTask(url);
			myLoadAsyncTask.execute();
		}
	}

	private void stopLoad() {
		if (myLoadAsyncTask != null) {
			myLoadAsyncTask.cancel(true);
		}
	}

	// 接收图片下载完成的广播
	private void registerImagesReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(this.getClass().getName());

		mBroadcastReceiver = new BroadcastReceiver() {
			String action = null;

			@Override
			public void onReceive(Context context, Intent intent) {
				action = intent.getAction();

				if (action != null) {
					// Only a state of 100 together with a file name triggers a redraw; a missing
					// extra defaults to 0 and is ignored.
					int progressBarState = intent.getIntExtra("progressBarState", 0);
					if (progressBarState == 100) {
						String fileName = intent.getStringExtra("filename");
						if (fileName != null) {
							Message msg = mHandler.obtainMessage(1);
							mHandler.sendMessage(msg);
						}
						SinaUtils.log(VideoHighLightsActivity.class, "BroadcastReceiver-fileName_over=" + intent.getStringExtra("filename"));
					}
				}
			}
		};

		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	private void stopReceiver() {
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}

	private class MyLoadAsyncTask extends AsyncTask<Void, Integer, VideoParser> {
		private String url = null;

		public MyLoadAsyncTask(String url) {
			this.url = url;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			loadCompleted();
		}

		@Override
		protected void onPostExecute(VideoParser ret) {
			// A result that arrives after cancel is dropped; a success with a null or empty list
			// keeps the items already shown.
			if (ret != null && !isCancelled()) {
				int code = ret.getCode();

				if (code == SinaHttpResponse.Success) {
					List<VideoItem> list = ret.getVideoList();
					if (list != null && !list.isEmpty()) {
						videoList.clear();
						videoList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
				} else if (code == SinaHttpResponse.NetError) {
					// Any other non-success code only ends the load, with no message to the user.
					SinaUtils.toast(getApplicationContext(), R.string.net_error);
				}
			}

			loadCompleted();
		}

		@Override
		protected VideoParser doInBackground(Void... arg0) {
			prepareLoading();

			return ClientManager.getInstance().getVideoHighLights(url);
		}
	}

	static class MyHandler extends Handler {
		/**
		 * Weak reference so that a pending message doesn't keep a finished activity in memory.
		 */
		WeakReference<VideoHighLightsActivity> mActivity;

		MyHandler(VideoHighLightsActivity activity) {
			mActivity = new WeakReference<VideoHighLightsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoHighLightsActivity activity = mActivity.get();
			// the activity may already have been collected
			if (activity == null) {
				return;
			}

			// Message codes: 1 means a picture was downloaded, 2 a load started and 3 a load
			// ended.
			switch (msg.what) {
				case 1:
					activity.downLoadPictureOver();
					break;
				case 2:
					activity.doPrepare();
					break;
				case 3:
					activity.doCompleted();
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Leaving the page stops the load; if that leaves the list empty, onResume reloads it.
		stopLoad();
	}

	@Override
	protected void onResume() {
		super.onResume();

		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		stopLoad();
		stopReceiver();
	}
}
