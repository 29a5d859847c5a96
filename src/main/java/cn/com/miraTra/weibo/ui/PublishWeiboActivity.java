/*
 * Composes Weibo text in one of four modes read from the launching intent's type extra: a new
 * post, a repost, sharing prefilled content, or a comment. initView sets the title and any
 * prefilled text. One shared click listener sends the send button to sendWeibo, repostWeibo or
 * commentWeibo; each starts its own AsyncTask that calls Weibo2Manager off the UI thread while a
 * progress overlay is shown. Each task's onPostExecute hides the overlay and turns the response
 * status into a toast, the login screen, a dialog, or closing the screen. The toolbar inserts
 * "##", "@" or an emotion name at the cursor, and switches between the soft keyboard and an
 * emotion grid that is built on first use.
 */
package cn.com.miraTra.weibo.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.miraTra.eplvideo.ui.BaseActivity;
import cn.com.miraTra.eplvideo.ui.R;
import cn.com.miraTra.http.SinaHttpResponse;
import cn.com.miraTra.utils.LogManager;
import cn.com.miraTra.utils.SinaUtils;
import cn.com.miraTra.weibo.Emotion;
import cn.com.miraTra.weibo.EmotionItem;
import cn.com.miraTra.weibo.Weibo2Manager;
import cn.com.miraTra.weibo.WeiboErrorInfo;
import cn.com.miraTra.weibo.adapter.EmotionsAdapter;

import java.util.List;

/**
 * 发新微博界面
 * 
 */
public class PublishWeiboActivity extends BaseActivity {

	/**
	 * Mode values passed under the Type extra. An unknown value keeps the default title and makes
	 * the send button do nothing, because onClick matches only these four.
	 */
	public static final int Publish_Weibo = 0;
	public static final int Repost_Weibo = 1;
	public static final int Repost_To_Weibo = 2;  //用于分享内容，即分享到微博
	public static final int Comment_Weibo = 3;

	/**
	 * Intent extra keys. Content is read only in Repost_To_Weibo mode; repost and comment modes
	 * also read an "id" extra inside their tasks.
	 */
	public static final String Type = "type";
	public static final String Content = "content";
	
	private TextView tv_Title = null;
	private Button bt_Return = null;
	private ImageView iv_Send = null;
	private EditText et_Content = null;
	private TextView tv_ContentNum = null;
	private View view_ProgressBar = null;

	//微博发表功能按钮
	private ImageView iv_Topic = null;
	private ImageView iv_Refer = null;
	private ImageView iv_Emotion = null;
	private ImageView iv_KeyBoard = null;
	private GridView mGridView = null;

	/**
	 * Both stay null until showEmotionsView first runs, so clickEmotionItem must check list for
	 * null.
	 */
	private EmotionsAdapter mEmotionsAdapter = null;
	private List<EmotionItem> list = null;

	/**
	 * One task per action. A new one starts only when the field is null or the previous task has
	 * FINISHED, so extra taps on send while a request is running are ignored.
	 */
	private SendWeiboAsyncTask sendWeiboAsyncTask = null;
	private RepostWeiboAsyncTask repostWeiboAsyncTask = null;
	private CommentWeiboAsyncTask commentWeiboAsyncTask = null;

	private int type = Publish_Weibo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setExit_App(false);
		// initView must run first because setViewOnClickListener uses bt_Return and iv_Send, which
		// initView looks up.
		initView();
		setViewOnClickListener();		
	}

	private void initView() {
		// Read before the layout is set because the title and prefill below depend on it.
		type = getIntent().getIntExtra(Type, Publish_Weibo);

		setContentView(R.layout.publish_weibo);
		tv_Title = (TextView) findViewById(R.id.TextView_TitleBar_Title);
		et_Content = (EditText) findViewById(R.id.EditText_PublisWeibo);
		bt_Return = (Button) findViewById(R.id.bt_PublishWeibo_TitleBar_Return);
		iv_Send = (ImageView) findViewById(R.id.ImageView_PublishWeibo_TitleBar_Send);
		mGridView = (GridView) findViewById(R.id.GridView_PublishWeibo_Emotions);
		view_ProgressBar = findViewById(R.id.LinearLayout_PublishWeibo_ProgressBar);
		
		tv_ContentNum = (TextView) findViewById(R.id.TextView_PublishWeibo_TextNum);
		iv_Topic = (ImageView) findViewById(R.id.ImageView_PublishWeibo_Topic);
		iv_Refer = (ImageView) findViewById(R.id.ImageView_PublishWeibo_Refer);
		iv_Emotion = (ImageView) findViewById(R.id.ImageView_PublishWeibo_Emotion);
		iv_KeyBoard = (ImageView) findViewById(R.id.ImageView_PublishWeibo_KeyBoard);
		// The watcher is attached before the Repost_To_Weibo append below, so prefilled text
		// already updates the remaining-character count.
		et_Content.addTextChangedListener(textWachter);

		if(type == Repost_Weibo) { 
			tv_Title.setText("转发微博");
		}else if(type == Repost_To_Weibo) {
			tv_Title.setText("分享到微博");
			et_Content.append(getIntent().getStringExtra(Content));  //显示内容
		}else if(type == Comment_Weibo) {
			tv_Title.setText("发表评论");
		}

		iv_Topic.setOnClickListener(viewClickListner);
		iv_Refer.setOnClickListener(viewClickListner);
		iv_Emotion.setOnClickListener(viewClickListner);
		iv_KeyBoard.setOnClickListener(viewClickListner);
		// The edit box is registered too, so tapping back into the text closes the emotion grid.
		et_Content.setOnClickListener(viewClickListner);
	}

	/**
	 * 对输入的内容进行监听，显示剩余可输入的字符数
	 * */
	TextWatcher textWachter = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Shows 140 minus the current length, counted in Java chars; it goes negative when
			// over the limit, for example 150 chars shows -10, and nothing here blocks sending.
			tv_ContentNum.setText(140 - s.length() + "");  //140字符限制
		}
	};

	private void setViewOnClickListener() {
		bt_Return.setOnClickListener(viewClickListner);
		iv_Send.setOnClickListener(viewClickListner);
	}

	View.OnClickListener viewClickListner = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.bt_PublishWeibo_TitleBar_Return:
				finish();
				break;
			case R.id.ImageView_PublishWeibo_TitleBar_Send:
				// Sharing posts the shared text as a new status, the same path as a normal
				// publish.
				if(type == Publish_Weibo || type == Repost_To_Weibo) {
					sendWeibo();
				} else if(type == Repost_Weibo) {
					repostWeibo();
				} else if(type == Comment_Weibo) {
					commentWeibo();
				}
				break;
			case R.id.ImageView_PublishWeibo_Topic:  //话题键
				clickTopicIcon();
				break;
			case R.id.ImageView_PublishWeibo_Refer: //refer键
				clickReferIcon();
				break;
			case R.id.ImageView_PublishWeibo_Emotion: //表情键
				clickEmotionIcon();
				break;
			case R.id.ImageView_PublishWeibo_KeyBoard: //键盘
				clickKeyBoardIcon();
				break;
			case R.id.EditText_PublisWeibo: //点击编辑框后，隐藏表情窗口
				clickContentEditText();
				break;
			default:
				break;
			}
		}
	};

	private void sendWeibo() {
		SinaUtils.hideInputMethod(this, iv_Send);
		
		String status = et_Content.getText().toString();
		// Blank or whitespace-only text shows a toast and starts no task.
		if (status == null || status.trim().equals("")) {
			SinaUtils.toast(getApplicationContext(),
					R.string.notice_content_is_null);
			return;
		}

		if (sendWeiboAsyncTask == null
				|| sendWeiboAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			sendWeiboAsyncTask = new SendWeiboAsyncTask();
			sendWeiboAsyncTask.execute(status);
			view_ProgressBar.setVisibility(View.VISIBLE);
			
			// The client log entry is written only when a task has actually started.
			LogManager.getInstance(getApplicationContext()).writeClientLog("weibo_send");
		}
	}

	/**
	 * Tries to post up to times attempts and stops at the first Success. Within an attempt, a
	 * Token_Overdue reply triggers a re-login and, if that succeeds, an immediate second update,
	 * so one attempt can reach the server twice. If every attempt fails, the last response is
	 * returned; with times 0 the preset Failed response comes back and no call is made.
	 */
	private SinaHttpResponse updateWeibo(String status, int times) {
		SinaHttpResponse sinaRes = new SinaHttpResponse(
				SinaHttpResponse.Failed);
		for (int i = 0; i < times; i++) {	
			sinaRes = Weibo2Manager.getInstance().update(status, 0.0F, 0.0F, null);
			if (sinaRes.getStatusCode() == WeiboErrorInfo.Token_Overdue) { // Token过期
				if (Weibo2Manager.getInstance().reLoginIfTokenOverdue(
						getApplicationContext(), sinaRes)) {
					// 如果重新登陆成功，重新执行方法
					sinaRes = Weibo2Manager.getInstance().update(status, 0.0F, 0.0F,
							null);
				}
			}
			if (sinaRes.getStatusCode() == SinaHttpResponse.Success) {
				break;
			}
		}
		return sinaRes;
	}

	private void repostWeibo() { //微博转发
		SinaUtils.hideInputMethod(this, iv_Send);
		// Unlike publish and comment, text is not checked here, so empty text is sent as is.
		if (repostWeiboAsyncTask == null
				|| repostWeiboAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			repostWeiboAsyncTask = new RepostWeiboAsyncTask();
			repostWeiboAsyncTask.execute(et_Content.getText().toString());
			view_ProgressBar.setVisibility(View.VISIBLE);
		}
	}

	private void commentWeibo() {
		SinaUtils.hideInputMethod(this, iv_Send);
		String comment = et_Content.getText().toString();
		if (comment == null || comment.trim().equals("")) {
			SinaUtils.toast(getApplicationContext(),
					R.string.notice_content_is_null);
			return;
		}

		if (commentWeiboAsyncTask == null
				|| commentWeiboAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			commentWeiboAsyncTask = new CommentWeiboAsyncTask();
			commentWeiboAsyncTask.execute(comment);
			view_ProgressBar.setVisibility(View.VISIBLE);
		}
	}

	private class SendWeiboAsyncTask extends
			AsyncTask<String, Integer, SinaHttpResponse> {
		@Override
		protected SinaHttpResponse doInBackground(String... params) {
			// Two attempts, each with its own token-refresh retry.
			return updateWeibo(params[0], 2);
		}

		@Override
		protected void onPostExecute(SinaHttpResponse sinaRes) {
			view_ProgressBar.setVisibility(View.GONE);
			if (!isCancelled()) {
				// A null response gets the generic failure toast.
				if (sinaRes != null) {
					int code = sinaRes.getStatusCode();
					if (code == SinaHttpResponse.Success) {
						SinaUtils.toast(getApplicationContext(),
								R.string.publish_weibo_success);
						// Goes through the overridden finish, so the exit animation plays.
						finish();
					} else if (code == SinaHttpResponse.NoLoginSina) {
						showLoginWeiboUI();
					} else if (code == WeiboErrorInfo.User_Not_Exists) {
						showOpenWeiboDialog();
					} else if (code == WeiboErrorInfo.Repeat_Content) {
						SinaUtils.toast(getApplicationContext(),
								R.string.publish_weibo_failed_repeat_content);
					} else if (code == SinaHttpResponse.NetError) {
						SinaUtils.toast(getApplicationContext(),
								R.string.net_error);
					} else {
						SinaUtils.toast(getApplicationContext(),
								R.string.publish_weibo_failed);
					}
				} else {
					SinaUtils.toast(getApplicationContext(),
							R.string.publish_weibo_failed);
				}
			}
		}
	}

	/**
	 * 转发微博
	 * */
	private class RepostWeiboAsyncTask extends
			AsyncTask<String, Integer, SinaHttpResponse> {
		@Override
		protected SinaHttpResponse doInBackground(String... params) {
			// The target status id comes from the launching intent and is read on the background
			// thread.
			String id = getIntent().getStringExtra("id");
			SinaHttpResponse sinaRes = Weibo2Manager.getInstance().repost(id, params[0], null);
			// The response is passed to reLoginIfTokenOverdue whatever its status. The repost is
			// repeated once only if that returns true, with no further attempts, unlike
			// updateWeibo.
			if (Weibo2Manager.getInstance().reLoginIfTokenOverdue(getApplicationContext(), sinaRes)) {
				// 如果重新登陆成功，重新执行方法
				sinaRes = Weibo2Manager.getInstance().repost(id, params[0], null);
			}
			return sinaRes;
		}

		@Override
		protected void onPostExecute(SinaHttpResponse sinaRes) {
			view_ProgressBar.setVisibility(View.GONE);
			// This handler has no NetError branch, so network errors get the generic repost
			// failure toast.
			if (sinaRes.getStatusCode() == SinaHttpResponse.Success) {
				SinaUtils.toast(getApplicationContext(),
						R.string.repost_weibo_success);
				finish();
			} else if (sinaRes.getStatusCode() == SinaHttpResponse.NoLoginSina) {
				showLoginWeiboUI();
			} else if (sinaRes.getStatusCode() == WeiboErrorInfo.User_Not_Exists) {
				showOpenWeiboDialog();
			} else if (sinaRes.getStatusCode() == WeiboErrorInfo.Repeat_Content) {
				SinaUtils.toast(getApplicationContext(),
						R.string.repost_weibo_failed_repeat_content);
			} else {
				SinaUtils.toast(getApplicationContext(),
						R.string.repost_weibo_failed);
			}
		}
	}

	private class CommentWeiboAsyncTask extends
			AsyncTask<String, Integer, SinaHttpResponse> {
		@Override
		protected SinaHttpResponse doInBackground(String... params) {
			String id = getIntent().getStringExtra("id");
			SinaHttpResponse sinaRes = Weibo2Manager.getInstance().comment(id, params[0], 0);
			// Same single retry after re-login as the repost task, using the same "id" extra.
			if (Weibo2Manager.getInstance().reLoginIfTokenOverdue(getApplicationContext(), sinaRes)) {
				// 如果重新登陆成功，重新执行方法
				sinaRes = Weibo2Manager.getInstance().comment(id, params[0], 0);
			}
			return sinaRes;
		}

		@Override
		protected void onPostExecute(SinaHttpResponse sinaRes) {
			view_ProgressBar.setVisibility(View.GONE);
			if (sinaRes.getStatusCode() == SinaHttpResponse.Success) {
				SinaUtils.toast(getApplicationContext(),
						R.string.comment_weibo_success);
				finish();
			} else if (sinaRes.getStatusCode() == SinaHttpResponse.NoLoginSina) {
				showLoginWeiboUI();
			} else if (sinaRes.getStatusCode() == WeiboErrorInfo.User_Not_Exists) {
				showOpenWeiboDialog();
			} else if (sinaRes.getStatusCode() == WeiboErrorInfo.Repeat_Content) {
				SinaUtils.toast(getApplicationContext(),
						R.string.comment_weibo_failed_repeat_content);
			} else {
				SinaUtils.toast(getApplicationContext(),
						R.string.comment_weibo_failed);
			}
		}
	}

	/**
	 * Inserts at the selection start, before any selected text without replacing it, or appends
	 * when there is no valid cursor. No 140-character check is made here.
	 */
	private void insertText(String text) {
		int start = et_Content.getSelectionStart();
		Editable edit = et_Content.getEditableText();
		if (start < 0 || start > edit.length()) {
			edit.append(text);
		} else {
			edit.insert(start, text);
		}
	}

	private void clickTopicIcon() { //话题符按钮事件
		String topic = "##";
		int start = et_Content.getSelectionStart();
		Editable edit = et_Content.getEditableText();
		// Inserts only if the result still fits 140 chars; with 139 chars typed, nothing happens.
		if (edit.length() + topic.length() <= 140) {  //140 字符限制
			// Either way the cursor lands between the two marks: inserting at 5 gives cursor 6,
			// and appending to 10 chars gives length 12 and cursor 11.
			if (start < 0 || start > edit.length()) {
				edit.append(topic);
				et_Content.setSelection(edit.length() - 1);
			} else {
				edit.insert(start, topic);
				et_Content.setSelection(start + 1);
			}
		}
	}

	private void clickReferIcon() {
		insertText("@");
	}

	/**
	 * 表情单击事件
	 * */
	private void clickEmotionItem(int position) { 
		// The bounds check also covers taps before the list has loaded.
		if (list != null && list.size() > position) {
			insertText(list.get(position).getName());
		}
	}

	/**
	 * 显示表情
	 * */
	private void showEmotionsView(int visibility) {
		// The first call loads the emotion list and wires the adapter and item listener, even when
		// called with GONE; later calls only change visibility.
		mGridView.setVisibility(visibility);
		if (mEmotionsAdapter == null) {		
			if(list == null){
				list = new Emotion().getList();  //如果没有加载表情
			}
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //表情点击事件
		
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					clickEmotionItem(position);
				}
				
			});
			mEmotionsAdapter = new EmotionsAdapter(this, list);
			mGridView.setAdapter(mEmotionsAdapter);
		}
	}

	/**
	 * 点击表情按钮
	 * */
	private void clickEmotionIcon() {
		// The emotion and keyboard icons are swapped so that only one shows, and the keyboard is
		// hidden before the grid appears.
		iv_Emotion.setVisibility(View.GONE);
		iv_KeyBoard.setVisibility(View.VISIBLE);
		SinaUtils.hideInputMethod(this, et_Content);
		showEmotionsView(View.VISIBLE);
	}

	/**
	 * 点击键盘按钮
	 * */
	private void clickKeyBoardIcon() {
		iv_KeyBoard.setVisibility(View.GONE);
		iv_Emotion.setVisibility(View.VISIBLE);
		showEmotionsView(View.GONE);
		// Hides the grid before bringing the soft keyboard back to the edit box.
		SinaUtils.showInputMethodForQuery(this, et_Content);
	}

	/**
	 * 点击文本框
	 * */
	private void clickContentEditText() {
		// A visible keyboard icon means the grid is showing, so this restores text mode; otherwise
		// a tap on the box changes nothing.
		if (iv_KeyBoard.getVisibility() == View.VISIBLE) {
			iv_KeyBoard.setVisibility(View.GONE);
			iv_Emotion.setVisibility(View.VISIBLE);
			showEmotionsView(View.GONE);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Every close, whether by the return button or after success, leaves with the out_to_down
		// animation; 0 means no enter animation for the screen underneath.
		overridePendingTransition(0, R.anim.out_to_down);
	}
}
