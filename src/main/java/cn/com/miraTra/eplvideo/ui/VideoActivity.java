/*
 * Drives the main video screen: a paged video grid with an optional team filter, an expandable
 * list of live matches, leagues, round schedule and score table, overlay panels for video details
 * with comments, highlights and live match details, and a settings popup of tabbed child
 * activities. Network and cache work runs in AsyncTasks and a five-thread pool. Every result comes
 * back to the UI thread as a Message to the single handler, whose switch in initHandler updates
 * the lists behind the adapters and then the views. After each list update, initExpandaleData
 * rebuilds the expandable groups from whichever lists hold data. Most kinds of load keep one task
 * field and cancel the previous task before starting the next.
 */
package cn.com.miraTra.eplvideo.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.miraTra.eplvideo.R;
import cn.com.miraTra.eplvideo.adapter.CommentListAdapter;
import cn.com.miraTra.eplvideo.adapter.ExpandableAdapter;
import cn.com.miraTra.eplvideo.adapter.GridViewPlayAdapter;
import cn.com.miraTra.eplvideo.adapter.TeamListAdapter;
import cn.com.miraTra.eplvideo.adapter.VideoHighLightsAdapter;
import cn.com.miraTra.eplvideo.client.BaseResult;
import cn.com.miraTra.eplvideo.client.ClientManager;
import cn.com.miraTra.eplvideo.client.Constants;
import cn.com.miraTra.eplvideo.client.DBIndex;
import cn.com.miraTra.eplvideo.client.GroupItem;
import cn.com.miraTra.eplvideo.client.LeagueItem;
import cn.com.miraTra.eplvideo.client.LeagueParser;
import cn.com.miraTra.eplvideo.client.LiveItem;
import cn.com.miraTra.eplvideo.client.LiveParser;
import cn.com.miraTra.eplvideo.client.ScheduleItem;
import cn.com.miraTra.eplvideo.client.ScheduleParser;
import cn.com.miraTra.eplvideo.client.ScoreBoardItem;
import cn.com.miraTra.eplvideo.client.ScoreBoardParser;
import cn.com.miraTra.eplvideo.client.VideoDetailItem;
import cn.com.miraTra.eplvideo.client.VideoDetailParser;
import cn.com.miraTra.eplvideo.client.VideoItem;
import cn.com.miraTra.eplvideo.client.VideoOrder;
import cn.com.miraTra.eplvideo.client.VideoParser;
import cn.com.miraTra.eplvideo.db.DBManager;
import cn.com.miraTra.eplvideo.db.TableListItem;
import cn.com.miraTra.eplvideo.ext.ExpandItem;
import cn.com.miraTra.eplvideo.ext.LoadMoreListView;
import cn.com.miraTra.eplvideo.ext.MyListView;
import cn.com.miraTra.eplvideo.ext.PullDownView;
import cn.com.miraTra.eplvideo.ext.SettingTabItem;
import cn.com.miraTra.eplvideo.ext.SpecGridView;
import cn.com.miraTra.file.SinaFileManager;
import cn.com.miraTra.http.SinaHttpResponse;
import cn.com.miraTra.news.comment.Comment;
import cn.com.miraTra.news.comment.CommentItem;
import cn.com.miraTra.update.OnlineVersion;
import cn.com.miraTra.update.UpdateAsyncTask;
import cn.com.miraTra.utils.LogManager;
import cn.com.miraTra.utils.SinaUtils;
import cn.com.miraTra.weibo.ResultStatus;
import cn.com.miraTra.weibo.ui.PublishWeiboActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ActivityGroup, so the settings popup's TabHost can run child activities through
 * getLocalActivityManager(). As a PullDownView.UpdateHandle it receives onUpdate when the
 * pull-down gesture fires.
 */
public class VideoActivity extends ActivityGroup implements PullDownView.UpdateHandle {

	// --------------------------------------------------------------------------------------
	// Handler连接常量
	private static final int Handler_Index_Prepare = 0;
	/**
	 * The what codes of messages sent to handler. Each is matched by one case in initHandler's
	 * switch, so every value must stay distinct from the others.
	 */
	private static final int Handler_Index_Update = 2;
	private static final int Handler_Index_ClearList = 3;
	private static final int Handler_Index_DbToLoadVideoList = 4;
	private static final int Handler_Index_PicDownloadFinish = 5;
	private static final int Handler_Index_DbToLoadLiveList = 6;
	private static final int Handler_Index_Update_live = 7;
	private static final int Handler_Index_Update_schedule = 8;

	private static final int Handler_Index_Video_Details = 9;
	private static final int Handler_Index_Video_Details_Complete = 10;
	private static final int Handler_Index_Video_Details_Doprepare = 11;
	private static final int Handler_Index_Video_Details_Docomplete = 12;
	private static final int Handler_Index_Video_Details_Loading = 13;

	private static final int Handler_Index_Live_Details = 14;
	private static final int Handler_Index_Live_Details_Doprepare = 15;

	private static final int Handler_Index_Video_HighLights_Prepare = 16;
	private static final int Handler_Index_Video_HighLights_Complete = 17;

	private static final int Handler_Index_Check_Update_Complete = 18;
	private static final int Handler_Index_Check_Update_Prepare = 19;

	private static final int Handler_Index_LeagueList = 20;

	private static final int Handler_Index_tuisong = 21;
	/**
	 * Dialog id passed to showDialog and dismissDialog; onCreateDialog builds a ProgressDialog
	 * only for this id.
	 */
	public static final int UPDATE_DIALOG_INDEX = 0;
	/**
	 * Created in initView and shut down in onDestroy; it runs the LoadPlayListFromDB cache reads,
	 * at most five at a time.
	 */
	private ExecutorService executorService;
	/**
	 * Created in onCreate, so it is bound to the UI thread's looper. Background tasks send it
	 * messages so that views and adapter lists are changed on that thread.
	 */
	private Handler handler;
	// --------------------------------------------------------------------------------------

	private final String URL_PrivacyPolicy = "http://pro.portal.example/?sa=t254d1921v150";
	/**
	 * These addresses become the url extra of the WebActivity tabs built by setTabHost().
	 */
	private final String URL_License = "http://3g.portal.example/3g/pro/index.php?sa=t254d1919v150";
	private final String URL_Feedback = "http://dp.portal.example/dpool/messagev2/index.php?boardid=60&vt=4";

	// ---
	private PullDownView pullDownView;
	/**
	 * Only the newest live-list task is kept here; loadLiveListFromServer cancels the previous one
	 * before replacing it.
	 */
	private LoadLiveVideoAsyncTask loadLiveVideoAsyncTask;
	/**
	 * Same rule for the video-list task, which onDestroy also cancels.
	 */
	private LoadPlayVideoAsyncTask loadPlayVideoAsyncTask;
	private GridViewPlayAdapter gridPlayAdapter;
	private SpecGridView tGView;
	private TeamListAdapter teamListAdapter;
	/**
	 * Backing list of gridPlayAdapter. updateListView and clearListView change it on the UI
	 * thread, and changeFooterView reads its size to choose the footer.
	 */
	private List<VideoItem> playList = new ArrayList<VideoItem>();

	private ExpandableListView exListView;
	private ExpandableAdapter expandableAdapter;
	/**
	 * Groups shown by exListView, rebuilt by initExpandaleData from liveList, leagueList,
	 * scheduleList and scoreBoardList.
	 */
	private List<ExpandItem> exPandList = new ArrayList<ExpandItem>();
	private List<LiveItem> liveList = new ArrayList<LiveItem>();
	private List<GroupItem> teamList = new ArrayList<GroupItem>();
	// ---
	private int page = 1;
	/**
	 * Team filter sent with team-order requests. It is 0 outside team order, changePlayOrder sets
	 * 1 when team order starts, and updateVideoTeam sets other values.
	 */
	private int team = 0;
	/**
	 * Next live page. Only a page up to 1 is written to the cache, and updateLiveListView advances
	 * it after each delivered batch.
	 */
	private int livePage = 1;
	// ---

	private BroadcastReceiver mBroadcastReceiver = null;

	// ---
	private TabHost tabHost;
	/**
	 * Filled once by setDefaultTabs; the entry at index n has tab id n, which setTabHost(int)
	 * relies on.
	 */
	private List<SettingTabItem> defaultList = new ArrayList<SettingTabItem>();
	private TextView push_tv, weibo_tv, update_tv, license_tv, private_tv,
			feedback_tv, version_tv;
	/**
	 * Null until the Runnable posted by initPopupViewRunnable runs, after onCreate;
	 * dismissTitlePopupWindow checks for that.
	 */
	private PopupWindow premierPop = null;
	/**
	 * 0 means the width for this showing is not yet set; showPopupWindow sets it and
	 * dismissTitlePopupWindow resets it to 0.
	 */
	private int w_Popup = 0;
	/**
	 * Horizontal offset for showAsDropDown, computed on the first showing and kept after that,
	 * including after dismissals.
	 */
	private int x_Popup = 0;
	/**
	 * The manual check from the settings menu; settingCheckUpdate starts a new one only when this
	 * is null or finished.
	 */
	private MyUpdateAsyncTask updateAsyncTask = null;
	// --

	private TextView tv_Footer_NextPage;
	private TextView tv_Footer_Notice;
	private TextView tv_Footer_NextPage_Prosbar;
	private View view_Footer;
	private View view_Footer_progressBar;

	private Button dateBtn, hotBtn, teamBtn;
	private ImageView settingBtn, refreshBtn, placeBtn;
	private LoadMoreListView listView;
	private ProgressBar probar;

	private LayoutInflater mInflater;
	private View teamView;
	private LoadPlayListFromDB loadPlayListFromDB;
	/**
	 * Built on the first back press and reused for every later one.
	 */
	private Dialog exitDialog = null;
	// ---

	// --------------------------------------------------------------------------------------
	// 赛程表

	private MyLoadAsyncTask myLoadAsyncTask = null;

	private List<ScheduleItem> scheduleList = new ArrayList<ScheduleItem>();
	/**
	 * Highest schedule round; 38 until the first schedule response replaces it, and nextWeek will
	 * not go past it.
	 */
	private int max = 38;
	/**
	 * Round on show; 0 until a schedule response arrives, and load(0) is the first schedule
	 * request made.
	 */
	private int rnd = 0;
	/**
	 * Copied from each schedule response by initScheduleRnd, together with max and rnd.
	 */
	private int cur = 0;

	// --------------------------------------------------------------------------------------
	// 积分榜

	private MyLoadScoreAsyncTask myLoadScoreAsyncTask = null;

	private List<ScoreBoardItem> scoreBoardList = new ArrayList<ScoreBoardItem>();

	// --------------------------------------------------------------------------------------
	// 视频详情页--界面绑定

	boolean isHighLights = false;
	/**
	 * The details, highlights and live panels share the screen area with exListView; the return
	 * handlers in clickListener swap their visibility back.
	 */
	private LinearLayout video_details_layout = null;
	private Button bt_Return = null;
	private TextView tv_Title = null;
	private ProgressBar progressBar = null;
	private ImageView iv_Refresh = null;
	private View v_Body = null;
	private ImageView iv_Flag = null;
	private TextView tv_Time = null;
	private TextView tv_Lenght = null;
	private TextView tv_PlayCount = null;
	private ImageView iv_Play = null;
	private ImageView iv_Share = null;
	private View v_IntroAndComment = null;
	private TextView tv_Intro = null;
	private EditText et_Comment = null;
	private Button bt_Submit = null;
	private LoadMoreListView clickListView = null;

	/**
	 * Address of the video whose details are open; VideoShare also appends it to the shared text.
	 */
	private String url = null;
	/**
	 * Null means no details are held for the open video. Written by MyLoadDetailsAsyncTask on its
	 * worker thread and read on the UI thread.
	 */
	private VideoDetailItem detailItem = null;
	private MyLoadDetailsAsyncTask myLoadDetailsAsyncTask = null;
	private LoadCommentsAsyncTask loadCommentsAsyncTask = null;
	/**
	 * Last parsed comment response, written by LoadCommentsAsyncTask on its worker thread.
	 */
	private Comment comment = null;
	private List<CommentItem> commentList = new ArrayList<CommentItem>();
	private CommentListAdapter commentAdapter = null;

	// --------------------------------------------------------------------------------------
	// 刷新与加载
	private TextView details_tv_Footer_NextPage;
	private TextView details_tv_Footer_Notice;
	private View details_view_Footer;
	private View details_view_Footer_progressBar;

	private SendCommentAsyncTask sendCommentAsyncTask = null;
	private Dialog dialog_OpenWeibo = null;

	/**
	 * Starts in date order; changePlayOrder ignores a request for the order already active.
	 */
	private VideoOrder playOrder = VideoOrder.date;

	// --------------------------------------------------------------------------------------
	// 精彩集锦
	private LinearLayout videoHighlightView = null;
	private Button highLights_bt_Return = null;
	private TextView highLights_tv_Title = null;
	private ProgressBar highLights_progressBar = null;
	private ImageView highLights_iv_Refresh = null;

	private MyListView videoHighLightListView = null;
	/**
	 * Source address of the open highlights list; loadVideoHightLightsList does nothing while it
	 * is null or blank.
	 */
	private String videoHightURL = null;
	private List<VideoItem> videoHighLightsList = new ArrayList<VideoItem>();
	private MyLoadVideoHighLightsAsyncTask myVideoHighLights = null;
	private VideoHighLightsAdapter videoHighAdapter = null;

	// --------------------------------------------------------------------------------------
	// 直播详情
	private String live_Id = null;
	/**
	 * Round number sent with the live-detail request together with live_Id.
	 */
	private int live_rnd = 0;
	private MyLoadLiveDetailsAsyncTask myLoadLiveDetailsAsyncTask = null;
	private LiveItem liveDetailsItem = null;
	private LinearLayout live_details_layout = null;
	private Button liveDetails_bt_Return = null;
	private TextView liveDetails_tv_Title = null;
	private ProgressBar liveDetails_progressBar = null;
	private ImageView liveDetails_iv_Refresh = null;
	private View liveDetails_v_Body = null;
	private TextView liveDetails_tv_Time = null;
	private TextView tv_HomeName = null;
	private TextView tv_AwayName = null;
	private TextView tv_VS = null;
	private ImageView iv_HomeFlag = null;
	private ImageView iv_AwayFlag = null;
	private ImageView liveDetails_iv_Play = null;
	private ImageView liveDetails_iv_Share = null;
	private View v_IntroParent = null;
	private TextView liveDetails_tv_Intro = null;

	private MyLeagueListAsyncTask myleagueListAsyncTask;
	private List<LeagueItem> leagueList = new ArrayList<LeagueItem>();
	/**
	 * Paging cursor for the league list. item1 must hold a decimal integer string, because
	 * notifyLeagueList passes it through Integer.parseInt; updateLeagueList advances both fields.
	 */
	private String item1 = "0";
	private String item1_title = "0";

	// --------------------------------------------------------------------------------------
	// 用于处理推送跳转的ActionType和Vid
	private int actionType;
	/**
	 * ActionType value in a launch Intent that opens live details; processIntent also needs a vid
	 * above 0.
	 */
	private static final int Action_Type_Live = 2;

	// --------------------------------------------------------------------------------------

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: the handler must exist before sendIntentToHandler and the tasks send
		// to it, and initView must create executorService and the list before loadVideoListFromDB
		// uses them. Queued messages are handled only after onCreate returns, so every view is
		// bound by then.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);
		initHandler();
		// The launch Intent is queued instead of handled now, so processIntent runs after every
		// view below is initialised.
		sendIntentToHandler(getIntent());

		// ---
		initView();
		// ---
		initPopupViewRunnable();
		// ---
		initVideoDetailsView();
		// ---
		initLiveDetailsView();
		// ---
		initVideoHighLightsView();
		// ---
		initListView();
		// ---
		registerImagesReceiver();
		// ---
		loadVideoListFromDB();
		// ---
		loadLeagueList("0", "1213");
		// rnd is still 0 here, so the first schedule request asks for round 0; this call also
		// starts the score table load.
		load(rnd);
		// Automatic check with isAuto true. It uses plain UpdateAsyncTask, which sends no handler
		// messages, so no progress dialog appears, unlike the check from settings.
		checkUpdate();
	}

	private void initView() {
		// Five threads for LoadPlayListFromDB; each call to loadVideoListFromDB queues another
		// run.
		executorService = Executors.newFixedThreadPool(5);
		mInflater = LayoutInflater.from(getApplicationContext());

		dateBtn = (Button) findViewById(R.id.play_sort_date_btn);
		hotBtn = (Button) findViewById(R.id.play_sort_hot_btn);
		teamBtn = (Button) findViewById(R.id.play_team_list_btn);
		settingBtn = (ImageView) findViewById(R.id.play_setting_btn);
		placeBtn = (ImageView) findViewById(R.id.play_setting_btn_invisible);
		refreshBtn = (ImageView) findViewById(R.id.play_refresh_btn);
		pullDownView = (PullDownView) findViewById(R.id.play_pulldown);
		probar = (ProgressBar) findViewById(R.id.play_probar);
		listView = (LoadMoreListView) findViewById(R.id.play_list);
		// 选择球队
		teamView = mInflater.inflate(R.layout.team_list, null);
		// The team grid lives in a list header, so it scrolls with the videos; changePlayOrder
		// shows it only in team order.
		tGView = (SpecGridView) teamView.findViewById(R.id.team_list_gridView);
		listView.addHeaderView(teamView);
		// ---
		pullDownView.setUpdateHandle(this);
		// ---
		listView.setOnLoadMoreListener(onLoadMoreListener);// 加载更多
		listView.setOnRefreshListener(onRefreshListener);// 刷新
		listView.setOnScrollListener(scrollListener);// 滚动监听
		// ---
		dateBtn.setOnClickListener(clickListener);
		hotBtn.setOnClickListener(clickListener);
		teamBtn.setOnClickListener(clickListener);
		refreshBtn.setOnClickListener(clickListener);
		settingBtn.setOnClickListener(clickListener);

		// --------------------------------------------------------------------------------------
		// 可折叠的ListView
		exListView = (ExpandableListView) findViewById(R.id.ex_play_list);
		// Must follow the listView lookup, because addFooter attaches its footer to that list and
		// sets its hidden start state.
		addFooter();
		// --------------------------------------------------------------------------------------
		initExpandableAdapter();
	}

	private void initExpandableAdapter() {
		expandableAdapter = new ExpandableAdapter(getApplicationContext(),
				this, exPandList);
		// initExpandaleData later fills exPandList and passes it on with updateExPandList.
		exListView.setAdapter(expandableAdapter);
		// Null removes the default expand arrow on each group.
		exListView.setGroupIndicator(null);
	}

	/**
	 * Groups are added in a fixed order, live, league, schedule, score, and a group whose list is
	 * null or empty is left out. A group's position therefore shifts with the data: with no live
	 * matches the league group comes first. Called after every list-update message.
	 */
	private void initExpandaleData() {
		exPandList.clear();

		if (liveList != null && !liveList.isEmpty()) {
			ExpandItem expandItem = new ExpandItem();
			expandItem.setItemType(ExpandItem.ListType.navi_live);
			expandItem.setLiveList(liveList);
			exPandList.add(expandItem);
		}

		if (leagueList != null && !leagueList.isEmpty()) {
			ExpandItem expandItem = new ExpandItem();
			expandItem.setItemType(ExpandItem.ListType.navi_league);
			expandItem.setLeagueList(leagueList);
			exPandList.add(expandItem);
		}

		if (scheduleList != null && !scheduleList.isEmpty()) {
			ExpandItem expandItem = new ExpandItem();
			expandItem.setItemType(ExpandItem.ListType.navi_schedule);
			expandItem.setScheList(scheduleList);
			exPandList.add(expandItem);
		}

		if (scoreBoardList != null && !scoreBoardList.isEmpty()) {
			ExpandItem expandItem = new ExpandItem();
			expandItem.setItemType(ExpandItem.ListType.navi_score);
			expandItem.setScoreList(scoreBoardList);
			exPandList.add(expandItem);
		}
		expandableAdapter.updateExPandList(exPandList);
	}

	/**
	 * Posting defers the popup setup until after onCreate finishes; until then premierPop and
	 * tabHost are null.
	 */
	private void initPopupViewRunnable() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				initPopupView();
			}
		});
	}

	private void initPopupView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.setup_layout, null);
		// ---
		tabHost = (TabHost) view.findViewById(R.id.setup_TabHost);
		// The plain setup() comes first, then the LocalActivityManager form. The second lets tabs
		// take Intent content, which setTabHost() uses for every tab.
		tabHost.setup();
		tabHost.setup(this.getLocalActivityManager());
		setDefaultTabs();
		// ---
		premierPop = new PopupWindow(tabHost, 1000, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The width 1000 and WRAP_CONTENT height given at creation are replaced by
		// showPopupWindow and setTabHost(int). The popup is focusable, so it takes touches before
		// the screen below.
		premierPop.setOutsideTouchable(true);
		premierPop.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.tansparent));
		// ---
		push_tv = (TextView) view.findViewById(R.id.setup_push);
		weibo_tv = (TextView) view.findViewById(R.id.setup_weibo);
		update_tv = (TextView) view.findViewById(R.id.setup_update);
		license_tv = (TextView) view.findViewById(R.id.setup_license);
		private_tv = (TextView) view.findViewById(R.id.setup_private);
		feedback_tv = (TextView) view.findViewById(R.id.setup_feedback);
		version_tv = (TextView) view.findViewById(R.id.setup_version);

		push_tv.setOnClickListener(clickListener);
		weibo_tv.setOnClickListener(clickListener);
		update_tv.setOnClickListener(clickListener);
		license_tv.setOnClickListener(clickListener);
		private_tv.setOnClickListener(clickListener);
		feedback_tv.setOnClickListener(clickListener);
		version_tv.setOnClickListener(clickListener);

		// Fires for any dismissal, including a touch outside, since the popup is
		// outside-touchable. The current tab view is therefore hidden and the width reset every
		// time.
		premierPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				dismissTitlePopupWindow();
			}
		});
	}

	/**
	 * Hides the current tab's content, so the next showing starts with only the menu rows until a
	 * tab is picked; w_Popup 0 makes showPopupWindow size the popup again.
	 */
	protected void dismissTitlePopupWindow() {
		if (premierPop != null) {
			premierPop.dismiss();
			w_Popup = 0;
			tabHost.getCurrentView().setVisibility(View.GONE);
		}
	}

	/**
	 * Tab ids 0 to 4 equal the list positions. Changing the order or count means matching the
	 * cases in setTabHost(int) and the settings rows in clickListener.
	 */
	private void setDefaultTabs() {
		defaultList.add(new SettingTabItem("推送", SetupPushActivity.class, 0));
		defaultList.add(new SettingTabItem("微薄", WeiboLoginActivity.class, 1));
		defaultList.add(new SettingTabItem("许可协议", WebActivity.class, 2,
				URL_License));
		defaultList.add(new SettingTabItem("隐私协议", WebActivity.class, 3,
				URL_PrivacyPolicy));

		defaultList.add(new SettingTabItem("意见反馈", WebActivity.class, 4,
				URL_Feedback));

		setTabHost();
	}

	private void setTabHost() {
		for (SettingTabItem item : defaultList) {
			// An item without a url opens its own activity class. An item with a url always opens
			// WebActivity with title and url extras, whatever tab class the item names.
			if (item.getUrl() == null) {
				tabHost.addTab(tabHost
						.newTabSpec("" + item.getTabId())
						.setIndicator("")
						.setContent(new Intent(VideoActivity.this, item.getTabClass())));
			} else {
				Bundle mBundle = new Bundle();
				mBundle.putString("title", item.getName());
				mBundle.putString("url", item.getUrl());

				Intent intent = new Intent();
				intent.setClass(VideoActivity.this, WebActivity.class);
				intent.putExtras(mBundle);
				tabHost.addTab(tabHost.newTabSpec("" + item.getTabId())
						.setIndicator("").setContent(intent));
			}
		}
	}

	/**
	 * Only forwards to setTabHost(int).
	 */
	private void setSelectedTabs(int tabId) {
		setTabHost(tabId);
	}

	/**
	 * Moves the open popup below placeBtn, right-aligned at two-thirds of the screen width, then
	 * switches tab. On a screen 480 pixels wide: popWidth 320, x = 480 - 320 = 160, y = the bottom
	 * of placeBtn's visible rect, and height -2, the value of WRAP_CONTENT.
	 */
	private void setTabHost(int tabId) {
		int screenW = getScreenW();
		int popWidth = getPopWidth();
		Rect r = new Rect();
		placeBtn.getGlobalVisibleRect(r);
		switch (tabId) {
		case 0:
			premierPop.update(screenW - popWidth, r.bottom, popWidth, -2);
			tabHost.setCurrentTab(defaultList.get(0).getTabId());
			break;
		case 1:
			premierPop.update(screenW - popWidth, r.bottom, popWidth, -2);
			tabHost.setCurrentTab(defaultList.get(1).getTabId());
			break;
		case 2:
			premierPop.update(screenW - popWidth, r.bottom, popWidth, -2);
			tabHost.setCurrentTab(defaultList.get(2).getTabId());
			break;
		case 3:
			premierPop.update(screenW - popWidth, r.bottom, popWidth, -2);
			tabHost.setCurrentTab(defaultList.get(3).getTabId());
			break;
		case 4:
			premierPop.update(screenW - popWidth, r.bottom, popWidth, -2);
			tabHost.setCurrentTab(defaultList.get(4).getTabId());
			break;
		// Any other id leaves position and tab unchanged, but the current view is still made
		// visible below.
		default:
			break;
		}
		// setCurrentTab ignores the tab already current, which dismissTitlePopupWindow hid.
		tabHost.getCurrentView().setVisibility(View.VISIBLE);
	}

	/**
	 * Returns 0 when no display metrics are available.
	 */
	private int getScreenW() {
		int screenW = 0;
		DisplayMetrics dis = getResources().getDisplayMetrics();
		if (dis != null) {
			screenW = dis.widthPixels;
		}
		return screenW;
	}

	/**
	 * Two-thirds of the screen width in pixels by integer division: 480 gives 320 and 800 gives
	 * 533.
	 */
	private int getPopWidth() {
		int popWidth = 0;
		DisplayMetrics dis = getResources().getDisplayMetrics();
		if (dis != null) {
			popWidth = dis.widthPixels * 2 / 3;
		}
		return popWidth;
	}

	/**
	 * Hangs the popup below placeBtn, shifted left so it is centred on it. Example: placeBtn 60
	 * pixels wide gives w_Popup 360, h 30 and x_Popup (60 - 360) / 2 = -150. The width is applied
	 * only when w_Popup is 0, on the first showing or after a dismissal, while x_Popup is computed
	 * once.
	 */
	private void showPopupWindow() {
		// 测量触发元素的宽度
		SinaUtils.measureView(placeBtn);
		int measuredWidth = placeBtn.getMeasuredWidth();
		// Half the button's width is used as the vertical offset below the anchor.
		int h = measuredWidth / 2;

		if (w_Popup == 0 && measuredWidth > 0) {
			w_Popup = measuredWidth + 300;
			premierPop.setWidth(w_Popup);
			premierPop.update();
		}

		if (x_Popup == 0) {
			SinaUtils.measureView(placeBtn);
			int w2 = placeBtn.getRight() - placeBtn.getLeft();
			x_Popup = (w2 - premierPop.getWidth()) / 2;
		}
		premierPop.showAsDropDown(placeBtn, x_Popup, h);
	}

	/**
	 * Shows the installed version; the positive button starts the same manual check as the update
	 * row in settings.
	 */
	protected void showVersionInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage("当前版本号：" + SinaUtils.getCurrentVersionNumber(this));
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton(R.string.setup_label_update,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						settingCheckUpdate();
					}
				});

		AlertDialog aboutDialog = builder.create();
		aboutDialog.show();
	}

	// 设置--->检查更新
	private void settingCheckUpdate() {
		// A running check blocks a second one; a finished or never-started one is replaced.
		if (updateAsyncTask == null
				|| updateAsyncTask.getStatus().equals(
						AsyncTask.Status.FINISHED)) {
			updateAsyncTask = new MyUpdateAsyncTask(this, false);
			updateAsyncTask.execute();
		}
	}

	/**
	 * Sent from MyUpdateAsyncTask's onPostExecute and onCancelled, so the progress dialog closes
	 * either way.
	 */
	private void checkUpdateCompleted() {
		Message msg = handler.obtainMessage(Handler_Index_Check_Update_Complete);
		handler.sendMessage(msg);
	}

	/**
	 * Sent from the update task's worker thread; the handler shows the dialog on the UI thread.
	 */
	private void prepareCheckUpdate() {
		Message msg = handler.obtainMessage(Handler_Index_Check_Update_Prepare);
		handler.sendMessage(msg);
	}

	/**
	 * Each case runs on the UI thread. The update cases for video, live, schedule and league also
	 * rebuild the expandable groups after changing their list.
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				switch (what) {
				case Handler_Index_Prepare:
					// Starts the pull-down header's update state, clears the adapter's busy flag
					// and swaps the refresh button for the spinner. Sent before every cache read
					// and by the refresh button.
					pullDownView.update();
					gridPlayAdapter.setBusy(false);
					setRefreshProbarVisible(true);
					break;

				case Handler_Index_ClearList:
					clearListView();
					break;

				case Handler_Index_DbToLoadVideoList:
					// Sent by LoadPlayListFromDB when the cache holds no videos; loads from the
					// server as a first load, neither next page nor refresh, using the page field
					// it reset to 1.
					loadVideoListFromServer(false, false);
					break;

				case Handler_Index_Update:
					updateListView(msg);
					initExpandaleData();
					break;

				case Handler_Index_PicDownloadFinish:
					// A finished image download does not say which view it belongs to, so the live
					// flags, the grid and the details image are all redrawn.
					setLiveDetailsImages();
					gridPlayAdapter.notifyDataSetChanged();
					setImages();
					break;

				case Handler_Index_DbToLoadLiveList:
					// Live counterpart of the video case, sent when the cached live list is
					// missing or empty.
					loadLiveListFromServer(false, false);
					break;

				case Handler_Index_Update_live:
					updateLiveListView(msg);
					initExpandaleData();
					break;

				case Handler_Index_Update_schedule:
					updateScheduleListView(msg);
					initExpandaleData();
					break;

				case Handler_Index_Video_Details:
					// Comment page results; updateVideoDetailsList drops those for a stale page.
					updateVideoDetailsList(msg);
					break;

				case Handler_Index_Video_Details_Complete:
					// Sent after every comment load, finished or cancelled, to end the list's
					// load-more state.
					clickListView.onLoadMoreComplete();
					break;

				case Handler_Index_Video_Details_Doprepare:
					doPrepareLoadComments();
					break;

				case Handler_Index_Video_Details_Docomplete:
					doCompleted();
					break;

				case Handler_Index_Video_Details_Loading:
					doPrepare();
					break;

				case Handler_Index_Live_Details:
					liveDetailsDoCompleted();
					break;

				case Handler_Index_Live_Details_Doprepare:
					liveDetailsDoPrepare();
					break;

				case Handler_Index_Video_HighLights_Prepare:
					videoHighLightDoprepare();
					break;

				case Handler_Index_Video_HighLights_Complete:
					videoHighLightDoCompleted();
					break;

				case Handler_Index_Check_Update_Prepare:
					// showDialog calls onCreateDialog once for this id and reuses that dialog on
					// later calls.
					showDialog(UPDATE_DIALOG_INDEX);
					break;

				case Handler_Index_Check_Update_Complete:
					dismissDialog(UPDATE_DIALOG_INDEX);
					break;

				case Handler_Index_LeagueList:
					updateLeagueList(msg);
					initExpandaleData();
					break;

				case Handler_Index_tuisong:
					// Push-launch Intent, coming from onCreate or onNewIntent.
					processIntent(msg);
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * true shows the spinner in place of the refresh button; false restores the button.
	 */
	protected void setRefreshProbarVisible(boolean probarVisible) {
		if (probarVisible) {
			refreshBtn.setVisibility(View.GONE);
			probar.setVisibility(View.VISIBLE);
		} else {
			refreshBtn.setVisibility(View.VISIBLE);
			probar.setVisibility(View.GONE);
		}
	}

	/**
	 * One listener serves the main toolbar, the settings popup rows and the buttons of all three
	 * overlay panels, dispatching on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			// ---下方菜单
			case R.id.setup_push:
				// Settings rows map to tab indexes: push 0, weibo 1, license 2, privacy 3,
				// feedback 4; the update and version rows open dialogs instead.
				setSelectedTabs(0);
				break;
			case R.id.setup_weibo:
				setSelectedTabs(1);
				break;
			case R.id.setup_update:
				settingCheckUpdate();
				break;
			case R.id.setup_license:
				setSelectedTabs(2);
				break;
			case R.id.setup_private:
				setSelectedTabs(3);
				break;
			case R.id.setup_feedback:
				setSelectedTabs(4);
				break;
			case R.id.setup_version:
				showVersionInfo();
				break;

			// --
			case R.id.play_setting_btn:
				showPopupWindow();
				break;

			case R.id.play_refresh_btn:
				// Restarts paging and reloads the video list from the server as a first load, so
				// the list is replaced rather than appended; the live list is not reloaded here.
				page = 1;
				livePage = 1;
				listView.changeToState(LoadMoreListView.STATE_LOAD);
				prepareRefresh();
				loadVideoListFromServer(false, false);

				break;

			case R.id.play_sort_date_btn:
				changePlayOrder(VideoOrder.date);
				LogManager.getInstance(getApplicationContext())
						.writeClientLog("video_navi_date");
				break;

			case R.id.play_team_list_btn:
				changePlayOrder(VideoOrder.team);
				LogManager.getInstance(getApplicationContext())
						.writeClientLog("video_navi_team");
				break;

			case R.id.play_sort_hot_btn:
				changePlayOrder(VideoOrder.hot);
				LogManager.getInstance(getApplicationContext())
						.writeClientLog("video_navi_hot");
				break;

			// 直播详情
			case R.id.LiveDetails_Return:
				// Closes live details and shows the main list again; the video details panel is
				// hidden as well, in case both were open.
				live_details_layout.setVisibility(View.GONE);
				video_details_layout.setVisibility(View.GONE);
				exListView.setVisibility(View.VISIBLE);
				break;

			case R.id.LiveDetails_Refresh:
				loadLiveDetail();
				break;

			case R.id.LiveDetails_Play:
				LivePlay();
				break;

			case R.id.LiveDetails_Share:
				LiveDetailsShare();
				break;

			// 视频详情
			case R.id.VideoDetails_Return:
				// Details opened from the highlights list go back to it; otherwise they go back to
				// the main list.
				if (!isHighLights) {
					video_details_layout.setVisibility(View.GONE);
					live_details_layout.setVisibility(View.GONE);
					exListView.setVisibility(View.VISIBLE);
				} else {
					video_details_layout.setVisibility(View.GONE);
					live_details_layout.setVisibility(View.GONE);
					exListView.setVisibility(View.GONE);
					videoHighlightView.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.VideoDetails_Refresh:
				refreshVideoDetails();
				break;

			case R.id.VideoDetails_Play:
				VideoPlay();
				break;

			case R.id.VideoDetails_Share:
				VideoShare();
				break;

			case R.id.VideoDetails_Submit:
				publishComment();
				break;

			// 视频集锦
			case R.id.VideoHighLights_Return:
				// Leaves the loaded highlight items in place; updateVideoHighlights clears them on
				// the next opening.
				videoHighlightView.setVisibility(View.GONE);
				exListView.setVisibility(View.VISIBLE);
				break;

			case R.id.VideoHighLights_Refresh:
				refreshVideoHighLights();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Must run before any handled message uses gridPlayAdapter or teamListAdapter; the grid and
	 * team grid are built on this activity's playList and teamList.
	 */
	private void initListView() {
		gridPlayAdapter = new GridViewPlayAdapter(this, playList);
		listView.setAdapter(gridPlayAdapter);

		// 选择球队
		// 实例化球队适配器
		this.teamListAdapter = new TeamListAdapter(this, getApplicationContext(),
				teamList);
		this.tGView.setAdapter(teamListAdapter);

	}

	// --------------------------------------------------------------------------------------
	// 加载数据

	private class LoadPlayVideoAsyncTask extends
			AsyncTask<Void, Integer, VideoParser> {
		/**
		 * Loads one page of videos for the order, page and team given at creation, so later
		 * changes to the activity's fields do not affect a running request.
		 */
		private int page = 0;
		private int team = 0;
		private VideoOrder playOrder;
		private boolean isRefresh = false;
		private boolean isNext = false;

		public LoadPlayVideoAsyncTask(VideoOrder order, int page,
				boolean isNext, boolean isRefresh, int team) {
			this.playOrder = order;
			this.page = page;
			this.isRefresh = isRefresh;
			this.isNext = isNext;
			this.team = team;
		}

		@Override
		protected void onCancelled() {
			// For any load but a refresh, the list goes back to normal state and load-more ends,
			// so the user can try again.
			setRefreshProbarVisible(false);
			if (!isRefresh) {
				listView.changeToState(LoadMoreListView.STATE_NORMAL);
				listView.onLoadMoreComplete();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(VideoParser playParser) {
			setRefreshProbarVisible(false);
			// Only a next-page load waits on load-more, so only it is ended here.
			if (!isRefresh && isNext) {
				listView.onLoadMoreComplete();
			}
			if (playParser != null && !isCancelled()) {
				int code = playParser.getCode();
				// On a network error the pull-down header closes and the footer is chosen again
				// from playList; items already shown stay.
				if (code == SinaHttpResponse.NetError) {
					SinaUtils.toast(getApplicationContext(),
							R.string.net_error);
					pullDownView.endUpdate(null);
					listView.changeToState(LoadMoreListView.STATE_NORMAL);
					changeFooterView();
				}
			}
		}

		@Override
		protected VideoParser doInBackground(Void... params) {
			VideoParser playParser;

			// Team order is the only one that sends the team filter.
			if (playOrder == VideoOrder.team) {
				playParser = ClientManager.getInstance()
						.getPlayList(team, playOrder, page);
			} else {
				playParser = ClientManager.getInstance()
						.getPlayList(playOrder, page);
			}

			// Only a Success code with a non-null list reaches the handler; any other response
			// leaves the shown list as it is, and onPostExecute reports a network error.
			if (playParser.getCode() == SinaHttpResponse.Success) {
				List<VideoItem> list = playParser.getVideoList();

				if (list != null) {
					// ---
					if (page <= 1) {
						// Only the first page is cached, keyed by playOrder alone; later pages
						// live only in memory. The team order has no cache entry (DBManager keys
						// only date and hot).
						DBManager.getInstance().updateTableListItem(
								getApplicationContext(), playOrder,
								playParser.getJson());
					}
					// ---
					notifyNewsDataChanged(2, list,
							SinaUtils.getCurrentFullTime(), isNext, isRefresh);

					SinaUtils.log(getClass(),
							"play-list-size=" + list.size());
				}
			}
			return playParser;
		}
	}

	// 直播

	private class LoadLiveVideoAsyncTask extends
			AsyncTask<Void, Integer, LiveParser> {
		/**
		 * Loads the live match list. The request takes no page, so livePage only decides whether
		 * the result is cached.
		 */
		private int livePage = 0;
		private boolean isRefresh = false;
		private boolean isNext = false;

		public LoadLiveVideoAsyncTask(int livePage, boolean isNext,
				boolean isRefresh) {
			this.livePage = livePage;
			this.isRefresh = isRefresh;
			this.isNext = isNext;
		}

		@Override
		protected void onCancelled() {
			setRefreshProbarVisible(false);
			if (!isRefresh) {
				listView.changeToState(LoadMoreListView.STATE_NORMAL);
				listView.onLoadMoreComplete();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(LiveParser liveParser) {
			setRefreshProbarVisible(false);
			if (!isRefresh && isNext) {
				listView.onLoadMoreComplete();
			}
			if (liveParser != null && !isCancelled()) {
				int code = liveParser.getCode();
				if (code == SinaHttpResponse.NetError) {
					SinaUtils.toast(getApplicationContext(),
							R.string.net_error);
					listView.changeToState(LoadMoreListView.STATE_NORMAL);
				}
			}
		}

		@Override
		protected LiveParser doInBackground(Void... params) {
			LiveParser liveParser = ClientManager.getInstance().getLiveList();

			if (liveParser.getCode() == SinaHttpResponse.Success) {
				List<LiveItem> list = liveParser.getList();

				if (list != null) {
					// ---
					if (livePage <= 1) {
						// Cached under DBIndex.live_list, so LoadPlayListFromDB can show it before
						// the network answers.
						DBManager.getInstance().updateTableListItem(
								getApplicationContext(), DBIndex.live_list,
								liveParser.getJson());
					}
					// ---
					notifyLiveItemDataChanged(2, list,
							SinaUtils.getCurrentFullTime(), isNext, isRefresh);

					SinaUtils.log(getClass(),
							"live-list-size=" + list.size());
				}
			}
			return liveParser;
		}
	}

	// --

	private class LoadPlayListFromDB extends Thread {
		/**
		 * Runs on an executorService thread. It reads the cached video list for the current
		 * playOrder and the cached live list, sends each to the handler as a first load, and asks
		 * the server only for a list that is missing or empty. With a cached list no server load
		 * starts; newer data then comes only from refresh or paging.
		 */
		@Override
		public void run() {
			// Sent first so the spinner shows while the cache is read.
			prepareRefresh();

			try {
				TableListItem item = DBManager.getInstance().getTableListItem(
						getApplicationContext(), playOrder);
				// --------------------------------------------------------------------------------------
				// 添加直播列表
				TableListItem liveItem = DBManager.getInstance()
						.getTableListItem(getApplicationContext(),
								DBIndex.live_list);

				List<VideoItem> list = null;
				VideoParser playParser = null;

				// A missing row or null json leaves list null, which leads to the server load
				// below.
				if (item != null && item.getJson() != null) {
					String json = item.getJson();
					SinaUtils.log(getClass(), "DB_Play_Video-json="
							+ json);
					playParser = new VideoParser(json);
					if (playParser != null && playParser.getVideoList() != null) {
						list = playParser.getVideoList();
					}
				}

				if (list != null) {
					int size = list.size();
					SinaUtils.log(getClass(), "DB_Play_Video-size=" + size);
					notifyNewsDataChanged(2, list,
							SinaUtils.getCurrentFullTime(), false, false);
				}
				// An empty cached list is first delivered, which clears the grid, and then also
				// leads to a server load of page 1.
				if (list == null || list.size() == 0) {
					page = 1;
					notifyLoadVideoNews(1, ExpandItem.Type.VideoItem);
				}

				// --------------------------------------------------------------------------------------
				List<LiveItem> liveList = null;
				LiveParser liveParser = null;

				if (liveItem != null && liveItem.getJson() != null) {
					String json = liveItem.getJson();
					liveParser = new LiveParser(json);
					if (liveParser != null && liveParser.getList() != null) {
						liveList = liveParser.getList();
					}
				}

				if (liveList != null) {
					liveList.size();
					notifyLiveItemDataChanged(2, liveList,
							SinaUtils.getCurrentFullTime(), false, false);
				}
				if (liveList == null || liveList.size() == 0) {
					livePage = 1;
					notifyLoadVideoNews(1, ExpandItem.Type.LiveItem);
				}

			} catch (Exception e) {
				// Any exception from the cache or parsing is only logged, and no server load is
				// started for a list not yet reached.
				SinaUtils.log(getClass(), "LoadPlayListFromDB error: "
						+ e.getMessage());
			}
		}
	}

	// --

	private void loadVideoListFromServer(boolean isNext, boolean isRefresh) {
		// A refresh restarts at page 1 and shows the spinner; first and next-page loads use page
		// as it stands, which each delivered batch has advanced.
		if (isRefresh) {
			page = 1;

			setRefreshProbarVisible(true);
		}

		// cancel(true) may interrupt the running request; the old task then runs onCancelled
		// instead of onPostExecute. A result it already sent to the handler is still applied.
		if (loadPlayVideoAsyncTask != null) {
			loadPlayVideoAsyncTask.cancel(true);
		}
		loadPlayVideoAsyncTask = new LoadPlayVideoAsyncTask(playOrder, page,
				isNext, isRefresh, team);
		loadPlayVideoAsyncTask.execute();
	}

	// 直播
	private void loadLiveListFromServer(boolean isNext, boolean isRefresh) {
		if (isRefresh) {
			livePage = 1;

			setRefreshProbarVisible(true);
		}

		if (loadLiveVideoAsyncTask != null) {
			loadLiveVideoAsyncTask.cancel(true);
		}
		loadLiveVideoAsyncTask = new LoadLiveVideoAsyncTask(livePage, isNext,
				isRefresh);
		loadLiveVideoAsyncTask.execute();
	}

	/**
	 * The clear is queued on the handler before the cache thread starts, so it is handled before
	 * any result that thread sends.
	 */
	private void loadVideoListFromDB() {
		sendClearListToHandler();// clear first

		if (loadPlayListFromDB == null) {
			loadPlayListFromDB = new LoadPlayListFromDB();
		} else {
			loadPlayListFromDB.interrupt();
		}
		// The Thread object is handed over as a Runnable: its run() executes on a pool thread, and
		// the same object is queued again on each call.
		executorService.execute(loadPlayListFromDB);
	}

	private void sendClearListToHandler() {
		handler.sendEmptyMessage(Handler_Index_ClearList);
	}

	/**
	 * The notice is INVISIBLE rather than GONE, so the footer keeps its height while loading.
	 */
	private void clearListView() {
		playList.clear();
		liveList.clear();
		teamList.clear();
		gridPlayAdapter.notifyDataSetChanged();
		changeFooterView(View.GONE, View.GONE, View.INVISIBLE, R.string.no_data);
	}

	/**
	 * arg2 and obj carry the page and the list; the Bundle carries the load-kind flags and the
	 * time shown in the pull-down header.
	 */
	private void notifyLiveItemDataChanged(int page, List<LiveItem> list,
			String time, boolean isNext, boolean isRefresh) {
		Message msg = handler.obtainMessage(Handler_Index_Update_live);
		msg.arg2 = page;
		msg.obj = list;
		// 向主界面传参数
		Bundle b = new Bundle();
		b.putString("time", time);
		b.putBoolean("isRefresh", isRefresh);
		b.putBoolean("isNext", isNext);
		msg.setData(b);
		// ---
		handler.sendMessage(msg);
	}

	/**
	 * Same shape as the live message, but handled by updateListView.
	 */
	private void notifyNewsDataChanged(int page, List<VideoItem> list,
			String time, boolean isNext, boolean isRefresh) {
		Message msg = handler.obtainMessage(Handler_Index_Update);
		msg.arg2 = page;
		msg.obj = list;
		// 向主界面传参数
		Bundle b = new Bundle();
		b.putString("time", time);
		b.putBoolean("isRefresh", isRefresh);
		b.putBoolean("isNext", isNext);
		msg.setData(b);
		// ---
		handler.sendMessage(msg);
	}

	// --------------------------------------------------------------------------------------
	// 下载新闻列表数据

	private void notifyLoadVideoNews(int page, ExpandItem.Type type) {
		// ------------------------------------------------
		// 视频数据
		if (type == ExpandItem.Type.VideoItem) {
			// The page rides in arg2, but the DbToLoad cases load from the page and livePage
			// fields, not from arg2.
			Message msg = handler.obtainMessage(Handler_Index_DbToLoadVideoList);
			msg.arg2 = page;
			handler.sendMessage(msg);
		}
		// ------------------------------------------------
		// 直播列表数据
		else if (type == ExpandItem.Type.LiveItem) {

			Message msg = handler.obtainMessage(Handler_Index_DbToLoadLiveList);
			msg.arg2 = page;
			handler.sendMessage(msg);
		}

	}

	// ---updateListView---
	private void updateListView(Message msg) {
		// Three load kinds: a first load, with both flags false, always clears playList; a refresh
		// clears only when a list arrived; a next page appends. Each delivered list advances page,
		// so after the first batch page is 2.
		setRefreshProbarVisible(false);

		boolean isNext = msg.getData().getBoolean("isNext");
		boolean isRefresh = msg.getData().getBoolean("isRefresh");

		if (!isNext && !isRefresh) {// 最初刷新
			playList.clear();
		}

		if (msg.obj != null) {// 刷新才清空数据列表
			if (isRefresh) {
				playList.clear();
			}

			List<VideoItem> list = (List<VideoItem>) msg.obj;
			playList.addAll(list);
			page++;
		}
		// page is at most 2 only right after a first page: from 1, one batch makes it 2 and a next
		// page makes it 3. Only then is the header's update time set, and only when items exist.
		if (page <= 2) {
			String time = msg.getData().getString("time");
			if (playList.size() > 0 && time != null) {
				pullDownView.setUpdateDate(time);
				listView.changeToState(LoadMoreListView.STATE_NORMAL);
			} else {
				listView.changeToState(LoadMoreListView.STATE_NORMAL);
			}
		}
		
		gridPlayAdapter.updateData(playList);
		
		// Keeps the team grid's selection in step with the team filter.
		teamListAdapter.updateData(team);

		// Chooses between the next-page text and the notice from the new size of playList.
		changeFooterView();
	}

	// ---updateListView---

	private void updateLiveListView(Message msg) {
		// Same clearing rules as updateListView, applied to liveList; the handler case rebuilds
		// the expandable groups afterwards.
		setRefreshProbarVisible(false);

		boolean isNext = msg.getData().getBoolean("isNext");
		boolean isRefresh = msg.getData().getBoolean("isRefresh");

		if (!isNext && !isRefresh) {// 最初刷新
			liveList.clear();
		}

		if (msg.obj != null) {// 刷新才清空数据列表
			if (isRefresh) {
				liveList.clear();
			}
			List<LiveItem> list = (List<LiveItem>) msg.obj;

			liveList.addAll(list);

			livePage++;
		}
	}

	// ---

	private void prepareRefresh() {
		handler.sendEmptyMessage(Handler_Index_Prepare);
	}

	/**
	 * The footer starts fully hidden; changeFooterView later switches between spinner, next-page
	 * text and notice.
	 */
	private void addFooter() {
		view_Footer = mInflater.inflate(R.layout.footer_view, null);
		tv_Footer_NextPage = (TextView) view_Footer
				.findViewById(R.id.FooterView_TextView_NextPage);
		tv_Footer_Notice = (TextView) view_Footer
				.findViewById(R.id.FooterView_TextView_Notice);
		view_Footer_progressBar = view_Footer
				.findViewById(R.id.FooterView_TextProgressBar);
		tv_Footer_NextPage_Prosbar = (TextView) view_Footer
				.findViewById(R.id.FooterView_TextView_NextPage_ProsBar);

		tv_Footer_NextPage.setTextColor(Color.BLACK);
		tv_Footer_Notice.setTextColor(Color.BLACK);
		tv_Footer_NextPage_Prosbar.setTextColor(Color.BLACK);

		listView.addFooterView(view_Footer);
		changeFooterView(View.GONE, View.GONE, View.GONE, R.string.no_data);
	}

	/**
	 * Triggered by the main list's load-more; nextPage asks for the following page.
	 */
	LoadMoreListView.OnLoadMoreListener onLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
		public void onLoadMore() {
			nextPage();
		}
	};

	LoadMoreListView.OnRefreshListener onRefreshListener = new LoadMoreListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			refresh();
		}

		@Override
		public void onLoad() {
		}

		@Override
		public void displayLoadState() {
		}

		@Override
		public void clearRefreshState() {
			// Closes the pull-down header when the list clears its refresh state.
			pullDownView.endUpdate(null);
		}

		@Override
		public void clearLoadState() {
		}

		@Override
		public void clearAddState() {
		}
	};

	/**
	 * Tells the grid adapter whether the list is being dragged or flung, and which row is first on
	 * screen.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if (gridPlayAdapter != null) {
					gridPlayAdapter.setBusy(false);
				}
				break;
			// 当用户拖动滚动条的时候
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				if (gridPlayAdapter != null) {
					gridPlayAdapter.setBusy(true);
				}
				break;
			// 当滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				if (gridPlayAdapter != null) {
					gridPlayAdapter.setBusy(true);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (gridPlayAdapter != null) {
				gridPlayAdapter.setFirstVisibleIndex(firstVisibleItem);
			}
		}

	};

	/**
	 * Selects a team in team order: the lists are cleared and reloaded with the new team value.
	 */
	public void updateVideoTeam(int team) {
		this.team = team;
		// LOAD state comes before the reload so the list shows loading until data arrives.
		listView.changeToState(LoadMoreListView.STATE_LOAD);
		// Goes through the DB path, which holds no list for the team order, so the chosen team's
		// list is asked of the server.
		loadVideoListFromDB();
	}

	/**
	 * Switching order resets paging, clears the team filter, updates the three tab backgrounds and
	 * reloads. Team order picks team 1 and rebuilds the team grid's list.
	 */
	protected void changePlayOrder(VideoOrder order) {
		if (playOrder == order)
			return;
		if (gridPlayAdapter != null) {
			gridPlayAdapter.setOrder(order);
		}
		// --------------------------------------------------------------------------------------
		// 数据列表重置
		page = 1;
		// Team order overrides this with 1 below.
		team = 0;
		playOrder = order;
		if (playOrder == VideoOrder.date) {
			tGView.setVisibility(View.GONE);
			dateBtn.setBackgroundResource(R.drawable.nabar_item_left_selected);
			teamBtn.setBackgroundResource(R.drawable.nabar_item_centre_normal);
			hotBtn.setBackgroundResource(R.drawable.nabar_item_right_normal);
		} else if (playOrder == VideoOrder.hot) {
			tGView.setVisibility(View.GONE);
			dateBtn.setBackgroundResource(R.drawable.nabar_item_left_normal);
			teamBtn.setBackgroundResource(R.drawable.nabar_item_centre_normal);
			hotBtn.setBackgroundResource(R.drawable.nabar_item_right_selected);
		} else if (playOrder == VideoOrder.team) {

			dateBtn.setBackgroundResource(R.drawable.nabar_item_left_normal);
			teamBtn.setBackgroundResource(R.drawable.nabar_item_centre_selected);
			hotBtn.setBackgroundResource(R.drawable.nabar_item_right_normal);

			team = 1;
			tGView.setVisibility(View.VISIBLE);

			// 初始化球队数据
			teamList = SinaUtils.intGroupItemList();
			// teamList now refers to a fresh list, which is handed to the adapter together with
			// the team.
			teamListAdapter.updateData(teamList, team);
		}
		listView.changeToState(LoadMoreListView.STATE_LOAD);
		loadVideoListFromDB();
	}

	/**
	 * Shows the footer spinner, then asks for the page after the last one delivered.
	 */
	private void nextPage() {
		changeFooterView(View.VISIBLE, View.GONE, View.GONE, R.string.no_data);
		loadVideoListFromServer(true, false);

	}

	/**
	 * Called from the list's refresh listener; replaces the list with page 1.
	 */
	protected void refresh() {
		loadVideoListFromServer(false, true);

	}

	/**
	 * Sets the footer's three parts; does nothing before addFooter has built it.
	 */
	private void changeFooterView(int visibility_ProgressBar,
			int visibility_NextPage, int visibility_Notice, int noticeResid) {
		if (view_Footer != null) {
			view_Footer_progressBar.setVisibility(visibility_ProgressBar);
			tv_Footer_NextPage.setVisibility(visibility_NextPage);

			tv_Footer_Notice.setVisibility(visibility_Notice);
			tv_Footer_Notice.setText(noticeResid);
		}
	}

	/**
	 * More than 20 items show the next-page text, otherwise the notice. Example: 21 videos show
	 * the link, 20 show the no-data notice.
	 */
	private void changeFooterView() {
		if (playList.size() > 20) {
			changeFooterView(View.GONE, View.VISIBLE, View.GONE,
					R.string.no_data);
		} else {
			changeFooterView(View.GONE, View.GONE, View.VISIBLE,
					R.string.no_data);
		}
	}

	/**
	 * Listens for download progress broadcasts whose action is this class's name, the tag this
	 * class passes with each image request. A DBManager action is registered too, but onReceive
	 * acts only on the first.
	 */
	private void registerImagesReceiver() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getClass().getName());
		intentFilter.addAction(DBManager.class.getName());

		mBroadcastReceiver = new BroadcastReceiver() {
			String action = null;
			String model = null;

			@Override
			public void onReceive(Context context, Intent intent) {
				action = intent.getAction();

				if (action != null
						&& action.equals(VideoActivity.class.getName())) {
					int progress = intent.getIntExtra("progressBarState", 0);

					// Only a completed download, progress 100, that names a file leads to the
					// image refresh.
					if (progress == 100) {
						String fileName = intent.getStringExtra("filename");

						if (fileName != null) {
							Message msg = handler
									.obtainMessage(Handler_Index_PicDownloadFinish);
							handler.sendMessage(msg);
						}
						SinaUtils.log(VideoActivity.class,
								"BroadcastReceiver-fileName_over="
										+ intent.getStringExtra("filename"));
					}
				}
			}
		};
		// Unregistered in onDestroy.
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	// --------------------------------------------------------------------------------------

	public void lastWeek() {
		// Rounds start at 1, so round 1 has no earlier week. rnd changes only when a response
		// arrives, so two quick taps from round 5 both request round 6.
		if (rnd > 1) {
			load(rnd - 1);
		}
		LogManager.getInstance(getApplicationContext()).writeClientLog(
				"schedule_lastweek");
	}

	public void nextWeek() {
		// Stops at max; with the default 38, round 38 has no next week.
		if (rnd < max) {
			load(rnd + 1);
		}
		LogManager.getInstance(getApplicationContext()).writeClientLog(
				"schedule_nextweek");
	}

	/**
	 * A null parser changes nothing; otherwise max, rnd and cur come from the response, so after
	 * the first request for round 0 rnd holds the round the server reports.
	 */
	private void initScheduleRnd(ScheduleParser scheduleParser) {
		if (scheduleParser != null) {
			max = scheduleParser.getMax_rnd();
			rnd = scheduleParser.getRnd_num();
			cur = scheduleParser.getCur_rnd();
		}
	}

	private void load(int rnd) {
		// 加载赛程表
		if (myLoadAsyncTask != null) {
			// Loads one round of the schedule and the score table, each replacing a load of its
			// kind still running.
			myLoadAsyncTask.cancel(true);
		}
		myLoadAsyncTask = new MyLoadAsyncTask(rnd);
		myLoadAsyncTask.execute();
		// --------------------------------------------------------------------------------------
		// 添加积分榜
		if (myLoadScoreAsyncTask != null) {
			myLoadScoreAsyncTask.cancel(true);
		}
		// The score table has no round; it is reloaded with every schedule change.
		myLoadScoreAsyncTask = new MyLoadScoreAsyncTask();
		myLoadScoreAsyncTask.execute();
	}

	private class MyLoadAsyncTask extends
			AsyncTask<Void, Integer, BaseResult> {
		/**
		 * Schedule for one round. A result is handed on only for Success with a list;
		 * onPostExecute only reports a network error.
		 */
		private int rnd = 0;

		public MyLoadAsyncTask(int rnd) {
			this.rnd = rnd;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPostExecute(BaseResult ret) {
			if (ret != null && !isCancelled()) {
				int code = ret.getCode();
				if (code == SinaHttpResponse.NetError) {
					SinaUtils.toast(getApplicationContext(),
							R.string.net_error);
				}
			}
		}

		@Override
		protected BaseResult doInBackground(Void... params) {
			ScheduleParser scheduleParser = ClientManager.getInstance()
					.getScheduleList(getApplicationContext(), rnd);
			if (scheduleParser.getCode() == SinaHttpResponse.Success) {
				List<ScheduleItem> list = scheduleParser.getList();
				if (list != null) {
					SinaUtils.log(getClass(), "Schedule-list-size="
							+ list.size());
					// The parser itself is sent, so updateScheduleListView can read its round
					// fields too.
					notifyLoadOver(scheduleParser);
				}
			}
			return scheduleParser;
		}
	}

	/**
	 * Schedule and score results share one message and are told apart by the object's class. Each
	 * replaces its list; an empty result list leaves it empty rather than keeping the old rows.
	 */
	private void updateScheduleListView(Message msg) {
		if (msg.obj != null) {
			if (msg.obj instanceof ScheduleParser) {
				scheduleList.clear();
				ScheduleParser scheduleParser = (ScheduleParser) msg.obj;
				initScheduleRnd(scheduleParser);
				// Gives the expandable adapter the same round data.
				expandableAdapter.setScheduleRnd(scheduleParser);
				List<ScheduleItem> list = scheduleParser.getList();
				if (list != null && !list.isEmpty()) {
					scheduleList.addAll(list);
				}
			} else if (msg.obj instanceof ScoreBoardParser) {
				scoreBoardList.clear();
				ScoreBoardParser scoreBoardParser = (ScoreBoardParser) msg.obj;
				List<ScoreBoardItem> list = scoreBoardParser.getList();
				if (list != null && !list.isEmpty()) {
					scoreBoardList.addAll(list);
				}
			}
		}
	}

	// 赛程表
	private void notifyLoadOver(BaseResult baseResult) {
		Message msg = handler.obtainMessage(Handler_Index_Update_schedule);
		msg.obj = baseResult;
		handler.sendMessage(msg);
	}

	// --------------------------------------------------------------------------------------
	// 视频新闻评论

	private void initVideoDetailsView() {
		// Binds the video details panel, which stays in the layout hidden until update() shows it.
		video_details_layout = (LinearLayout) findViewById(R.id.video_details);
		bt_Return = (Button) findViewById(R.id.VideoDetails_Return);

		tv_Title = (TextView) findViewById(R.id.VideoDetails_Title);
		progressBar = (ProgressBar) findViewById(R.id.VideoDetails_ProgressBar);
		iv_Refresh = (ImageView) findViewById(R.id.VideoDetails_Refresh);

		v_Body = findViewById(R.id.VideoDetails_Body);
		iv_Flag = (ImageView) findViewById(R.id.VideoDetails_Image);
		tv_Time = (TextView) findViewById(R.id.VideoDetails_Time);
		tv_Lenght = (TextView) findViewById(R.id.VideoDetails_TimeLenght);
		tv_PlayCount = (TextView) findViewById(R.id.VideoDetails_PlayCount);
		iv_Play = (ImageView) findViewById(R.id.VideoDetails_Play);
		iv_Share = (ImageView) findViewById(R.id.VideoDetails_Share);
		v_IntroAndComment = findViewById(R.id.VideoDetails_IntroAndComment);
		// Background alpha 99 out of 255, about 39 percent opaque.
		v_IntroAndComment.getBackground().setAlpha(99);
		tv_Intro = (TextView) findViewById(R.id.VideoDetails_Intro);

		tv_Title.setText("视频详情");

		et_Comment = (EditText) findViewById(R.id.VideoDetails_CommentInput);
		bt_Submit = (Button) findViewById(R.id.VideoDetails_Submit);
		clickListView = (LoadMoreListView) findViewById(R.id.click_List);

		bt_Return.setOnClickListener(clickListener);
		iv_Refresh.setOnClickListener(clickListener);
		iv_Play.setOnClickListener(clickListener);
		iv_Share.setOnClickListener(clickListener);
		bt_Submit.setOnClickListener(clickListener);

		// On older Android versions a ListView footer must be added before setAdapter, so
		// addDetailsFooter comes before setCommentListAdapter.
		addDetailsFooter();
		setCommentListAdapter();
		setRefreshViewListener();

		clickListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int p,
					long id) {
				int count = clickListView.getCount();
				// The last row is the footer, so tapping it asks for the next comment page, as
				// load-more does.
				if (p == (count - 1)) {
					loadMore();
				}
			}
		});

	}

	/**
	 * Plays by the details' ipad_vid; does nothing until details have loaded.
	 */
	private void VideoPlay() {
		if (detailItem != null) {
			LogManager.getInstance(getApplicationContext()).writeClientLog(
					"video_detail_play");
			ClientManager.getInstance().playVideo(getApplicationContext(),
					detailItem.getIpad_vid());
		}
	}

	private void VideoShare() {
		if (detailItem != null) {
			LogManager.getInstance(getApplicationContext()).writeClientLog(
					"video_weibo_share");
			// The shared text is the title, a space and the details url.
			String shareContent = detailItem.getTitle() + " " + url;
			shareToWeibo(shareContent);
		}
	}

	// 分享时所需样式
	public void shareToWeibo(String repostContent) {
		// A null text opens nothing; otherwise PublishWeiboActivity opens in repost mode with the
		// text filled in.
		if (repostContent != null) {
			Intent intent = new Intent();
			intent.setClass(this, PublishWeiboActivity.class);
			intent.putExtra("type", PublishWeiboActivity.Repost_To_Weibo);
			intent.putExtra("content", repostContent);
			startActivity(intent);
		}
	}

	// --------------------------------------------------------------------------------------
	// 刷新与加载

	public void addDetailsFooter() {
		details_view_Footer = mInflater.inflate(R.layout.footer_view, null);
		details_tv_Footer_NextPage = (TextView) details_view_Footer
				.findViewById(R.id.FooterView_TextView_NextPage);
		details_tv_Footer_Notice = (TextView) details_view_Footer
				.findViewById(R.id.FooterView_TextView_Notice);
		details_view_Footer_progressBar = details_view_Footer
				.findViewById(R.id.FooterView_TextProgressBar);

		clickListView.addFooterView(details_view_Footer);
	}

	/**
	 * Comment-list counterpart of changeFooterView; does nothing before addDetailsFooter has built
	 * the footer.
	 */
	private void changeDetailsFooterView(int visibility_ProgressBar,
			int visibility_NextPage, int visibility_Notice, int noticeResid) {
		if (details_view_Footer != null) {
			details_view_Footer_progressBar.setVisibility(visibility_ProgressBar);
			details_tv_Footer_NextPage.setVisibility(visibility_NextPage);
			details_tv_Footer_Notice.setVisibility(visibility_Notice);
			details_tv_Footer_Notice.setText(noticeResid);
		}
	}

	/**
	 * Chooses the comment footer from the whole list and the latest batch. With comments shown, a
	 * batch of 20 or more offers a next page and a shorter or missing batch shows the last-page
	 * notice; with no comments the no-data notice shows. Example: batches of 20 then 7 give the
	 * link, then last page.
	 */
	private void changeDetailsFooterView(List<?> list) {
		if (commentList.size() > 0) {
			if (list != null && list.size() >= 20) {
				changeDetailsFooterView(View.GONE, View.VISIBLE, View.GONE,
						R.string.no_data);
			} else {
				changeDetailsFooterView(View.GONE, View.GONE, View.VISIBLE,
						R.string.last_page);
			}
		} else {
			changeDetailsFooterView(View.GONE, View.GONE, View.VISIBLE,
					R.string.no_data);
		}
	}

	public void setRefreshViewListener() {
		clickListView
				.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
					public void onLoadMore() {
						loadMore();
					}
				});
	}

	/**
	 * Loads the next page only while the next-page text is visible; otherwise it just ends
	 * load-more.
	 */
	private void loadMore() {
		if (details_tv_Footer_NextPage.getVisibility() == View.VISIBLE) {
			loadComments(true);
		} else {
			clickListView.onLoadMoreComplete();
		}
	}

	private void setCommentListAdapter() {
		commentAdapter = new CommentListAdapter(this, commentList);
		clickListView.setAdapter(commentAdapter);
	}

	// ---------------------------------------------------------------------------

	public void update(String videoUrl, boolean isHighLights) {
		// Opening a video forgets the previous details so refreshVideoDetails loads the new url;
		// isHighLights decides where the return button goes.
		detailItem = null;
		this.isHighLights = isHighLights;
		video_details_layout.setVisibility(View.VISIBLE);
		exListView.setVisibility(View.GONE);
		this.url = videoUrl;
		refreshVideoDetails();
	}

	private void refreshVideoDetails() {
		// Loads only when no details are held, so the refresh button acts only after a failed
		// load.
		if (detailItem == null) {
			loadVideoDetail();
		}
	}

	private class MyLoadDetailsAsyncTask extends
			AsyncTask<Void, Integer, BaseResult> {
		/**
		 * Loads the details for the url given at creation.
		 */
		private String url = null;

		public MyLoadDetailsAsyncTask(String url) {
			this.url = url;
		}

		@Override
		protected void onCancelled() {
			// A cancelled load still sends the complete message so the panel leaves its loading
			// state.
			super.onCancelled();
			loadCompleted();
		}

		@Override
		protected void onPostExecute(BaseResult ret) {
			// The complete message is queued first, but on success setDetails fills the views at
			// once; doCompleted then shows the body.
			loadCompleted();
			if (ret != null && !isCancelled()) {
				int code = ret.getCode();
				if (code == SinaHttpResponse.Success) {
					setDetails();
				} else if (code == SinaHttpResponse.NetError) {
					SinaUtils.toast(getApplicationContext(),
							R.string.net_error);
				}
			}
		}

		@Override
		protected BaseResult doInBackground(Void... params) {
			// Tells the UI thread to hide the body and show the spinner while this request runs.
			prepareLoading();
			VideoDetailParser parser = ClientManager.getInstance()
					.getVideoDetail(url);

			// A task cancelled for another video leaves detailItem to that video's load.
			if (parser.getCode() == SinaHttpResponse.Success && !isCancelled()) {
				detailItem = parser.getVideoDetailItem();
			}
			return parser;
		}
	}

	/**
	 * A null or blank url loads nothing; otherwise a running detail load is cancelled first.
	 */
	private void loadVideoDetail() {
		if (url != null && !url.trim().equals("")) {
			if (myLoadDetailsAsyncTask != null) {
				myLoadDetailsAsyncTask.cancel(true);
			}
			myLoadDetailsAsyncTask = new MyLoadDetailsAsyncTask(url);
			myLoadDetailsAsyncTask.execute();
		}
	}

	/**
	 * Needs non-blank text and loaded details. A send still running makes the tap do nothing, and
	 * the text stays in the box.
	 */
	private void publishComment() {
		String comment = et_Comment.getText().toString();
		if (comment == null || comment.trim().equals("")) {
			SinaUtils.toast(getApplicationContext(),
					R.string.notice_content_is_null);
		} else {
			if (detailItem != null) {
				// The keyboard closes before sending so the comment list is visible for the
				// result.
				SinaUtils.hideInputMethod(VideoActivity.this, et_Comment);
				if (sendCommentAsyncTask == null
						|| sendCommentAsyncTask.getStatus().equals(
								AsyncTask.Status.FINISHED)) {
					// Channel and newsid come from the details and identify which item the comment
					// belongs to.
					sendCommentAsyncTask = new SendCommentAsyncTask(
							detailItem.getChannel(), detailItem.getNewsid());
					sendCommentAsyncTask.execute(comment);
					LogManager.getInstance(getApplicationContext())
							.writeClientLog("video_send_comment");
				}
			}
		}
	}

	private class SendCommentAsyncTask extends
			AsyncTask<String, Integer, SinaHttpResponse> {
		/**
		 * Posts one comment; the text arrives as params[0].
		 */
		private String channel = null;
		private String newsid = null;

		public SendCommentAsyncTask(String channel, String newsid) {
			this.channel = channel;
			this.newsid = newsid;
		}

		@Override
		protected void onPostExecute(SinaHttpResponse sinaRes) {
			int statusCode = sinaRes.getStatusCode();
			if (statusCode == SinaHttpResponse.Success) {
				ResultStatus ret = ClientManager.getInstance()
						.getCommentResultStatusFronJson(sinaRes.getJson());
				if (ret != null) {
					int code = ret.getCode();
					String msg = ret.getMsg();
					SinaUtils.log(SendCommentAsyncTask.class, "ResultStatus: code=" + code + " msg="
							+ msg);
					// Result code 0 is success: the input clears and comments reload from page 0
					// so the new one can appear.
					if (code == 0) {
						et_Comment.setText("");
						SinaUtils.toast(getApplicationContext(),
								R.string.publish_success);
						loadComments(false);
						return;
					} else if (code == 4) {
						return;
					}
				}
				// Any other code, or a result that could not be parsed, reports failure.
				SinaUtils.toast(getApplicationContext(),
						R.string.publish_failed);
			} else if (statusCode == SinaHttpResponse.NoLoginSina) {
				// The not-logged-in status opens the login screen; the typed text stays for
				// another try.
				showLoginWeiboUI();
			} else {
				SinaUtils.toast(getApplicationContext(),
						R.string.publish_failed);
			}
		}

		@Override
		protected SinaHttpResponse doInBackground(String... params) {
			return ClientManager.getInstance().submitComment(channel, newsid,
					params[0]);
		}
	}

	private void showLoginWeiboUI() {
		Intent intent = new Intent();
		intent.setClass(this, WeiboLoginActivity.class);
		startActivity(intent);
	}

	private void loadCompleted() {
		Message msg = handler.obtainMessage(Handler_Index_Video_Details_Docomplete);
		handler.sendMessage(msg);
	}

	private void prepareLoading() {
		Message msg = handler.obtainMessage(Handler_Index_Video_Details_Loading);
		handler.sendMessage(msg);
	}

	/**
	 * The body is INVISIBLE, not GONE, so the layout keeps its size while loading.
	 */
	private void doPrepare() {
		v_Body.setVisibility(View.INVISIBLE);
		setProgressBar(View.VISIBLE, View.GONE);
	}

	/**
	 * Fills the panel from detailItem and starts the first comment page.
	 */
	private void setDetails() {
		if (detailItem != null) {
			tv_Time.setText(detailItem.getPubdate());
			// The length is divided by 1000 before formatting, so it is taken as milliseconds:
			// 95000 becomes 95 seconds.
			tv_Lenght.setText("时长："
					+ SinaUtils.secToTime(detailItem.getTime_length() / 1000));
			tv_PlayCount.setText("播放：" + detailItem.getPlay_times());

			setImages();
			setIntro();
			loadComments(false);
		}
	}

	/**
	 * The tag passed is this class's name, the action registerImagesReceiver listens for, so a
	 * finished download leads back here through Handler_Index_PicDownloadFinish.
	 */
	private void setImages() {
		if (detailItem != null) {
			SinaFileManager.getInstance().setImageBitmap(this, iv_Flag,
					detailItem.getImagelink(),
					VideoActivity.class.getName(), false);
		}
	}

	private void setIntro() {
		if (detailItem != null) {
			tv_Intro.setText(detailItem.getDesc());
		}
	}

	/**
	 * Zero-based index of the next comment page; the request sends it plus 1. It advances only
	 * when a non-empty page arrives.
	 */
	private int detailsPage = 0;

	/**
	 * isNext false restarts at page 0, and any running comment load is cancelled so only one runs.
	 */
	private void loadComments(boolean isNext) {
		if (detailItem != null) {
			if (!isNext) {
				detailsPage = 0;
			}

			if (loadCommentsAsyncTask != null) {
				loadCommentsAsyncTask.cancel(true);
			}
			loadCommentsAsyncTask = new LoadCommentsAsyncTask(
					detailItem.getChannel(), detailItem.getNewsid(),
					detailsPage);
			loadCommentsAsyncTask.execute();
		}
	}

	private class LoadCommentsAsyncTask extends
			AsyncTask<Void, Integer, SinaHttpResponse> {
		/**
		 * Fetches one comment page. The page index is kept so the response can be matched against
		 * detailsPage when it arrives.
		 */
		private int detailsPage = 0;
		private String channel = null;
		private String newsid = null;

		public LoadCommentsAsyncTask(String channel, String newsid,
				int detailsPage) {
			this.channel = channel;
			this.newsid = newsid;
			this.detailsPage = detailsPage;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancelled or finished, the complete message ends load-more.
			loadCommentsCompleted(detailsPage);
		}

		@Override
		protected void onPostExecute(SinaHttpResponse sinaRes) {
			loadCommentsCompleted(detailsPage);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected SinaHttpResponse doInBackground(Void... input) {
			prepareLoadComments();

			List<CommentItem> list = null;
			// The server counts pages from 1, hence detailsPage + 1.
			SinaHttpResponse sinaRes = ClientManager.getInstance()
					.getCommentsOfNews(null, channel, newsid, 0,
							detailsPage + 1);
			if (sinaRes.getStatusCode() == SinaHttpResponse.Success) {
				comment = ClientManager.getInstance().getCommentFronJson(
						sinaRes.getJson());
				if (comment != null) {
					list = comment.getCmntList();
					int size = list.size();
					SinaUtils.log(getClass(), "comment-size=" + size);
				}
			}
			// Sent even on failure, with a null list, so the footer is still updated.
			notifyLoadCommentsOver(list, detailsPage);
			return sinaRes;
		}
	}

	private void loadCommentsCompleted(int detailsPage) {
		Message msg = handler.obtainMessage(Handler_Index_Video_Details_Complete);
		msg.arg1 = detailsPage;
		handler.sendMessage(msg);
	}

	private void doCompleted() {
		if (detailItem != null) {
			setProgressBar(View.GONE, View.GONE);
			v_Body.setVisibility(View.VISIBLE);
		} else {
			setProgressBar(View.GONE, View.VISIBLE);
		}
	}

	private void setProgressBar(int progressBar, int refresh) {
		this.progressBar.setVisibility(progressBar);
		iv_Refresh.setVisibility(refresh);
	}

	private void prepareLoadComments() {
		Message msg = handler.obtainMessage(Handler_Index_Video_Details_Doprepare);
		handler.sendMessage(msg);
	}

	private void doPrepareLoadComments() {
		changeDetailsFooterView(View.VISIBLE, View.GONE, View.GONE,
				R.string.no_data);
	}

	private void notifyLoadCommentsOver(
			List<CommentItem> list, int detailsPage) {
		Message msg = handler.obtainMessage(Handler_Index_Video_Details);
		msg.arg1 = detailsPage;
		msg.obj = list;
		handler.sendMessage(msg);
	}

	/**
	 * A response for a page other than detailsPage is stale and ignored. Page 0 clears the list
	 * first; a non-empty page is appended and advances detailsPage, so after an empty page the
	 * same page is asked for again.
	 */
	private void updateVideoDetailsList(Message msg) {
		if (msg.arg1 == detailsPage) {
			if (detailsPage == 0) {
				commentList.clear();
			}
			if (msg.obj != null) {
				List<CommentItem> list = (List<CommentItem>) msg.obj;
				if (list != null && !list.isEmpty()) {
					commentList.addAll(list);
					detailsPage++;
				}
				changeDetailsFooterView(list);
			} else {
				changeDetailsFooterView(null);
			}
			commentAdapter.notifyDataSetChanged();
		}
	}

	// --------------------------------------------------------------------------------------
	// 精彩集锦

	private void initVideoHighLightsView() {
		// Binds the highlights panel; tapping an item plays it.
		videoHighlightView = (LinearLayout) findViewById(R.id.video_highLights);
		highLights_bt_Return = (Button) findViewById(R.id.VideoHighLights_Return);
		highLights_iv_Refresh = (ImageView) findViewById(R.id.VideoHighLights_Refresh);
		highLights_progressBar = (ProgressBar) findViewById(R.id.VideoHighLights_ProgressBar);
		highLights_tv_Title = (TextView) findViewById(R.id.VideoHighLights_Title);
		videoHighLightListView = (MyListView) findViewById(R.id.video_highLight_list);

		highLights_tv_Title.setText("视频集锦");
		videoHighLightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int p,
					long id) {
				// Checks the position against the list size before reading it.
				if (videoHighLightsList.size() > p)
					BaseListActivity.playVideo(getApplicationContext(),
							videoHighLightsList.get(p));
			}
		});

		highLights_bt_Return.setOnClickListener(clickListener);
		highLights_iv_Refresh.setOnClickListener(clickListener);
	}

	private void initVideoHighAdapter() {
		videoHighAdapter = new VideoHighLightsAdapter(this,
				videoHighLightsList);
		videoHighLightListView.setAdapter(videoHighAdapter);
	}

	/**
	 * Clears the old items so refreshVideoHighLights always loads for the new url.
	 */
	public void updateVideoHighlights(String videoUrl) {
		videoHighLightsList.clear();
		exListView.setVisibility(View.GONE);
		video_details_layout.setVisibility(View.GONE);
		live_details_layout.setVisibility(View.GONE);
		videoHighlightView.setVisibility(View.VISIBLE);

		this.videoHightURL = videoUrl;
		refreshVideoHighLights();
	}

	/**
	 * Loads only when the list is empty, then gives the list a new adapter every time. The adapter
	 * exists before the task's onPostExecute can run, since that also runs on the UI thread.
	 */
	private void refreshVideoHighLights() {
		if (videoHighLightsList.size() == 0) {
			loadVideoHightLightsList();
		}
		initVideoHighAdapter();
	}

	private class MyLoadVideoHighLightsAsyncTask extends
			AsyncTask<Void, Integer, VideoParser> {
		/**
		 * Loads a highlight list; a non-empty result replaces the items, an empty one keeps them.
		 */
		private String videoHightURL = null;

		public MyLoadVideoHighLightsAsyncTask(String videoHightURL) {
			this.videoHightURL = videoHightURL;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			loadVideoHighCompleted();
		}

		@Override
		protected void onPostExecute(VideoParser ret) {
			if (ret != null && !isCancelled()) {
				int code = ret.getCode();
				if (code == SinaHttpResponse.Success) {

					List<VideoItem> list = ret.getVideoList();

					if (list != null && !list.isEmpty()) {
						videoHighLightsList.clear();
						videoHighLightsList.addAll(list);
						videoHighAdapter.updateData(videoHighLightsList);
					}
				} else if (code == SinaHttpResponse.NetError) {
					SinaUtils.toast(getApplicationContext(),
							R.string.net_error);
				}
			}
			// Runs after every finished load so the spinner hides.
			loadVideoHighCompleted();
		}

		@Override
		protected VideoParser doInBackground(Void... params) {
			// The prepare message comes from the worker thread and is handled on the UI thread.
			prepareVideoHighLoading();
			return ClientManager.getInstance()
					.getVideoHighLights(videoHightURL);
		}
	}

	private void loadVideoHightLightsList() {
		if (videoHightURL != null && !videoHightURL.trim().equals("")) {
			if (myVideoHighLights != null) {
				myVideoHighLights.cancel(true);
			}
			myVideoHighLights = new MyLoadVideoHighLightsAsyncTask(
					videoHightURL);
			myVideoHighLights.execute();
		}
	}

	private void setVideoHighProgressBar(int progressBar, int refresh) {
		highLights_progressBar.setVisibility(progressBar);
		highLights_iv_Refresh.setVisibility(refresh);
	}

	private void videoHighLightDoprepare() {
		setVideoHighProgressBar(View.VISIBLE, View.GONE);
	}

	/**
	 * The refresh button shows only when the list is still empty after loading.
	 */
	private void videoHighLightDoCompleted() {
		if (videoHighLightsList.size() > 0) {
			setVideoHighProgressBar(View.GONE, View.GONE);
		} else {
			setVideoHighProgressBar(View.GONE, View.VISIBLE);
		}
	}

	private void prepareVideoHighLoading() {
		Message msg = handler.obtainMessage(Handler_Index_Video_HighLights_Prepare);
		handler.sendMessage(msg);
	}

	private void loadVideoHighCompleted() {
		Message msg = handler.obtainMessage(Handler_Index_Video_HighLights_Complete);
		handler.sendMessage(msg);
	}

	// --------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------
	// 直播详情
	private void initLiveDetailsView() {
		// Binds the live details panel, shown by updateLiveDetails.
		live_details_layout = (LinearLayout) findViewById(R.id.live_details);
		liveDetails_bt_Return = (Button) findViewById(R.id.LiveDetails_Return);
		liveDetails_tv_Title = (TextView) findViewById(R.id.LiveDetails_Title);
		liveDetails_progressBar = (ProgressBar) findViewById(R.id.LiveDetails_ProgressBar);
		liveDetails_iv_Refresh = (ImageView) findViewById(R.id.LiveDetails_Refresh);
		liveDetails_v_Body = findViewById(R.id.LiveDetails_Body);
		liveDetails_tv_Time = (TextView) findViewById(R.id.LiveDetails_Time);
		tv_HomeName = (TextView) findViewById(R.id.LiveDetails_HomeName);
		tv_AwayName = (TextView) findViewById(R.id.LiveDetails_AwayName);
		tv_VS = (TextView) findViewById(R.id.LiveDetails_VS);
		iv_HomeFlag = (ImageView) findViewById(R.id.LiveDetails_Home_Flag);
		iv_AwayFlag = (ImageView) findViewById(R.id.LiveDetails_Away_Flag);
		liveDetails_iv_Play = (ImageView) findViewById(R.id.LiveDetails_Play);
		liveDetails_iv_Share = (ImageView) findViewById(R.id.LiveDetails_Share);
		v_IntroParent = findViewById(R.id.LiveDetails_IntroParent);
		// Same background alpha of 99 out of 255 as the video details panel.
		v_IntroParent.getBackground().setAlpha(99);
		liveDetails_tv_Intro = (TextView) findViewById(R.id.LiveDetails_Intro);
		liveDetails_tv_Title.setText("视频直播");

		liveDetails_bt_Return.setOnClickListener(clickListener);
		liveDetails_iv_Refresh.setOnClickListener(clickListener);
		liveDetails_iv_Play.setOnClickListener(clickListener);
		liveDetails_iv_Share.setOnClickListener(clickListener);
	}

	/**
	 * Only http or https addresses, as URLUtil.isNetworkUrl checks, are opened; anything else is
	 * ignored without a message.
	 */
	private void LivePlay() {
		if (liveDetailsItem != null) {
			String url = liveDetailsItem.getVideoLiveUrl();

			if (URLUtil.isNetworkUrl(url)) {
				LogManager.getInstance(getApplicationContext()).writeClientLog(
						"live_detail_play");

				SinaUtils.openWeb(getApplicationContext(), url);
			}
		}
	}

	/**
	 * The shared text is the title, a space and the live stream address.
	 */
	private void LiveDetailsShare() {
		if (liveDetailsItem != null) {
			LogManager.getInstance(getApplicationContext()).writeClientLog(
					"live_weibo_share");
			String shareContent = liveDetailsItem.getTitle() + " "
					+ liveDetailsItem.getVideoLiveUrl();
			shareToWeibo(shareContent);
		}
	}

	// ---------------------------------------------------------------------------

	public void updateLiveDetails(String live_Id, int live_rnd) {
		// Forgets the previous details, keeps id and round for this load and later refreshes, and
		// shows the panel.
		liveDetailsItem = null;
		this.live_Id = live_Id;
		this.live_rnd = live_rnd;
		live_details_layout.setVisibility(View.VISIBLE);
		exListView.setVisibility(View.GONE);
		loadLiveDetail();
	}

	private class MyLoadLiveDetailsAsyncTask extends
			AsyncTask<Void, Integer, BaseResult> {
		/**
		 * Loads details for one live id and round. A blank id skips the request and returns null,
		 * which onPostExecute ignores.
		 */
		private String live_Id = null;
		private int live_rnd = 0;

		public MyLoadLiveDetailsAsyncTask(String live_Id, int live_rnd) {
			this.live_Id = live_Id;
			this.live_rnd = live_rnd;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			liveDetailsLoadCompleted();
		}

		@Override
		protected void onPostExecute(BaseResult ret) {
			liveDetailsLoadCompleted();
			if (ret != null && !isCancelled()) {
				int code = ret.getCode();
				if (code == SinaHttpResponse.Success) {
					liveDetailsSetDetails();
				} else if (code == SinaHttpResponse.NetError) {
					SinaUtils.toast(getApplicationContext(),
							R.string.net_error);
				}
			}
		}

		@Override
		protected BaseResult doInBackground(Void... params) {
			LiveParser parser = null;
			if (live_Id != null && !live_Id.trim().equals("")) {
				liveDetailsPrepareLoading();
				parser = ClientManager.getInstance().getLiveDetail(live_Id,
						live_rnd);
				if (parser.getCode() == SinaHttpResponse.Success && !isCancelled()) {
					List<LiveItem> list = parser.getList();
					if (list != null && !list.isEmpty()) {
						SinaUtils.log(getClass(), "LiveDetail-list-size="
								+ list.size());
						// Only the first item of the returned list is used.
						liveDetailsItem = list.get(0);
					}
				}
			}
			return parser;
		}
	}

	/**
	 * A null or blank id loads nothing; otherwise a running live-detail load is cancelled first.
	 */
	private void loadLiveDetail() {
		if (live_Id != null && !live_Id.trim().equals("")) {
			if (myLoadLiveDetailsAsyncTask != null) {
				myLoadLiveDetailsAsyncTask.cancel(true);
			}
			myLoadLiveDetailsAsyncTask = new MyLoadLiveDetailsAsyncTask(live_Id,
					live_rnd);
			myLoadLiveDetailsAsyncTask.execute();
		}
	}

	private void liveDetailsLoadCompleted() {
		Message message = handler.obtainMessage(Handler_Index_Live_Details);
		handler.sendMessage(message);
	}

	/**
	 * Shows the body when details exist, otherwise the refresh button.
	 */
	private void liveDetailsDoCompleted() {
		if (liveDetailsItem != null) {
			setLiveDetailsProgressBar(View.GONE, View.GONE);
			liveDetails_v_Body.setVisibility(View.VISIBLE);
		} else {
			setLiveDetailsProgressBar(View.GONE, View.VISIBLE);
		}
	}

	/**
	 * Completion runs here directly as well as through the handler message.
	 */
	private void liveDetailsSetDetails() {
		if (liveDetailsItem != null) {
			setVsDetails();
			setLiveDetailsImages();
			setLiveDetailsIntro();
		}
		liveDetailsDoCompleted();
	}

	private void setLiveDetailsIntro() {
		if (liveDetailsItem != null) {
			liveDetails_tv_Intro.setText(liveDetailsItem.getTitle());
		}
	}

	/**
	 * Home and away flags both use this class's tag, so finished downloads call this again through
	 * the receiver.
	 */
	private void setLiveDetailsImages() {
		if (liveDetailsItem != null) {
			SinaFileManager.getInstance().setImageBitmap(this, iv_HomeFlag,
					liveDetailsItem.getFlag1(),
					VideoActivity.class.getName(), false);
			SinaFileManager.getInstance().setImageBitmap(this, iv_AwayFlag,
					liveDetailsItem.getFlag2(),
					VideoActivity.class.getName(), false);
			SinaUtils.log(getClass(), "flag=" + liveDetailsItem.getFlag1());

		}
	}

	/**
	 * Fills kick-off date and time, the team names, and either VS or the score.
	 */
	private void setVsDetails() {
		if (liveDetailsItem != null) {
			liveDetails_tv_Time.setText(liveDetailsItem.getDate() + " "
					+ liveDetailsItem.getTime());
			tv_HomeName.setText(liveDetailsItem.getHome_name_cn());
			tv_AwayName.setText(liveDetailsItem.getAway_name_cn());
			tv_VS.setText("VS");
			// In-progress and completed matches show score1 VS score2, for example 2 VS 1; any
			// other status keeps the plain VS.
			int status = liveDetailsItem.getStatus();
			// 比赛进行中或已结束时显示比分
			switch (status) {
			case Constants.MatchStatus_Gaming:
				tv_VS.setText(getVsScore());
				break;
			case Constants.MatchStatus_Completed:
				tv_VS.setText(getVsScore());
				break;
			default:
				break;
			}
		}
	}

	private String getVsScore() {
		return liveDetailsItem != null ? liveDetailsItem.getScore1() + " VS "
				+ liveDetailsItem.getScore2() : "VS";
	}

	private void setLiveDetailsProgressBar(int progressBar, int refresh) {
		liveDetails_progressBar.setVisibility(progressBar);
		liveDetails_iv_Refresh.setVisibility(refresh);
	}

	private void liveDetailsPrepareLoading() {
		Message msg = handler.obtainMessage(Handler_Index_Live_Details_Doprepare);
		handler.sendMessage(msg);
	}

	private void liveDetailsDoPrepare() {
		liveDetails_v_Body.setVisibility(View.INVISIBLE);
		setLiveDetailsProgressBar(View.VISIBLE, View.GONE);
	}

	// --------------------------------------------------------------------------------------
	// 选择联赛

	private class MyLeagueListAsyncTask extends
			AsyncTask<Void, Integer, BaseResult> {
		/**
		 * Requests one league page from the cursor given at creation.
		 */
		private String item1 = "";
		private String item1_title = "";
		public MyLeagueListAsyncTask(String item1,String item1_title){
			this.item1 = item1;
			this.item1_title = item1_title;
		}
		@Override
		protected BaseResult doInBackground(Void... params) {
			LeagueParser leagueParser = ClientManager.getInstance()
					.getLeagueList(1, item1, item1_title);

			if (leagueParser.getCode() == SinaHttpResponse.Success) {
				List<LeagueItem> list = leagueParser.getList();
				if (list != null) {
					// Passes the request's item1, not the field, so updateLeagueList can tell the
					// first page, cursor 0, from later ones.
					notifyLeagueList(list, item1);
				}
			}
			return leagueParser;
		}
	}

	private void loadLeagueList(String item1,String item1_title) {
		if (myleagueListAsyncTask != null) {
			myleagueListAsyncTask.cancel(true);
		}
		myleagueListAsyncTask = new MyLeagueListAsyncTask(item1,item1_title);
		myleagueListAsyncTask.execute();
	}

	private void notifyLeagueList(List<LeagueItem> list, String item1) {
		Message msg = handler.obtainMessage(Handler_Index_LeagueList);
		// item1 must be a decimal integer string; any other text throws NumberFormatException
		// here, on the worker thread.
		msg.arg2 = Integer.parseInt(item1);
		msg.obj = list;
		handler.sendMessage(msg);
	}

	private void updateLeagueList(Message msg) {
		// A first-page result, cursor 0, replaces the league list; later pages append to it.
		if (msg.arg2 == 0) {
			leagueList.clear();
		}
		if (msg.obj != null) {
			List<LeagueItem> list = (List<LeagueItem>) msg.obj;
			leagueList.addAll(list);
			// The last item's item1 becomes the cursor for the next request: "a_12" splits into
			// item1_title "a" and item1 "12". An empty list or a value without an underscore
			// keeps the cursor.
			String item = leagueList.isEmpty() ? "" : leagueList.get(leagueList.size() - 1).getItem1();
			Set sets = new HashSet();
			for (int i = 0; i < leagueList.size(); i++) {
				sets.add(leagueList.get(i).getItem1());
			}
			String[] s = item.split("_");
			if (s.length > 1) {
				item1_title = s[0];
				item1 = s[1];
			}
			return;
		}
		changeLeagueFooterView(null);

	}

	// --LeagueListAdapter 底部增加加载更多
	private TextView league_tv_Footer_NextPage;
	private TextView league_tv_Footer_Notice;
	private View league_view_Footer;
	private View league_view_Footer_progressBar;

	/**
	 * Must run before loadLeagueMore, which reads the next-page text built here.
	 */
	public void addLeagueFooterView(LoadMoreListView leagueListView) {
		league_view_Footer = mInflater.inflate(R.layout.footer_view, null);
		league_tv_Footer_NextPage = (TextView) league_view_Footer
				.findViewById(R.id.FooterView_TextView_NextPage);
		league_tv_Footer_Notice = (TextView) league_view_Footer
				.findViewById(R.id.FooterView_TextView_Notice);
		league_view_Footer_progressBar = league_view_Footer
				.findViewById(R.id.FooterView_TextProgressBar);

		leagueListView.addFooterView(league_view_Footer);
	}

	private void changeLeagueFooterView(int visibility_ProgressBar, int visibility_NextPage, int visibility_Notice, int noticeResid) {
		if (league_view_Footer != null) {
			league_view_Footer_progressBar.setVisibility(visibility_ProgressBar);
			league_tv_Footer_NextPage.setVisibility(visibility_NextPage);
			league_tv_Footer_Notice.setVisibility(visibility_Notice);
			league_tv_Footer_Notice.setText(noticeResid);
		}
	}

	/**
	 * At least 20 items offer a next page, 1 to 19 show the last-page notice, and none shows the
	 * no-data notice.
	 */
	public void changeLeagueFooterView(List<?> list) {
		if (list.size() > 0) {
			if (list != null && list.size() >= 20) {
				changeLeagueFooterView(View.GONE, View.VISIBLE, View.GONE, R.string.no_data);
			} else {
				changeLeagueFooterView(View.GONE, View.GONE, View.VISIBLE, R.string.last_page);
			}
		} else {
			changeLeagueFooterView(View.GONE, View.GONE, View.VISIBLE, R.string.no_data);
		}
	}

	/**
	 * Loads from the cursor set by the last league response, and only while the next-page text is
	 * visible.
	 */
	public void loadLeagueMore() {
		if (league_tv_Footer_NextPage.getVisibility() == View.VISIBLE) {
			loadLeagueList(item1, item1_title);
		}
	}

	// --------------------------------------------------------------------------------------
	// 积分榜

	private class MyLoadScoreAsyncTask extends
			AsyncTask<Void, Integer, BaseResult> {
		/**
		 * Loads the full score table; the request takes no arguments.
		 */
		public MyLoadScoreAsyncTask() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPostExecute(BaseResult ret) {
			if (ret != null && !isCancelled()) {
				int code = ret.getCode();
				if (code == SinaHttpResponse.NetError) {
					SinaUtils.toast(getApplicationContext(),
							R.string.net_error);
				}
			}
		}

		@Override
		protected BaseResult doInBackground(Void... params) {
			ScoreBoardParser scoreBoardParser = ClientManager.getInstance()
					.getScoreBoard();
			if (scoreBoardParser.getCode() == SinaHttpResponse.Success) {
				List<ScoreBoardItem> list = scoreBoardParser.getList();
				if (list != null) {
					SinaUtils.log(getClass(), "scoreBoard-list-size="
							+ list.size());
					// Shares the schedule message; updateScheduleListView tells the two apart by
					// class.
					notifyLoadOver(scoreBoardParser);
				}
			}
			return scoreBoardParser;
		}
	}

	// --

	@Override
	protected void onDestroy() {
		// The receiver is unregistered and the video-list load cancelled; shutdown still lets
		// cache reads already queued finish.
		super.onDestroy();
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		if (loadPlayVideoAsyncTask != null) {
			loadPlayVideoAsyncTask.cancel(true);
		}
		executorService.shutdown();
	}

	// --------------------------------------------------------------------------------------
	// 返回键退出确认

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and opens the exit confirmation; other keys get the default
		// handling.
		boolean consumed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	/**
	 * The settings pages in the popup are children of this activity. When one finishes (its
	 * return button, a successful Weibo login) only the popup closes, not the whole app.
	 */
	@Override
	public void finishFromChild(Activity child) {
		dismissTitlePopupWindow();
	}

	private void showExitDialog() {
		// Built once and reused; OK finishes the activity and cancel just closes the dialog.
		if (exitDialog == null) {
			exitDialog = new AlertDialog.Builder(VideoActivity.this)
					.setTitle("退出英超视频").setIcon(R.drawable.icon)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
		}
		exitDialog.show();
	}

	// ---------------------------------------------------------------------------
	private class MyUpdateAsyncTask extends UpdateAsyncTask {

		/**
		 * Manual update check: wraps the base check with the messages that show and dismiss the
		 * progress dialog.
		 */
		public MyUpdateAsyncTask(Context context, boolean isAuto) {
			super(context, isAuto);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			checkUpdateCompleted();
		}

		@Override
		protected void onPostExecute(OnlineVersion onlineVersion) {
			super.onPostExecute(onlineVersion);
			checkUpdateCompleted();
		}

		@Override
		protected OnlineVersion doInBackground(Void... params) {
			// The dialog message is sent before the base check runs.
			prepareCheckUpdate();
			return super.doInBackground(params);
		}
	}

	/**
	 * The progress dialog of the manual update check, shown by message 19 and dismissed by 18.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog proDialog = null;
		if (id == UPDATE_DIALOG_INDEX) {
			proDialog = new ProgressDialog(this);
			proDialog.setMessage(getString(R.string.update_checking));
		}
		// Any other id returns null.
		return proDialog;
	}

	/**
	 * Automatic check at start-up. It is not kept in a field, so settingCheckUpdate can start a
	 * manual check next to it.
	 */
	private void checkUpdate() {
		new UpdateAsyncTask(this, true).execute();
	}

	@Override
	public void onUpdate() {
		// The pull-down gesture puts the list into refresh state.
		listView.changeToState(LoadMoreListView.STATE_REFRESH);
	}

	// --------------------------------------------------------------------------------------
	// 获取推送过来启动的参数

	private void processIntent(Message msg) {
		// Uses the Intent carried by the message or, without one, the launch Intent.
		Intent intent = null;
		if (msg.obj != null) {
			intent = (Intent) msg.obj;
		}
		if (msg.obj == null) {
			intent = getIntent();
		}
		// A missing ActionType reads as 1 and a missing vid as 0, so only type 2 with a positive
		// vid opens live details.
		actionType = intent.getIntExtra("ActionType", 1);
		long vid = intent.getLongExtra("vid", 0);
		if (actionType == Action_Type_Live && vid > 0) {
			BaseActivity.showLiveDetailsUI(this, String.valueOf(vid));
		}
	}

	/**
	 * Deferred through the handler so it runs after any setup still pending on the UI thread.
	 */
	private void sendIntentToHandler(Intent intent) {
		Message msg = handler.obtainMessage(Handler_Index_tuisong);
		msg.obj = intent;
		handler.sendMessage(msg);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new Intent delivered to the running activity follows the same path as the launch
		// Intent.
		super.onNewIntent(intent);
		sendIntentToHandler(intent);
	}
}
