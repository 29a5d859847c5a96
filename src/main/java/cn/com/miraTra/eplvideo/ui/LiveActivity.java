/*
 * Lists live matches, first from the copy cached in the database and then from the server, and
 * opens a tapped match's live URL. Every list change goes through a main-thread Handler. The
 * database thread and the server AsyncTask only post messages, and handleMessage is what touches
 * liveList, the adapter and the views. At start the cached JSON is parsed on a pool thread. If it
 * yields nothing, the thread asks the Handler to start a server load, and a first-page server
 * result is written back to the cache. All of these paths share the page field.
 */
package cn.com.miraTra.eplvideo.ui;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import cn.com.miraTra.eplvideo.adapter.LiveAdapter;
import cn.com.miraTra.eplvideo.client.ClientManager;
import cn.com.miraTra.eplvideo.client.DBIndex;
import cn.com.miraTra.eplvideo.client.LiveItem;
import cn.com.miraTra.eplvideo.client.LiveParser;
import cn.com.miraTra.eplvideo.db.DBManager;
import cn.com.miraTra.eplvideo.db.SharedPreferenceData;
import cn.com.miraTra.eplvideo.db.TableListItem;
import cn.com.miraTra.eplvideo.ext.LoadMoreListView;
import cn.com.miraTra.eplvideo.ext.PullDownView;
import cn.com.miraTra.http.SinaHttpResponse;
import cn.com.miraTra.utils.LogManager;
import cn.com.miraTra.utils.SinaUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LiveActivity extends ListActivity implements PullDownView.UpdateHandle{
	
	private static final int Handler_Index_Prepare = 0;
	private static final int Handler_Index_Update = 2;
	private static final int Handler_Index_ClearList = 3;
	private static final int Handler_Index_DbToLoadList = 4;
	private static final int Handler_Index_PicDownloadFinish = 5;
	
	private android.os.Handler handler;
	private PullDownView pullDownView;
	private LoadMoreListView listView;
	/**
	 * Backing list shared with LiveAdapter; it is changed only from Handler callbacks, so edits
	 * happen on the UI thread.
	 */
	private List<LiveItem> liveList = new ArrayList<LiveItem>();
	private LoadLiveVideoAsyncTask loadLiveVideoAsyncTask;
	private LayoutInflater mInflater;
	private ImageView refreshBtn;
	private ToggleButton pushSettingBtn;
	/**
	 * Next page to request; updateListView increments it after each delivered list, and refresh,
	 * the refresh button and an empty cache reset it to 1.
	 */
	private int page = 1; 
	private LiveAdapter liveAdapter;
	private LoadLiveListFromDB loadLiveListFromDB;
	private ProgressBar probar;

	private ExecutorService executorService;
	private BroadcastReceiver mBroadcastReceiver;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live);
		// Handler and adapter are created before loadVideoListFromDB, whose thread at once posts
		// Clear and Prepare messages that use both.
		initHandler();
		initView();
		initListView();
		
		registerImagesReceiver();
		
		loadVideoListFromDB();
	}


	private void initView() {
		executorService = Executors.newFixedThreadPool(5);
		
		mInflater = LayoutInflater.from(getApplicationContext());
		refreshBtn = (ImageView) findViewById(R.id.live_refresh_btn);
		pushSettingBtn = (ToggleButton) findViewById(R.id.live_push_toggle);
		pullDownView = (PullDownView) findViewById(R.id.live_pulldown);
		probar = (ProgressBar) findViewById(R.id.live_probar);
		listView = (LoadMoreListView) getListView();
		listView.setCacheColorHint(0);
		
		pullDownView.setUpdateHandle(this);
		listView.setOnLoadMoreListener(onLoadMoreListener);
		listView.setOnRefreshListener(onRefreshListener);
		listView.setOnScrollListener(scrollListener);
		
		refreshBtn.setOnClickListener(clickListener);
		
		// The saved state is applied before the listener is attached, so this first setChecked
		// does not write the preference back; it defaults to on.
		initPushSetting();
		pushSettingBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferenceData.writeBooleanSp(getApplicationContext(),R.string.key_push_status, isChecked);
			}
		});
	}
	
	private void initPushSetting(){
		boolean isPushOpen = SharedPreferenceData.getBooleanSp(getApplicationContext(),R.string.key_push_status, true);
		pushSettingBtn.setChecked(isPushOpen);
	}
	
	private void initHandler(){
		// Created on the main thread in onCreate, so handleMessage runs there and may touch views
		// and liveList.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				switch (what) {
				case Handler_Index_Prepare:
					pullDownView.update();
					liveAdapter.setBusy(false);
					
					setRefreshProbarVisible(true);
					break;
				case Handler_Index_Update:
					updateListView(msg);
					break;
				case Handler_Index_ClearList:
					clearListView();
					break;
				case Handler_Index_DbToLoadList:
					// Posted by the DB loader when the cache is empty; starts a plain server load
					// for the current page.
					loadVideoListFromServer(false, false);
					break;
				case Handler_Index_PicDownloadFinish:
					liveAdapter.notifyDataSetChanged();
					break;
				}
				
			}
			
		};
	}
	
	protected void setRefreshProbarVisible(boolean probarVisible) {
		if(probarVisible){
			refreshBtn.setVisibility(View.GONE);
			probar.setVisibility(View.VISIBLE);	
		}else {
			refreshBtn.setVisibility(View.VISIBLE);
			probar.setVisibility(View.GONE);	
		}
	}
	
	private void initListView(){
		liveAdapter = new LiveAdapter(this, liveList);
		getListView().setAdapter(liveAdapter);
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Positions past the end of liveList are ignored; otherwise the live URL is opened
				// and a live_play event goes to the client log.
				if(liveList != null && liveList.size() > position){
					LiveItem liveItem = liveList.get(position);
					String videoUrl = liveItem.getVideoLiveUrl();
					SinaUtils.openWeb(getApplicationContext(), videoUrl);
					
					LogManager.getInstance(getApplicationContext()).writeClientLog("live_play");
				}
			}
		});
	}
	
	
	LoadMoreListView.OnLoadMoreListener onLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
		
		@Override
		public void onLoadMore() {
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
			pullDownView.endUpdate(null);
		}

		@Override
		public void clearLoadState() {
		}
		
		@Override
		public void clearAddState() {
		}
	};
	
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// The adapter is marked busy while the finger drags or the list flings, and released
			// once scrolling stops.
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if(liveAdapter != null){
					liveAdapter.setBusy(false);
				}				
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				if(liveAdapter != null){
					liveAdapter.setBusy(true);
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				if(liveAdapter != null){
					liveAdapter.setBusy(true);
				}
				break;
			}
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if(liveAdapter != null){
				liveAdapter.setFirstVisibleIndex(firstVisibleItem);
			}
		}
	};
	
	
	private void loadVideoListFromServer(boolean isNext, boolean isRefresh){
		// A refresh restarts from page 1 and shows the progress bar; other loads keep the current
		// page.
		if(isRefresh){
			page = 1;
			setRefreshProbarVisible(true);
		}
		
		//两次刷新在间隔时间内重复刷新问题（取消刷新）
		if(loadLiveVideoAsyncTask != null){
			// Cancelling the previous task lets a quick second request replace the first; the
			// cancelled task's onCancelled hides the progress bar.
			loadLiveVideoAsyncTask.cancel(true);
		}
		
		loadLiveVideoAsyncTask = new LoadLiveVideoAsyncTask(page, isNext, isRefresh);
		loadLiveVideoAsyncTask.execute();
	}
	
	
	private void loadVideoListFromDB(){
		// Clear is queued before the loader runs, so the old list is emptied before cached items
		// arrive.
		sendClearListToHandler();
		if(loadLiveListFromDB == null){
			loadLiveListFromDB = new LoadLiveListFromDB();
		}else {
			loadLiveListFromDB.interrupt();
		}
		
		executorService.execute(loadLiveListFromDB);
	}

	private void sendClearListToHandler(){
		handler.sendEmptyMessage(Handler_Index_ClearList);
	}
	
	private void clearListView(){
		liveList.clear();
		liveAdapter.notifyDataSetChanged();
	}
	
		/**
		 * 更新已经下载的有用信息 
		 * @param time -新列表更新成功后最近更新时间
		 */
		private void notifyNewsDataChanged(int page, List<LiveItem> list, String time, boolean isNext, boolean isRefresh){
			// arg2 carries the page and obj the items; the Bundle carries the update time and the
			// two flags updateListView branches on.
			Message msg = handler.obtainMessage(Handler_Index_Update);
			msg.arg2 = page;
			msg.obj = list;
			
			Bundle b = new Bundle();
			b.putString("time", time);
			b.putBoolean("isRefresh", isRefresh);
			b.putBoolean("isNext", isNext);
			msg.setData(b);
			
			handler.sendMessage(msg);
		}
		
		
		private void  notifyLoadVideoNews(int page){
			Message msg = handler.obtainMessage(Handler_Index_DbToLoadList);
			msg.arg2 = page;
			handler.sendMessage(msg);
		}
		
		
		private void updateListView(Message msg){
			setRefreshProbarVisible(false);
			
			boolean isNext = msg.getData().getBoolean("isNext");
			boolean isRefresh = msg.getData().getBoolean("isRefresh");
			
			// A plain load, neither next nor refresh, replaces the list; if obj is null it stays
			// empty.
			if(!isNext && !isRefresh){
				liveList.clear();
			}
			
			if(msg.obj != null){
				// A refresh replaces the list only when data arrived; a next-page load with data
				// appends.
				if(isRefresh){
					liveList.clear();
				}
				
				@SuppressWarnings("unchecked")
				List<LiveItem> list = (List<LiveItem>) msg.obj;
				liveList.addAll(list);
				page++;
			}
			
			// Runs while page is at most 2, e.g. right after a first list moves it from 1 to 2;
			// the time is shown only when items and a time exist, and both branches return the
			// list to normal state.
			if (page <= 2) {
				String time = msg.getData().getString("time");
				if (liveList.size() > 0 && time != null) {
					pullDownView.setUpdateDate(time);
					listView.changeToState(LoadMoreListView.STATE_NORMAL);
				} else {
					listView.changeToState(LoadMoreListView.STATE_NORMAL);
				}
			}
			
			liveAdapter.updateData(liveList);
		}

	/**
	 * 从服务器获取数据
	 */
	private class LoadLiveVideoAsyncTask extends AsyncTask<Void, Integer, LiveParser>{
		
		/**
		 * Request parameters copied when the task is created, so later changes to the activity's
		 * page field do not affect this run.
		 */
		private int page = 0;
		private boolean isRefresh = false;
		private boolean isNext = false;
		
		public LoadLiveVideoAsyncTask(int page, boolean isNext, boolean isRefresh) {
			this.page  = page;
			this.isRefresh = isRefresh;
			this.isNext = isNext;
		}
		
		@Override
		protected void onCancelled() {
			// Cancellation hides the progress bar and, except for refreshes, returns the list to
			// normal and ends any load-more.
			setRefreshProbarVisible(false);
			
			if(!isRefresh){
				listView.changeToState(LoadMoreListView.STATE_NORMAL);
				listView.onLoadMoreComplete();
			}
			
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(LiveParser liveParser) {
			setRefreshProbarVisible(false);
			
			// Load-more completion is signalled before the result check, so it happens even when
			// the parser is null.
			if(!isRefresh && isNext){
				listView.onLoadMoreComplete();
			}
			
			if(liveParser == null || isCancelled()){
				return;
			}
			
			int code = liveParser.getCode();
			if(code == SinaHttpResponse.NetError){
				SinaUtils.toast(getApplicationContext(),R.string.net_error);
				listView.changeToState(LoadMoreListView.STATE_NORMAL);
			}
		}
		
		@Override
		protected LiveParser doInBackground(Void... params) {
			// No page is passed to the request; each result is posted as page 2 through the
			// Handler from this background thread.
			LiveParser liveParser = ClientManager.getInstance().getLiveList();
			
			int code = liveParser.getCode();
			if(code == SinaHttpResponse.Success){
				List<LiveItem> list = liveParser.getList();
				if(list != null){
					//只缓存第一页数据
					if(page <= 1){
						// Only a first-page load caches its raw JSON under DBIndex.live_list,
						// which LoadLiveListFromDB reads on the next start.
						DBManager.getInstance().updateTableListItem(getApplicationContext(),  DBIndex.live_list, liveParser.getJson());
					}
					
					notifyNewsDataChanged(2, list, SinaUtils.getCurrentFullTime(), isNext, isRefresh);
					SinaUtils.log(getClass(), "live-list-size=" + list.size());
				}
			}
			
			
			return liveParser;
		}
		
	}
	
	//从数据库中拿直播信息  
	private class LoadLiveListFromDB extends Thread{

		@Override
		public void run() {
			// Prepare is posted first so the progress bar and pull-down state appear before the
			// database is read.
			prepareRefresh();
			
			
			List<LiveItem> list = null;
			try {
				TableListItem item = DBManager.getInstance().getTableListItem(getApplicationContext(),  DBIndex.live_list);
				if(item != null && item.getJson() != null ){
					SinaUtils.log(getClass(), "DB_live_Video-json=" + item.getJson());
					LiveParser liveParser = new LiveParser(item.getJson());
					if(liveParser != null && liveParser.getList() != null){
						list = liveParser.getList();
					}
					
				}
				
				if(list != null){
					int size = list.size();
					SinaUtils.log(getClass(), "DB_Play_Video-size=" + size);
					// Cached items arrive as a plain load, so they replace whatever the list
					// holds.
					notifyNewsDataChanged(2, list, SinaUtils.getCurrentFullTime(), false, false);
				}
				
				// An empty list takes both paths, the update above and a server load; null skips
				// the update and only loads from the server.
				if(list == null || list.size() == 0){
					page = 1;
					notifyLoadVideoNews(1);
				}
				
			} catch (Exception e) {
				// Exceptions are logged and swallowed; if one is thrown before the checks above,
				// no server load starts.
				SinaUtils.log(getClass(), "LoadPlayListFromDB error: " + e.getMessage());
			}
		} 
		
	}

	private void prepareRefresh(){
		handler.sendEmptyMessage(Handler_Index_Prepare);
	}
	
	protected void refresh() {
		loadVideoListFromServer(false, true);
	}
	
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.live_refresh_btn:
				// Sets page and list state by hand and runs a plain load, so updateListView
				// replaces the list rather than appending.
				page = 1;
				
				listView.changeToState(LoadMoreListView.STATE_LOAD);
				prepareRefresh();
				loadVideoListFromServer(false, false);
				break;
			}
		}
	};
	
	
	@Override
	public void onUpdate() {
		// Only switches the list into refresh state; the server load is started by onRefresh.
		listView.changeToState(LoadMoreListView.STATE_REFRESH);
	}

	private void registerImagesReceiver(){
		IntentFilter intentFilter=new IntentFilter();
		// Only broadcasts whose action equals this class's full name are received.
		intentFilter.addAction(getClass().getName());
		
		mBroadcastReceiver = new BroadcastReceiver() {
			String action = null;
			String model = null;
			@Override
			public void onReceive(Context context, Intent intent) {
				action = intent.getAction();
				if (action != null) {
					int progressBarState = intent.getIntExtra("progressBarState", 0);
					// A value of 100 with a file name present redraws the list through the
					// Handler.
					if (progressBarState == 100) {
						String fileName = intent.getStringExtra("filename");
						if(fileName != null){
							Message msg = handler.obtainMessage(Handler_Index_PicDownloadFinish);
							handler.sendMessage(msg);
						}
						
						SinaUtils.log(VideoActivity.class,"BroadcastReceiver-fileName_over=" + intent.getStringExtra("filename"));
					}
				}
			}
		};
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(mBroadcastReceiver != null){
			unregisterReceiver(mBroadcastReceiver);
		}
		
		if(loadLiveVideoAsyncTask != null){
			loadLiveVideoAsyncTask.cancel(true);
		}
		executorService.shutdown();
	}
	
	@Override
	protected void onResume() {
		// Re-applies the saved push state on each resume; the listener is attached by now, so a
		// changed state is written back as the same value.
		initPushSetting();
		
		super.onResume();
	}


}
