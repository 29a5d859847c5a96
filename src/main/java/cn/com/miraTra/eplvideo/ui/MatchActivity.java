/*
 * Shows two lists in one ListView: a per-round match schedule and a league score table, switched
 * by two tabs. Each load runs in MyLoadAsyncTask, which fetches from ClientManager on a worker
 * thread. The task hands all UI work to MyHandler as numbered messages: 2 resets the screen, 1
 * carries the fetched result, and 3 ends the load. selectedTab and rnd are shared state: load sets
 * them, updateListView uses the tab to drop stale results, and the round buttons step rnd within
 * 1..max.
 */
package cn.com.miraTra.eplvideo.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.miraTra.eplvideo.adapter.ScheduleAdapter;
import cn.com.miraTra.eplvideo.adapter.ScoreBoardAdapter;
import cn.com.miraTra.eplvideo.client.BaseResult;
import cn.com.miraTra.eplvideo.client.ClientManager;
import cn.com.miraTra.eplvideo.client.DBIndex;
import cn.com.miraTra.eplvideo.client.ScheduleItem;
import cn.com.miraTra.eplvideo.client.ScheduleParser;
import cn.com.miraTra.eplvideo.client.ScoreBoardItem;
import cn.com.miraTra.eplvideo.client.ScoreBoardParser;
import cn.com.miraTra.http.SinaHttpResponse;
import cn.com.miraTra.utils.LogManager;
import cn.com.miraTra.utils.SinaUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MatchActivity extends Activity {
	private LayoutInflater mInflater;
	private MyHandler mHandler = null;

	private Button bt_Schedule = null; // 赛程按钮
	private Button bt_Score = null; // 积分按钮
	private ProgressBar progressBar = null; // 进度条
	private ImageView iv_Refresh = null; // 刷新按钮

	private View view_Footer = null; // 底部视图
	private TextView tv_Footer_Intro = null; // 底部说明

	private View view_Schedule_Top = null; // 赛程头部视图
	private TextView tv_ScheduleTitle = null; // 头部说明文字
	private TextView tv_LastWeek = null; // 上一轮,
	private TextView tv_NextWeek = null; // 下一轮,

	private TextView tv_Score_Title = null; // 积分头部说明文字

	// 界面控制参数
	private int max = 38; // 总轮数
	/**
	 * Round currently shown in the schedule; starts at 0 and is replaced by the round reported in
	 * each schedule result, then reused by lastWeek, nextWeek and refresh.
	 */
	private int rnd = 0; // 当前轮数
	/**
	 * Round the season is at according to the last schedule result; when it equals rnd the title
	 * reads 本轮 instead of a round number.
	 */
	private int cur = 0; // 进行轮数
	private String scoreboard_Title = "2012-2013赛季英超联赛积分榜";
	/**
	 * Footer text for the score tab, read once from assets during the first background load and
	 * rendered through Html.fromHtml in doCompleted.
	 */
	private String score_Bottom_Intro = null;

	private ListView listView = null; // 赛程列表

	/**
	 * Set by load before the task starts, so any result whose arg1 carries another tab is dropped
	 * by updateListView.
	 */
	private int selectedTab = 0; // 0赛程,1积分
	private LinearLayout columnLayout = null; // 列表头部列名布局

	/**
	 * Backing list shared with mScheduleAdapter; it is only cleared and refilled in place, so the
	 * adapter keeps seeing the same list object.
	 */
	private List<ScheduleItem> scheduleList = new ArrayList<ScheduleItem>();
	private ScheduleAdapter mScheduleAdapter = null;

	private List<ScoreBoardItem> scoreBoardList = new ArrayList<ScoreBoardItem>();
	private ScoreBoardAdapter mScoreBoardAdapter = null;

	private MyLoadAsyncTask myLoadAsyncTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: the views must exist before the adapters attach to listView, and mHandler
		// must exist before load starts a task that posts to it.
		initView();
		initAdapter();
		initHandler();
		initListener();

		// First load is the schedule tab with round 0; the actual round comes back in the result
		// and is stored by setScheduleRnd.
		load(0, 0);
	}

	private void initView() {
		this.setContentView(R.layout.match);

		mInflater = LayoutInflater.from(this);

		bt_Schedule = (Button) findViewById(R.id.Match_Tab_Schedule);
		bt_Score = (Button) findViewById(R.id.Match_Tab_Score);

		progressBar = (ProgressBar) findViewById(R.id.Match_ProgressBar);
		iv_Refresh = (ImageView) findViewById(R.id.Match_Refresh);

		view_Schedule_Top = findViewById(R.id.Match_Schedule_Top);
		tv_ScheduleTitle = (TextView) findViewById(R.id.Match_Schedule_Title);
		tv_LastWeek = (TextView) findViewById(R.id.Match_Schedule_LastWeek);
		tv_NextWeek = (TextView) findViewById(R.id.Match_Schedule_NextWeek);

		tv_Score_Title = (TextView) findViewById(R.id.Match_Score_Title);

		columnLayout = (LinearLayout) findViewById(R.id.LinearLayout_Match_Column);
		listView = (ListView) findViewById(R.id.Match_List);

		initFooter();
	}

	private void initFooter() {
		view_Footer = mInflater.inflate(R.layout.match_footer, null);

		tv_Footer_Intro = (TextView) view_Footer.findViewById(R.id.MatchFooter_Intro);

		// The footer is added before initAdapter calls setAdapter, which older ListView versions
		// require for footers to appear.
		listView.addFooterView(view_Footer);
	}

	private void initAdapter() {
		mScheduleAdapter = new ScheduleAdapter(this, scheduleList);
		mScoreBoardAdapter = new ScoreBoardAdapter(this, scoreBoardList);
		listView.setAdapter(mScheduleAdapter);
	}

	private void changeTopColumnVisibility(int type) {
		columnLayout.setVisibility(type);
	}

	/**
	 * Rebuilds the column header row for the given list type; the row is made visible only when
	 * ClientManager supplies a view, so after clearListView has hidden it, a null view leaves it
	 * hidden.
	 */
	private void changeTopColumn(DBIndex type) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		columnLayout.removeAllViews();
		View cloumnView = ClientManager.getInstance().getListTopColumn(
				mInflater, type);
		if (cloumnView != null) {
			columnLayout.addView(cloumnView, layoutParams);
			changeTopColumnVisibility(View.VISIBLE);
		}
	}

	/**
	 * progressBarVisibility sets the progress bar's visibility and refreshVisibility sets the
	 * refresh icon's, so the two can be swapped in one call.
	 */
	private void setProgressBar(int progressBarVisibility, int refreshVisibility) {
		progressBar.setVisibility(progressBarVisibility);
		iv_Refresh.setVisibility(refreshVisibility);
	}

	/**
	 * Empties both lists and refreshes both adapters, so whichever one is attached shows nothing
	 * while a load runs; the column header stays hidden until updateListView rebuilds it.
	 */
	private void clearListView() {
		scheduleList.clear();
		scoreBoardList.clear();

		mScheduleAdapter.notifyDataSetChanged();
		mScoreBoardAdapter.notifyDataSetChanged();

		changeTopColumnVisibility(View.GONE);
	}

	private void initListener() {
		View.OnClickListener viewClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();

				switch (id) {
				case R.id.Match_Refresh:
					refresh();
					break;

				case R.id.Match_Tab_Schedule:
					setSelectTab(0);
					LogManager.getInstance(getApplicationContext()).writeClientLog("match_navi_schedule");
					break;
				case R.id.Match_Tab_Score:
					setSelectTab(1);
					LogManager.getInstance(getApplicationContext()).writeClientLog("match_navi_score");
					break;

				case R.id.Match_Schedule_LastWeek:
					lastWeek();
					break;
				case R.id.Match_Schedule_NextWeek:
					nextWeek();
					break;

				default:
					break;
				}
			}
		};

		bt_Schedule.setOnClickListener(viewClickListener);
		bt_Score.setOnClickListener(viewClickListener);
		iv_Refresh.setOnClickListener(viewClickListener);

		tv_LastWeek.setOnClickListener(viewClickListener);
		tv_NextWeek.setOnClickListener(viewClickListener);
	}

	private void initHandler() {
		mHandler = new MyHandler(this);
	}

	/**
	 * Background load for one tab. It touches the UI only through mHandler messages: 2 at start, 1
	 * with data on success, and 3 when it finishes or is cancelled.
	 */
	private class MyLoadAsyncTask extends AsyncTask<Void, Integer, BaseResult> {

		/**
		 * Copied at construction so later changes to the activity's selectedTab or rnd do not
		 * affect a task already running; this rnd shadows the activity's field of the same name.
		 */
		private int tab = 0;
		private int rnd = 0;

		public MyLoadAsyncTask(int tab, int rnd) {
			this.tab = tab;
			this.rnd = rnd;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled task gets this call instead of onPostExecute, so the refresh icon must
			// be restored here as well.
			loadCompleted();
		}

		@Override
		protected void onPostExecute(BaseResult ret) {
			// The completion message is queued first; the net-error toast is shown only for a
			// non-null result from a task that was not cancelled.
			loadCompleted();
			if (ret != null && !isCancelled()) {
				// 无网络处理
				int code = ret.getCode();
				if (code == SinaHttpResponse.NetError) {
					SinaUtils.toast(getApplicationContext(),
							R.string.net_error);
				}
			}
		}

		@Override
		protected BaseResult doInBackground(Void... params) {
			// This runs on the worker thread, so the UI reset is queued to mHandler instead of
			// being done here. Because it is queued before the network call, it reaches the main
			// thread ahead of the data message.
			prepareLoading();

			if (score_Bottom_Intro == null) {
				score_Bottom_Intro = SinaUtils.getStringFromAssets(
						getApplicationContext(), "score_intro.json", "UTF-8");
			}

			BaseResult ret = null;

			// Only a Success code with a non-null list posts data. On any other outcome the lists
			// stay as doPrepare cleared them, and the returned code serves only for the toast.
			if (tab == 0) {
				ScheduleParser result = ClientManager.getInstance().getScheduleList(getApplicationContext(), rnd);
				ret = result;

				if (result.getCode() == SinaHttpResponse.Success) {
					List<ScheduleItem> theList = result.getList();
					if (theList != null) {
						SinaUtils.log(getClass(), "Schedule-list-size=" + theList.size());
						notifyLoadOver(ret, tab);
					}
				}
			} else if (tab == 1) {
				// The score path does not use rnd.
				ScoreBoardParser result = ClientManager.getInstance().getScoreBoard();
				ret = result;

				if (result.getCode() == SinaHttpResponse.Success) {
					List<ScoreBoardItem> theList = result.getList();
					if (theList != null) {
						SinaUtils.log(getClass(), "scoreBoard-list-size="+ theList.size());
						notifyLoadOver(ret, tab);
					}
				}
			}
			return ret;
		}
	}

	/**
	 * Static, with a weak reference, so queued messages do not keep a finished activity alive. It
	 * handles messages on the main thread because onCreate creates it there.
	 */
	static class MyHandler extends Handler {
		WeakReference<MatchActivity> mActivity;

		MyHandler(MatchActivity activity) {
			mActivity = new WeakReference<MatchActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MatchActivity theActivity = mActivity.get();
			// the activity may already have been collected
			if (theActivity == null) {
				return;
			}

			switch (msg.what) {
			case 1:
				theActivity.updateListView(msg);
				break;
			case 2:
				theActivity.doPrepare();
				break;

			case 3:
				theActivity.doCompleted();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Handles message 2. It swaps the refresh icon for the progress bar and shows only the header
	 * for the selected tab. It blanks the schedule title until a result arrives, and hides the
	 * footer with INVISIBLE, which keeps its space.
	 */
	private void doPrepare() {
		setProgressBar(View.VISIBLE, View.GONE);

		view_Schedule_Top.setVisibility(View.GONE);
		tv_Score_Title.setVisibility(View.GONE);
		if (selectedTab == 0) {
			tv_ScheduleTitle.setText("");
			view_Schedule_Top.setVisibility(View.VISIBLE);
		} else if (selectedTab == 1) {
			tv_Score_Title.setText(scoreboard_Title);
			tv_Score_Title.setVisibility(View.VISIBLE);
		}

		tv_Footer_Intro.setVisibility(View.INVISIBLE);

		clearListView();
	}

	/**
	 * Handles message 3. It restores the refresh icon and sets the footer text for the selected
	 * tab; the score text is score_Bottom_Intro, which doInBackground fills in before this message
	 * is sent.
	 */
	private void doCompleted() {
		setProgressBar(View.GONE, View.VISIBLE);

		if (selectedTab == 0) {
			view_Schedule_Top.setVisibility(View.VISIBLE);
			tv_Footer_Intro.setText(R.string.schedule_bottom_intro);
		} else if (selectedTab == 1) {
			tv_Score_Title.setText(scoreboard_Title);
			tv_Score_Title.setVisibility(View.VISIBLE);
			tv_Footer_Intro.setText(Html.fromHtml(score_Bottom_Intro));
		}

		tv_Footer_Intro.setVisibility(View.VISIBLE);
	}

	/**
	 * For example, rnd_num 12 with cur_rnd 14 gives the title 第 12 轮, while rnd_num 14 with
	 * cur_rnd 14 gives 本轮.
	 */
	private void setScheduleRnd(ScheduleParser result) {
		if (result != null) {
			max = result.getMax_rnd();
			rnd = result.getRnd_num();
			cur = result.getCur_rnd();

			if (cur == rnd) {
				tv_ScheduleTitle.setText("本轮");
			} else {
				tv_ScheduleTitle.setText("第 " + result.getRnd_num() + " 轮");
			}
		}
	}

	/**
	 * Handles message 1. A null result, or a tab other than selectedTab, means the user has moved
	 * on, so it is dropped. Setting the adapter again makes the list re-read the refilled backing
	 * list and its header and footer.
	 */
	private void updateListView(Message msg) {
		int tab = msg.arg1;
		if (msg.obj == null || tab != selectedTab) {
			return;
		}

		if (tab == 0) {
			if (msg.obj instanceof ScheduleParser) {
				changeTopColumn(DBIndex.match_schedule);
				scheduleList.clear();
				ScheduleParser result = (ScheduleParser) msg.obj;
				setScheduleRnd(result);

				List<ScheduleItem> list = result.getList();
				if (list != null && !list.isEmpty()) {
					scheduleList.addAll(list);
				}

				listView.setAdapter(mScheduleAdapter);
			}
		} else if (tab == 1) {
			if (msg.obj instanceof ScoreBoardParser) {
				changeTopColumn(DBIndex.match_score);
				scoreBoardList.clear();
				ScoreBoardParser result = (ScoreBoardParser) msg.obj;
				List<ScoreBoardItem> list = result.getList();
				if (list != null && !list.isEmpty()) {
					scoreBoardList.addAll(list);
				}

				mScoreBoardAdapter.notifyDataSetChanged();
				listView.setAdapter(mScoreBoardAdapter);
			}
		}
	}

	private void notifyLoadOver(BaseResult ret, int tab) {
		Message message = mHandler.obtainMessage(1);
		message.arg1 = tab;
		message.obj = ret;
		mHandler.sendMessage(message);
	}

	/**
	 * Reloads only when switching tabs, so tapping the active tab does nothing; a tab switch
	 * always starts from round 0.
	 */
	private void setSelectTab(int tab) {
		if (tab != selectedTab) {
			load(tab, 0);
		}
	}

	/**
	 * With rnd at 1 there is no earlier round and nothing loads; the click is logged either way.
	 */
	private void lastWeek() {
		if (rnd > 1)
			load(0, rnd - 1);
		LogManager.getInstance(getApplicationContext()).writeClientLog("schedule_lastweek");
	}

	private void nextWeek() {
		// With max 38 and rnd 38 nothing loads; from rnd 20 it loads round 21.
		if (rnd < max) {
			load(0, rnd + 1);
		}
		LogManager.getInstance(getApplicationContext()).writeClientLog("schedule_nextweek");
	}

	private void prepareLoading() {
		Message message = mHandler.obtainMessage(2);
		mHandler.sendMessage(message);
	}

	private void loadCompleted() {
		Message message = mHandler.obtainMessage(3);
		mHandler.sendMessage(message);
	}

	private void refresh() {
		// Reloads the current tab and round; the score tab ignores the round.
		load(selectedTab, rnd);
	}

	/**
	 * The previous task is cancelled, with its thread interrupted if running, before the new one
	 * starts. selectedTab changes at once, so any data the old task still posts for another tab is
	 * filtered out in updateListView.
	 */
	private void load(int tab, int rnd) {
		selectedTab = tab;
		if (selectedTab != 0) {
		}

		if (myLoadAsyncTask != null) {
			myLoadAsyncTask.cancel(true);
		}
		myLoadAsyncTask = new MyLoadAsyncTask(selectedTab, rnd);
		myLoadAsyncTask.execute();
	}

	private void stopLoad() {
		if (myLoadAsyncTask != null) {
			myLoadAsyncTask.cancel(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Leaving the screen cancels the load, and onResume does not restart it.
		stopLoad();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLoad();
	}
}
