/*
 * Shows one video's details, fetched from the URL in the launching intent, with a paged comment
 * list and a box for posting new comments. Each network step runs in an AsyncTask whose background
 * thread posts numbered messages to MyHandler, which changes views on the main thread: 2 and 3
 * bracket the detail load, 4 delivers a comment page, 5 and 6 bracket a comment load, and 0
 * redraws the cover image after a download broadcast. onResume starts the detail load through
 * refresh. A successful load fills the views and then fetches comment page 0, and later pages come
 * from the list's load-more callback or a tap on the footer row. The shared page field decides
 * which comment replies are still current.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.miraTra.eplvideo.adapter.CommentListAdapter;
import cn.com.miraTra.eplvideo.client.BaseResult;
import cn.com.miraTra.eplvideo.client.ClientManager;
import cn.com.miraTra.eplvideo.client.VideoDetailItem;
import cn.com.miraTra.eplvideo.client.VideoDetailParser;
import cn.com.miraTra.eplvideo.ext.LoadMoreListView;
import cn.com.miraTra.file.SinaFileManager;
import cn.com.miraTra.http.SinaHttpResponse;
import cn.com.miraTra.news.comment.Comment;
import cn.com.miraTra.news.comment.CommentItem;
import cn.com.miraTra.utils.LogManager;
import cn.com.miraTra.utils.SinaUtils;
import cn.com.miraTra.weibo.ResultStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoDetailsActivity extends BaseListActivity{
	private BroadcastReceiver mBroadcastReceiver = null;
	private String url = null;
	private VideoDetailItem detailItem = null;
	private LayoutInflater mInflater = null;
	private Button bt_Return = null;
	private TextView tv_Title = null;
	private ProgressBar progressBar = null;// 数据加载进度条
	private ImageView iv_Refresh = null; // 刷新按钮
	private View v_Body = null;
	
	private ImageView iv_Flag = null;
	private TextView tv_Time = null;
	private TextView tv_Lenght = null;
	private TextView tv_PlayCount = null;
	private ImageView iv_Play = null; // 播放按钮
	private ImageView iv_Share = null; // 分享按钮
	private View v_IntroAndComment = null;
	private TextView tv_Intro = null;
	private EditText et_Comment = null; // 评论输入框
	private Button bt_Submit = null; // 提交评论
	
	private LoadMoreListView listView = null; // 评论列表
	private View view_Footer = null; //listView的页脚View
	private TextView tv_Footer_NextPage = null; //加载更多
	private TextView tv_Footer_Notice = null; //没有更多评论了 或 还没有评论
	private View view_Footer_progressBar = null; //页脚加载进度条
	
	/**
	 * Next comment page to request. loadComments(false) resets it to 0, and updateListView raises
	 * it only when a non-empty page is merged. Reply messages carry the page they were requested
	 * for, and that tag is compared against this field.
	 */
	private int page = 0;
	/**
	 * Assigned on the comment task's background thread, not on the main thread.
	 */
	private Comment comment = null;
	/**
	 * Backing list shared with commentAdapter. It is cleared and extended only in updateListView,
	 * which runs from handler message 4 on the main thread.
	 */
	private List<CommentItem> commentList = new ArrayList<CommentItem>();
	private CommentListAdapter commentAdapter = null;
	
	private MyHandler mHandler = null;
	private MyLoadAsyncTask myLoadAsyncTask = null;
	private LoadCommentsAsyncTask loadCommentsAsyncTask = null;
	private SendCommentAsyncTask sendCommentAsyncTask = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setExit_App(false);
        
        // initView must run before initListeners, because the listeners attach to views it looks
        // up. initHandler must run before registerImagesReceiver, because the receiver posts to
        // mHandler. url is read last, but it is first needed in onResume, which runs after
        // onCreate.
        initView();  
        initHandler();
        initListeners();
        registerImagesReceiver();
        getDataFromIntent();
    }
    
    private void getDataFromIntent(){
    	Intent it = getIntent();
        // If this extra is missing or blank, loadVideoDetail never starts a task.
        url = it.getStringExtra("VideoURL");
        
        SinaUtils.log(getClass(),"url="+url);
    }
    
    private void initView(){
    	setContentView(R.layout.video_details);
    	
    	mInflater = LayoutInflater.from(this);
    	
    	bt_Return = (Button)findViewById(R.id.VideoDetails_Return);
    	tv_Title = (TextView)findViewById(R.id.VideoDetails_Title);
    	progressBar = (ProgressBar)findViewById(R.id.VideoDetails_ProgressBar);
    	iv_Refresh = (ImageView)findViewById(R.id.VideoDetails_Refresh);
    	
    	v_Body = findViewById(R.id.VideoDetails_Body);
    	iv_Flag = (ImageView)findViewById(R.id.VideoDetails_Image);
    	tv_Time = (TextView)findViewById(R.id.VideoDetails_Time);
    	tv_Lenght = (TextView)findViewById(R.id.VideoDetails_TimeLenght);
    	tv_PlayCount = (TextView)findViewById(R.id.VideoDetails_PlayCount);
    	iv_Play = (ImageView)findViewById(R.id.VideoDetails_Play);
    	iv_Share = (ImageView)findViewById(R.id.VideoDetails_Share);
    	v_IntroAndComment = findViewById(R.id.VideoDetails_IntroAndComment);
    	// Drawable alpha runs from 0 to 255, so this panel background is drawn partly transparent.
    	v_IntroAndComment.getBackground().setAlpha(99);
    	tv_Intro= (TextView)findViewById(R.id.VideoDetails_Intro);
    	tv_Title.setText("视频详情");
    	
    	et_Comment = (EditText)findViewById(R.id.VideoDetails_CommentInput);
    	bt_Submit = (Button)findViewById(R.id.VideoDetails_Submit);
    	
    	// The cast requires the layout's list view to be a LoadMoreListView.
    	listView = (LoadMoreListView)getListView();
    	// The footer is added before setCommentListAdapter sets the adapter, which is the order
    	// older ListView versions require for footers.
    	addFooter();
    	setCommentListAdapter();
    	setRefreshViewListener();
    }
    
    public void setRefreshViewListener(){
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
	}
    
    public void addFooter(){
		view_Footer = mInflater.inflate(R.layout.footer_view, null);
		tv_Footer_NextPage = (TextView)view_Footer.findViewById(R.id.FooterView_TextView_NextPage);
		tv_Footer_Notice = (TextView)view_Footer.findViewById(R.id.FooterView_TextView_Notice);
		view_Footer_progressBar = view_Footer.findViewById(R.id.FooterView_TextProgressBar);		
		
		getListView().addFooterView(view_Footer);
	}
	
	/**
	 * Takes View visibility constants for the footer spinner, the "next page" text and the notice
	 * text. The notice string is set even when the notice is hidden.
	 */
	private void changeFooterView(int visibility_ProgressBar, int visibility_NextPage, int visibility_Notice, int noticeResid){
		if(view_Footer != null){
			view_Footer_progressBar.setVisibility(visibility_ProgressBar);
			tv_Footer_NextPage.setVisibility(visibility_NextPage);
			tv_Footer_Notice.setVisibility(visibility_Notice);
			tv_Footer_Notice.setText(noticeResid);
		}
	}
	
	/**
	 * Picks the footer from the latest page size, with 20 treated as a full page. If commentList
	 * is non-empty and the page has 20 items, "next page" is shown. If the page has 7 items, or
	 * list is null, the last_page notice is shown. An empty commentList always shows the no_data
	 * notice.
	 */
	private void changeFooterView(List<?> list){
		if(commentList.size() > 0){
			if(list != null && list.size() >= 20){
				changeFooterView(View.GONE, View.VISIBLE, View.GONE, R.string.no_data);
			}else{
				changeFooterView(View.GONE, View.GONE, View.VISIBLE, R.string.last_page);
			}
		}else{
			changeFooterView(View.GONE, View.GONE, View.VISIBLE, R.string.no_data);
		}
	}
    
    private void setCommentListAdapter(){
    	commentAdapter = new CommentListAdapter(this, commentList);
    	getListView().setAdapter(commentAdapter);
    }
    
    private void setProgressBar(int progressBar, int refresh){
    	this.progressBar.setVisibility(progressBar);
    	iv_Refresh.setVisibility(refresh);
    }
    
    private void doPrepare(){
    	v_Body.setVisibility(View.INVISIBLE);
    	setProgressBar(View.VISIBLE, View.GONE);
    }
    
    /**
     * The refresh button appears only when no detail was loaded, because refresh reloads only in
     * that case.
     */
    private void doCompleted(){
    	if(detailItem != null){
    		setProgressBar(View.GONE, View.GONE);
    		v_Body.setVisibility(View.VISIBLE);
    	}else{
    		setProgressBar(View.GONE, View.VISIBLE);
    	}
    }
    
    private void setDetails(){
    	if(detailItem != null){
    		setTitle();
    		tv_Time.setText(detailItem.getPubdate());
    		// time_length is scaled down by 1000 before SinaUtils.secToTime formats it.
    		tv_Lenght.setText("时长："+ SinaUtils.secToTime(detailItem.getTime_length()/1000));
    		tv_PlayCount.setText("播放："+detailItem.getPlay_times());
    		setImages();
    		setIntro();
    		// false restarts comments at page 0 for this video.
    		loadComments(false);
    	}
    }
    
    private void setTitle(){
    }
    
    private void setImages(){
    	if(detailItem != null){
    		// This class name is the same string registerImagesReceiver uses as its broadcast
    		// action, so a finished download posts message 0, which calls this method again.
    		SinaFileManager.getInstance().setImageBitmap(this, iv_Flag, detailItem.getImagelink(),
    				VideoDetailsActivity.class.getName(), false);
    	}
    }
    
    private void setIntro(){
    	if(detailItem != null){
    		tv_Intro.setText(detailItem.getDesc());
    	}
    }
    
    private void initListeners(){
    	View.OnClickListener viewClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.VideoDetails_Return:
					finish();
					break;

				case R.id.VideoDetails_Refresh:
					refresh();
					break;	
				case R.id.VideoDetails_Play:
					play();
					break;	
				case R.id.VideoDetails_Share:
					share();
					break;
				case R.id.VideoDetails_Submit:
					publishComment();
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
		bt_Submit.setOnClickListener(viewClickListener);
    }
    
    /**
     * Once a detail is loaded, later resumes and refresh taps do not fetch it again.
     */
    private void refresh(){
    	if(detailItem == null){
    		loadVideoDetail();
    	}
    }
    
    private void play(){
    	if(detailItem != null){
    		LogManager.getInstance(getApplicationContext()).writeClientLog("video_detail_play");
    		ClientManager.getInstance().playVideo(getApplicationContext(), detailItem.getIpad_vid());
    	}
	}
    
    private void share(){
    	if(detailItem != null){
    		LogManager.getInstance(getApplicationContext()).writeClientLog("video_weibo_share");
    		// The share text is the title, one space, then the page URL.
    		String shareContent = detailItem.getTitle() + " " + url;
        	shareToWeibo(shareContent);
    	}
	}
    
    private void initHandler(){
    	mHandler = new MyHandler(this);
	}
    
    /**
     * Static and holding only a WeakReference, so queued messages do not keep a finished activity
     * reachable.
     */
    static class MyHandler extends Handler{
		WeakReference<VideoDetailsActivity> mActivity;
 
		MyHandler(VideoDetailsActivity activity) {
			mActivity = new WeakReference<VideoDetailsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoDetailsActivity activity = mActivity.get();
			// the activity may already have been collected
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case 0:// 图片下载完成
				activity.setImages();
				break;
			case 2:// async_Prepare
				activity.doPrepare();
				break;
				
			case 3:// async_completed
				activity.doCompleted();
				break;
				
			case 4:// loadOver
				activity.updateListView(msg);
				break;
				
			case 5:// commentasync_prepare
				activity.doPrepareLoadComments();
				break;
				
			case 6:// commentasync_completed
				activity.doLoadCommentsCompleted(msg);
				break;
				
			default:
				break;
			}
		}
	}
    
    private void prepareLoading(){
		Message msg = mHandler.obtainMessage(2);
		mHandler.sendMessage(msg);
	}
    
    private void loadCompleted(){
    	Message msg = mHandler.obtainMessage(3);
		mHandler.sendMessage(msg);
    }
    
    //加载视频详情
    private void loadVideoDetail(){
    	// Any earlier detail task is cancelled first, so at most one detail load is live at a
    	// time.
    	if(url != null && !url.trim().equals("")){
    		if(myLoadAsyncTask != null){
        		myLoadAsyncTask.cancel(true);
        	}
    		
    		myLoadAsyncTask = new MyLoadAsyncTask(url);
    		myLoadAsyncTask.execute();
    	}
    }
    
    /**
     * Called from onPause. Cancelling routes the task into onCancelled, which still posts message
     * 3.
     */
    private void stopLoad(){
    	if(myLoadAsyncTask != null){
    		myLoadAsyncTask.cancel(true);
    	}
    }
    
    private class MyLoadAsyncTask extends AsyncTask<Void, Integer, BaseResult> {
    	private String url = null;
    	
		public MyLoadAsyncTask(String url){
			this.url = url;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A load cancelled after its detail came still shows it. Message 3 then hides the
			// progress bar, and the refresh button reappears when nothing came.
			setDetails();
			loadCompleted();
		}

		@Override
		protected void onPostExecute(BaseResult ret) {
			// Message 3 is posted before the result is checked, so the spinner is cleared even
			// when the result is null or failed.
			loadCompleted();
			if(ret != null && !isCancelled()){
				int code = ret.getCode();
				if(code == SinaHttpResponse.Success){
					setDetails();
				}else if(code == SinaHttpResponse.NetError){
					SinaUtils.toast(getApplicationContext(), R.string.net_error);
				}
			}
		}
		
		@Override
		protected BaseResult doInBackground(Void... params) {			
			// doInBackground runs off the main thread, so it posts message 2 instead of touching
			// views directly.
			prepareLoading();
			
			VideoDetailParser res = ClientManager.getInstance().getVideoDetail(url);
			if(res.getCode() == SinaHttpResponse.Success){
				// detailItem is written here on the worker thread. The main thread reads it in
				// onPostExecute and in the handler callbacks.
				detailItem = res.getVideoDetailItem();
			}
			
			return res;
		}
	}
    
    private class LoadCommentsAsyncTask extends AsyncTask<Void, Integer, SinaHttpResponse> {
    	/**
    	 * The page number is captured when the task is built and serves as the reply's tag.
    	 */
    	private int page = 0;
    	private String channel = null;
    	private String newsid = null;
    	
		public LoadCommentsAsyncTask(String channel, String newsid, int page){
			this.channel = channel;
			this.newsid = newsid;
			this.page = page;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			loadCommentsCompleted(page);
		}

		@Override
		protected void onPostExecute(SinaHttpResponse sinaRes) {
			loadCommentsCompleted(page);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}
		
		@Override
		protected SinaHttpResponse doInBackground(Void... params) {	
			prepareLoadComments();
			List<CommentItem> list = null;
			
			// The request asks for page+1 of the comments.
			SinaHttpResponse sinaRes = ClientManager.getInstance().getCommentsOfNews(null, channel, newsid, 0, page+1);
			if(sinaRes.getStatusCode() == SinaHttpResponse.Success){
				comment = ClientManager.getInstance().getCommentFronJson(sinaRes.getJson());
				if(comment != null){
					list = comment.getCmntList();
					SinaUtils.log(getClass(), "comment-size="+list.size());
				}
			}
			
			// A message is posted even on failure. A null list makes updateListView pick the
			// footer through changeFooterView(null).
			notifyLoadCommentsOver(list, page);
			return sinaRes;
		}
	}
    
    private void updateListView(Message msg){
    	// Stale replies are dropped. For example, a page 1 request is in flight, then posting a
    	// comment calls loadComments(false) and page becomes 0. The page 1 reply arrives with
    	// arg1=1 and is ignored.
    	if(msg.arg1 == page){
        	// Page 0 replaces the list instead of appending to it.
        	if(page == 0){
        		commentList.clear();
        	}
    		
        	if(msg.obj != null){
        		@SuppressWarnings("unchecked")
    			List<CommentItem> list = (List<CommentItem>)msg.obj;
        		if(list != null && !list.isEmpty()){
        			commentList.addAll(list);
        			// An empty page does not advance page, so the same page number would be
        			// requested again.
        			page++;
        		}
        		
        		changeFooterView(list);
        	}else{
        		changeFooterView(null);
        	}
                
            commentAdapter.notifyDataSetChanged();
    	}
    }
    
    private void notifyLoadCommentsOver(List<CommentItem> list, int page){
    	Message msg = mHandler.obtainMessage(4);
		msg.arg1 = page;
		msg.obj = list;
		mHandler.sendMessage(msg);
    }
    
    private void doPrepareLoadComments(){
    	// Only the footer spinner is shown while comments load.
    	changeFooterView(View.VISIBLE, View.GONE, View.GONE, R.string.no_data);
    }
    
    private void doLoadCommentsCompleted(Message msg){
    	int page = msg.arg1;
    	// Message 6 is queued after message 4, so for page 0 the footer is recomputed from the
    	// merged list. On cancellation, this also removes the spinner that message 5 showed. Later
    	// pages keep the footer that updateListView chose.
    	if(page < 1){
    		changeFooterView(commentList);
    	}
    	
    	// The list's load-more state is always reset, so another load-more can fire.
    	listView.changeToState(LoadMoreListView.STATE_NORMAL);
    	listView.onLoadMoreComplete();
    }
    
    private void prepareLoadComments(){
    	Message msg = mHandler.obtainMessage(5);
		mHandler.sendMessage(msg);
    }
    
    private void loadCommentsCompleted(int page){
    	Message msg = mHandler.obtainMessage(6);
		msg.arg1 = page;
		mHandler.sendMessage(msg);
    }
    
    private void loadComments(boolean isNext){
    	if(detailItem != null){
    		if(!isNext){
        		page = 0;
        	}
    		
    		// Cancelling still posts message 6 through onCancelled.
    		if(loadCommentsAsyncTask != null){
        		loadCommentsAsyncTask.cancel(true);
        	}
    		
    		loadCommentsAsyncTask = new LoadCommentsAsyncTask(detailItem.getChannel(), detailItem.getNewsid(),page);
    		loadCommentsAsyncTask.execute();
    	}
    }
    
    private class SendCommentAsyncTask extends AsyncTask<String, Integer, SinaHttpResponse> {
		private String channel = null;
		private String newsid = null;
		
		public SendCommentAsyncTask(String channel, String newsid){
			this.channel = channel;
			this.newsid = newsid;
		}
		
		@Override
		protected void onPostExecute(SinaHttpResponse sinaRes) {
			// Code 0 clears the input box and reloads comments from page 0, so the new comment
			// appears. Code 4 opens the Weibo dialog. Any other code, or an unparsable body, shows
			// publish_failed.
			int statusCode = sinaRes.getStatusCode();
			if(statusCode == SinaHttpResponse.Success){
				ResultStatus ret = ClientManager.getInstance().getCommentResultStatusFronJson(sinaRes.getJson());
				if(ret != null){
					int code = ret.getCode();
					String msg = ret.getMsg();
					SinaUtils.log(getClass(), "ResultStatus: code=" + code + " msg=" + msg);
					if(code == 0){
						et_Comment.setText("");
						SinaUtils.toast(getApplicationContext(), R.string.publish_success);
						loadComments(false);
						return;
					}
					
					if(code == 4){
						showOpenWeiboDialog();
						return;
					}
				}
				
				SinaUtils.toast(getApplicationContext(), R.string.publish_failed);
			}else if(statusCode == SinaHttpResponse.NoLoginSina){
				showLoginWeiboUI();
			}else{
				SinaUtils.toast(getApplicationContext(), R.string.publish_failed);
			}
		}
		
		@Override
		protected SinaHttpResponse doInBackground(String... params) {	
			// params[0] is the comment text passed to execute in publishComment.
			return ClientManager.getInstance().submitComment(channel, newsid, params[0]);
		}
	}
    
    private void publishComment(){
    	String comment = et_Comment.getText().toString();
		// Blank text shows a notice and sends nothing.
		if(comment == null || comment.trim().equals("")){
			SinaUtils.toast(getApplicationContext(), R.string.notice_content_is_null);
			return;
		}
		
    	if(detailItem != null){
    		SinaUtils.hideInputMethod(this, et_Comment);
    		
    		// A new send starts only when no earlier one is pending or running. Taps made during a
    		// send are dropped.
    		if(sendCommentAsyncTask==null || sendCommentAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)){
    			sendCommentAsyncTask = new SendCommentAsyncTask(detailItem.getChannel(), detailItem.getNewsid());
    			sendCommentAsyncTask.execute(comment);
    			
    			LogManager.getInstance(getApplicationContext()).writeClientLog("video_send_comment");
			}
    	}
    }
    
    private void registerImagesReceiver(){
    	IntentFilter intentFilter = new IntentFilter();
    	// The filter action is this activity's class name, the same string setImages passes to
    	// SinaFileManager.
    	intentFilter.addAction(getClass().getName());
		mBroadcastReceiver = new BroadcastReceiver() {
			String action = null;
			
			@Override
			public void onReceive(Context context, Intent intent) {
				action = intent.getAction();
				// 100 表示图片下载完成
	            if(action !=null && (intent.getIntExtra("progressBarState", 0)==100)){
	            	String fileName = intent.getStringExtra("filename");
	            	if(fileName != null){
	            		Message msg = mHandler.obtainMessage(0);
	            		mHandler.sendMessage(msg);
	            	}
	            	SinaUtils.log(VideoDetailsActivity.class,"BroadcastReceiver-fileName_over="+intent.getStringExtra("filename"));
	            }
			}  
		};
		
		registerReceiver(mBroadcastReceiver, intentFilter); 
    }
    
    private void stopReceiver(){
    	if(mBroadcastReceiver != null){
    		unregisterReceiver(mBroadcastReceiver);
    	}
	}
    
    private void loadMore(){
    	// The footer's "next page" text acts as the has-more flag. Otherwise the list is told that
    	// loading finished, so it leaves its loading state.
    	if(tv_Footer_NextPage.getVisibility() == View.VISIBLE){
			loadComments(true);
		}else{
			listView.onLoadMoreComplete();
		}
    }
    
    @Override
	protected void onListItemClick(ListView l, View v, int p, long id) {
		SinaUtils.log(getClass(), "onListItemClick p="+p+"  count="+getListView().getCount());

		// The footer is counted as the list's last row, so tapping it acts like load-more.
		if(p == getListView().getCount() - 1){
			loadMore();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the detail load is cancelled. If the detail is still missing, onResume restarts it
		// through refresh.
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
		// Pairs with the registration made in onCreate.
		stopReceiver();
	}
}
