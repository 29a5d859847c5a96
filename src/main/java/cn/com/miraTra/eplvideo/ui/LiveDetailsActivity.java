/*
 * Shows the details of one live match: kick-off time, team names, the score once play has started,
 * both team flags and an intro text, with buttons to go back, reload, open the stream URL and
 * share it. The data either comes whole as a LiveItem extra, or is fetched by MyLoadAsyncTask from
 * the LiveID and Rnd extras. The worker thread stores its result in liveItem and posts PREPARE and
 * COMPLETED messages to MyHandler, so the spinner, refresh icon and body visibility change on the
 * UI thread. A broadcast receiver keyed to this class name redraws the flags when a download
 * finishes. Any pending load is cancelled in onPause.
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
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.miraTra.eplvideo.R;
import cn.com.miraTra.eplvideo.client.BaseResult;
import cn.com.miraTra.eplvideo.client.ClientManager;
import cn.com.miraTra.eplvideo.client.Constants;
import cn.com.miraTra.eplvideo.client.LiveItem;
import cn.com.miraTra.eplvideo.client.LiveParser;
import cn.com.miraTra.file.SinaFileManager;
import cn.com.miraTra.http.SinaHttpResponse;
import cn.com.miraTra.utils.LogManager;
import cn.com.miraTra.utils.SinaUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

public class LiveDetailsActivity extends BaseActivity {
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Read only by loadLiveDetail; when the item arrived as an extra this stays null, so pressing
	 * refresh starts no load.
	 */
	private String id = null;
	private int rnd = 0;
	/**
	 * Written by MyLoadAsyncTask on its worker thread and read on the UI thread; a failed or empty
	 * fetch leaves the earlier value in place.
	 */
	private LiveItem liveItem = null;
	private Button bt_Return = null;
	private TextView tv_Title = null;
	private ProgressBar progressBar = null;
	private ImageView iv_Refresh = null;
	private View v_Body = null;
	private TextView tv_Time = null;
	private TextView tv_HomeName = null;
	private TextView tv_AwayName = null;
	private TextView tv_VS = null;
	private ImageView iv_HomeFlag = null;
	private ImageView iv_AwayFlag = null;
	private ImageView iv_Play = null;
	private ImageView iv_Share = null;
	private View v_IntroParent = null;
	private TextView tv_Intro = null;
	private MyHandler mHandler = null;
	private MyLoadAsyncTask myLoadAsyncTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setExit_App(false);
		initView();
		// The handler must exist before the receiver is registered and before getDataFromIntent
		// can start a load, because both post messages to mHandler.
		initHandler();
		initListeners();
		registerImagesReceiver();
		getDataFromIntent();
	}

	private void getDataFromIntent() {
		// A LiveItem extra is shown at once with no network call; any other value, or none, falls
		// back to loading by id.
		Serializable obj = getIntent().getSerializableExtra("LiveItem");
		// priority 1
		if (obj != null && obj instanceof LiveItem) {
			liveItem = (LiveItem) obj;
			setDetails();
		} else {
			// priority 2
			id = getIntent().getStringExtra("LiveID");
			rnd = getIntent().getIntExtra("Rnd", 0);
			loadLiveDetail();
		}
	}

	private void initView() {
		setContentView(R.layout.live_details);
		bt_Return = (Button) findViewById(R.id.LiveDetails_Return);
		tv_Title = (TextView) findViewById(R.id.LiveDetails_Title);
		progressBar = (ProgressBar) findViewById(R.id.LiveDetails_ProgressBar);
		iv_Refresh = (ImageView) findViewById(R.id.LiveDetails_Refresh);
		v_Body = findViewById(R.id.LiveDetails_Body);
		tv_Time = (TextView) findViewById(R.id.LiveDetails_Time);
		tv_HomeName = (TextView) findViewById(R.id.LiveDetails_HomeName);
		tv_AwayName = (TextView) findViewById(R.id.LiveDetails_AwayName);
		tv_VS = (TextView) findViewById(R.id.LiveDetails_VS);
		iv_HomeFlag = (ImageView) findViewById(R.id.LiveDetails_Home_Flag);
		iv_AwayFlag = (ImageView) findViewById(R.id.LiveDetails_Away_Flag);
		iv_Play = (ImageView) findViewById(R.id.LiveDetails_Play);
		iv_Share = (ImageView) findViewById(R.id.LiveDetails_Share);
		v_IntroParent = findViewById(R.id.LiveDetails_IntroParent);
		// Drawable alpha runs from 0 to 255, so 0x63 (99) makes the intro background about 39%
		// opaque.
		v_IntroParent.getBackground().setAlpha(0x63);
		tv_Intro = (TextView) findViewById(R.id.LiveDetails_Intro);
		tv_Title.setText("直播详情");
	}

	private void setProgressBar(int progressBarVisibility, int refreshVisibility) {
		this.progressBar.setVisibility(progressBarVisibility);
		iv_Refresh.setVisibility(refreshVisibility);
	}

	private void doPrepare() {
		v_Body.setVisibility(View.INVISIBLE);
		setProgressBar(View.VISIBLE, View.GONE);
	}

	/**
	 * With no item the refresh icon stays visible so the user can retry; with one, both indicators
	 * hide and the body appears.
	 */
	private void doCompleted() {
		if (liveItem != null) {
			setProgressBar(View.GONE, View.GONE);
			v_Body.setVisibility(View.VISIBLE);
		} else {
			setProgressBar(View.GONE, View.VISIBLE);
		}
	}

	private void setDetails() {
		if (liveItem != null) {
			setTitle();
			setVsDetails();
			setImages();
			setIntro();
		}
		doCompleted();
	}

	private void setTitle() {
	}

	private void setVsDetails() {
		if (liveItem != null) {
			// Joins date and time with one space. A null date shows as "null".
			tv_Time.setText(liveItem.getDate() + " " + liveItem.getTime());
			tv_HomeName.setText(liveItem.getHome_name_cn());
			tv_AwayName.setText(liveItem.getAway_name_cn());
			tv_VS.setText("VS");
			// The label stays "VS" for every other status and becomes the score only while the
			// match is being played or is finished.
			switch (liveItem.getStatus()) {
			case Constants.MatchStatus_Gaming:
			case Constants.MatchStatus_Completed:
				tv_VS.setText(getVsScore());
				break;
			default:
				break;
			}
		}
	}

	private String getVsScore() {
		// With score1 2 and score2 1 this returns "2 VS 1".
		return liveItem != null ? liveItem.getScore1() + " VS " + liveItem.getScore2() : "VS";
	}

	private void setImages() {
		// The tag passed with each flag is this class name, the same string registerImagesReceiver
		// listens for as its action.
		if (liveItem != null) {
			// 启动图标加载
			SinaFileManager.getInstance().setImageBitmap(this, iv_HomeFlag,
			        liveItem.getFlag1(), LiveDetailsActivity.class.getName(),
			        false);
			SinaFileManager.getInstance().setImageBitmap(this, iv_AwayFlag,
			        liveItem.getFlag2(), LiveDetailsActivity.class.getName(),
			        false);
			SinaUtils.log(getClass(), "flag=" + liveItem.getFlag1());
		}
	}

	private void setIntro() {
		if (liveItem != null) {
			tv_Intro.setText(liveItem.getTitle());
		}
	}

	private void initListeners() {
		// One listener serves all four clickable views and chooses the action from the clicked
		// view's id.
		View.OnClickListener viewClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.LiveDetails_Return:
					finish();
					break;
				case R.id.LiveDetails_Refresh:
					refresh();
					break;
				case R.id.LiveDetails_Play:
					play();
					break;
				case R.id.LiveDetails_Share:
					share();
					break;
				default:
					break;
				}
			}
		};
		bt_Return.setOnClickListener(viewClickListener);
		iv_Refresh.setOnClickListener(viewClickListener);
		iv_Play.setOnClickListener(viewClickListener);
		iv_Share.setOnClickListener(viewClickListener);
	}

	private void refresh() {
		loadLiveDetail();
	}

	private void play() {
		if (liveItem != null) {
			String url = liveItem.getVideoLiveUrl();
			// Only an http or https URL is opened; a null or other URL does nothing and writes no
			// log.
			if (URLUtil.isNetworkUrl(url)) {
				LogManager.getInstance(getApplicationContext()).writeClientLog(
						"live_detail_play");
				// play
				SinaUtils.openWeb(getApplicationContext(), url);
			}
		}
	}

	private void share() {
		if (liveItem != null) {
			LogManager.getInstance(getApplicationContext()).writeClientLog(
					"live_weibo_share");
			// share
			String shareContent = liveItem.getTitle() + " " + liveItem.getVideoLiveUrl();
			shareToWeibo(shareContent);
		}
	}

	private void initHandler() {
		mHandler = new MyHandler(this);
	}

	private void prepareLoading() {
		// Called from doInBackground on the worker thread, so the UI change is routed through the
		// handler.
		Message msg = mHandler.obtainMessage(MyHandler.PREPARE);
		mHandler.sendMessage(msg);
	}

	private void loadCompleted() {
		Message msg = mHandler.obtainMessage(MyHandler.COMPLETED);
		mHandler.sendMessage(msg);
	}

	private void stopLoad() {
		// cancel(true) may interrupt the running fetch and leads to onCancelled rather than
		// onPostExecute.
		if (myLoadAsyncTask != null) {
			myLoadAsyncTask.cancel(true);
		}
	}

	private void loadLiveDetail() {
		// Cancelling the previous task keeps at most one load in flight; a null or blank id starts
		// nothing.
		if (id != null && !id.trim().equals("")) {
			if (myLoadAsyncTask != null) {
				myLoadAsyncTask.cancel(true);
			}
			// start
			myLoadAsyncTask = new MyLoadAsyncTask(id, rnd);
			myLoadAsyncTask.execute();
		}
	}

	private void registerImagesReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getClass().getName());
		mBroadcastReceiver = new BroadcastReceiver() {
			@SuppressWarnings("unused")
			String action = null;

			@Override
			public void onReceive(Context context, Intent intent) {
				action = intent.getAction();
				// Only a broadcast with progressBarState 100 and a non-null filename triggers a
				// redraw, and that redraw reloads both flags.
				if (action != null
				        && intent
				                .getIntExtra("progressBarState", 0) == 100) {
					String fileName = intent
					        .getStringExtra("filename");
					if (fileName != null) {
						Message msg = mHandler
						        .obtainMessage(MyHandler.SETIMAGES);
						mHandler.sendMessage(msg);
					}
					SinaUtils
					        .log(LiveDetailsActivity.class,
					                "BroadcastReceiver-fileName_over="
					                        + intent.getStringExtra("filename"));
				}
			}
		};
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	private void stopReceiver() {
		if (mBroadcastReceiver != null) {
			// Unregistered in onDestroy, matching the registration made in onCreate.
			unregisterReceiver(mBroadcastReceiver);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling triggers onCancelled, which shows what was fetched and ends the spinner.
		// Loading does not restart on resume.
		stopLoad();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopReceiver();
	}

	/**
	 * Holds the activity only weakly, so messages still queued do not keep a finished activity in
	 * memory.
	 */
	static class MyHandler extends Handler {
		final static int PREPARE = 0x02;
		final static int COMPLETED = 0x03;
		final static int SETIMAGES = 0x01;
		WeakReference<LiveDetailsActivity> mActivity;

		MyHandler(LiveDetailsActivity activity) {
			mActivity = new WeakReference<LiveDetailsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LiveDetailsActivity activity = mActivity.get();
			// the activity may already have been collected
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case PREPARE:
				activity.doPrepare();
				break;
			case COMPLETED:
				activity.doCompleted();
				break;
			case SETIMAGES:
				activity.setImages();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Keeps its own copies of id and rnd, so later changes to the activity's fields do not affect
	 * a running load.
	 */
	private class MyLoadAsyncTask extends AsyncTask<Void, Integer, BaseResult> {
		private String id = null;
		private int rnd = 0;

		public MyLoadAsyncTask(String id, int rnd) {
			this.id = id;
			this.rnd = rnd;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A load cancelled after its item came still shows it; setDetails ends in doCompleted.
			setDetails();
		}

		@Override
		protected void onPostExecute(BaseResult ret) {
			// COMPLETED is posted first; on success setDetails fills the views and runs
			// doCompleted again directly, while a network error only shows a toast.
			loadCompleted();
			if (ret != null && !isCancelled()) {
				int code = ret.getCode();
				if (code == SinaHttpResponse.Success) {
					setDetails();
				} else if (code == SinaHttpResponse.NetError) {
					SinaUtils.toast(getApplicationContext(), R.string.net_error);
				}
			}
		}

		@Override
		protected BaseResult doInBackground(Void... params) {
			LiveParser parser = null;
			if (id != null && !id.trim().equals("")) {
				// prepare
				prepareLoading();
				// get data
				parser = ClientManager.getInstance().getLiveDetail(id, rnd);
				// Only a successful response with a non-empty list replaces liveItem, and only its
				// first entry is used.
				if (parser.getCode() == SinaHttpResponse.Success) {
					List<LiveItem> list = parser.getList();
					if (list != null && !list.isEmpty()) {
						SinaUtils.log(getClass(),
						        "LiveDetail-list-size=" + list.size());
						liveItem = list.get(0);
					}
				}
			}
			// Null only when the id is blank, a case onPostExecute skips.
			return parser;
		}
	}
}
