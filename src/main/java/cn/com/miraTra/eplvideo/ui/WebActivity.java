/*
 * Shows a web page in a WebView, starting at an address from the launching intent, with back,
 * forward, home, reload and return controls. Each button click posts its view id to mHandler,
 * which dispatches to the matching navigation method. Message 0, sent when a page finishes,
 * updates which arrows are enabled. MWebViewClient keeps link clicks inside the view, loads a
 * bundled error page when a load fails, and clears history after a home load. During setup,
 * cookies are removed and password and form saving are turned off.
 */
package cn.com.miraTra.eplvideo.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.miraTra.utils.SinaUtils;

public class WebActivity extends Activity {
	public static final String Title = "Title";
	public static final String URL = "URL";

	/**
	 * Start page, which the home button also loads again.
	 */
	private String URL_Main = null;
	/**
	 * Set by goHome and consumed by the next onPageFinished, which clears the history.
	 */
	private boolean isGoHome = false;

	private Handler mHandler = null;

	private WebView mWebView = null;
	private MWebViewClient mWebViewClient = new MWebViewClient();
	private CookieManager cm = null;
	private String title = null;

	private TextView tv_Title = null;
	private Button bt_Return = null;
	private ImageView iv_Left = null;
	private ImageView iv_Right = null;
	private ImageView iv_Home = null;
	private ImageView iv_Refresh = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before initView, which shows the title read here.
		getDataFromIntent();
		initView();
		initHandler();
		initClickListener();
		loadFirstPage();
	}

	private void getDataFromIntent() {
		Bundle bundle = this.getIntent().getExtras();

		// Reads the lowercase "title" and "url" extras; getExtras must not return null here.
		title = bundle.getString("title");
		URL_Main = bundle.getString("url");
	}

	private void initView() {
		this.setContentView(R.layout.web);

		tv_Title = (TextView) findViewById(R.id.TextView_Web_Title);
		tv_Title.setText(title);

		bt_Return = (Button) findViewById(R.id.bt_Web_Return);
		iv_Left = (ImageView) findViewById(R.id.ImageView_Web_Left);
		iv_Right = (ImageView) findViewById(R.id.ImageView_Web_Right);
		iv_Home = (ImageView) findViewById(R.id.ImageView_Web_Home);
		iv_Refresh = (ImageView) findViewById(R.id.ImageView_Web_Refresh);

		initWebView();
	}

	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.Web_WebView);

		mWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				// Move events are consumed before the WebView sees them, while taps and other
				// actions pass through.
				if (action == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		});

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 设置支持变焦
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);

		// 清除cookie
		clearCookie();

		mWebView.setWebViewClient(mWebViewClient);
	}

	private void clearCookie() {
		android.webkit.CookieSyncManager.createInstance(this);
		cm = CookieManager.getInstance();
		cm.removeAllCookie();
	}

	private void initClickListener() {
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();

				// The clicked view's id becomes the message code; code 0 is kept for the
				// page-finished status update.
				Message msg = mHandler.obtainMessage(id);
				mHandler.sendMessage(msg);
			}
		};

		bt_Return.setOnClickListener(clickListener);
		iv_Left.setOnClickListener(clickListener);
		iv_Right.setOnClickListener(clickListener);
		iv_Home.setOnClickListener(clickListener);
		iv_Refresh.setOnClickListener(clickListener);
	}

	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						changeStatus();
						break;
					case R.id.bt_Web_Return:
						WebActivity.this.goReturn();
						break;
					case R.id.ImageView_Web_Left:
						WebActivity.this.goLeft();
						break;
					case R.id.ImageView_Web_Right:
						WebActivity.this.goRight();
						break;
					case R.id.ImageView_Web_Home:
						WebActivity.this.goHome();
						break;
					case R.id.ImageView_Web_Refresh:
						WebActivity.this.refresh();
						break;
					default:
						break;
				}
			}
		};
	}

	private void goReturn() {
		this.onBackPressed();
	}

	private void goLeft() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		}
	}

	private void goRight() {
		if (mWebView.canGoForward()) {
			mWebView.goForward();
		}
	}

	private void goHome() {
		// History is cleared once the main page has loaded, so it is the start of navigation
		// again. The back arrow updates when that load finishes.
		isGoHome = true;
		mWebView.loadUrl(URL_Main);
	}

	private void refresh() {
		mWebView.reload();
	}

	private void changeStatus() {
		// Both arrows start disabled and are enabled only where the history allows; for example,
		// after one link click, back is enabled and forward stays disabled.
		iv_Left.setEnabled(false);
		iv_Right.setEnabled(false);

		if (mWebView.canGoBack()) {
			iv_Left.setEnabled(true);
		}
		if (mWebView.canGoForward()) {
			iv_Right.setEnabled(true);
		}
	}

	private void notiftyPageFinished() {
		Message msg = mHandler.obtainMessage(0);
		mHandler.sendMessage(msg);
	}

	private void loadFirstPage() {
		// Both arrows are disabled before anything loads, since the new view has no history yet.
		changeStatus();
		mWebView.loadUrl(URL_Main);
	}

	@Override
	public void finish() {
		super.finish();
	}

	private final class MWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			SinaUtils.log(getClass(), "onPageStarted():url=" + url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			SinaUtils.log(getClass(), "onPageFinished():url=" + url);
			if (isGoHome) {
				isGoHome = false;
				view.clearHistory();
			}

			// Runs after the history clear, so after a home load the back arrow becomes disabled.
			notiftyPageFinished();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 点击网页链接时,在当前WebView中加载
			view.loadUrl(url);
			// Returning true tells the WebView that this client has already handled the URL.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			SinaUtils.log(this.getClass(), "onReceivedError:" + errorCode + "|" + description + "|" + failingUrl);

			// The error page's own load ends in onPageFinished, which updates the arrows.
			view.loadUrl("file:///android_asset/404.html");
		}
	}
}
