/*
 * Builds the app's main screen as four tabs in fixed order: video, live, match and setup. On
 * creation it selects the first tab, starts shared managers, checks for an update and asks
 * NewsService for live-video work. Each launch or new intent is posted to a main-thread handler as
 * message 1. processIntent then reads ActionType and vid and may open a live detail screen or
 * switch to the live tab.
 */
package cn.com.miraTra.eplvideo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.miraTra.eplvideo.R;
import cn.com.miraTra.eplvideo.ext.MainTabItem;
import cn.com.miraTra.eplvideo.ext.TabHostActivity;
import cn.com.miraTra.eplvideo.service.NewsService;
import cn.com.miraTra.file.SinaFileManager;
import cn.com.miraTra.update.UpdateAsyncTask;
import cn.com.miraTra.utils.LogManager;
import cn.com.miraTra.utils.SinaUtils;
import cn.com.miraTra.weibo.Weibo2Manager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends TabHostActivity {
	private List<MainTabItem> mItems;
	private Handler mHandler;
	private int actionType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCurrentTab(0);
		initHandler();
		// The message is handled only after onCreate returns, so processIntent runs after
		// initManagers, checkUpdate and the service call.
		sendIntentToHandler(getIntent());
		initManagers();
		checkUpdate();
		NewsService.doAction(getApplicationContext(), NewsService.Action_LiveVideo);
	}

	private void initManagers() {
		SinaFileManager.getInstance().init(getApplicationContext());
		Weibo2Manager.getInstance().initAccount(getApplicationContext());
		LogManager.getInstance(getApplicationContext()).writeClientLog(
		        SinaUtils.getNetWorkType(getApplicationContext()));
	}

	private void checkUpdate() {
		new UpdateAsyncTask(this, true).execute();
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					processIntent(msg);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void prepare() {
		MainTabItem play = new MainTabItem("navi_video", "点播",
		        R.drawable.main_tab_video, R.drawable.main_tab_item_selector,
		        new Intent(this, VideoActivity.class));
		MainTabItem live = new MainTabItem("navi_live", "直播",
		        R.drawable.main_tab_live, R.drawable.main_tab_item_selector,
		        new Intent(this, LiveActivity.class));
		MainTabItem match = new MainTabItem("navi_match", "赛程",
		        R.drawable.main_tab_match, R.drawable.main_tab_item_selector,
		        new Intent(this, MatchActivity.class));
		MainTabItem setup = new MainTabItem("navi_setup", "设置",
		        R.drawable.main_tab_setting, R.drawable.main_tab_item_selector,
		        new Intent(this, SetupActivity.class));
		// The order added here sets tab positions 0 to 3; setCurrentTab(1) in processIntent relies
		// on live being second.
		mItems = new ArrayList<MainTabItem>();
		mItems.add(play);
		mItems.add(live);
		mItems.add(match);
		mItems.add(setup);
		setTabChangedListener();
	}

	@Override
	protected void setTabItemTextView(TextView textView, int position) {
		// Padding is left 3, top 8, right 3, bottom 3 pixels, and the icon is drawn above the
		// text.
		textView.setPadding(3, 8, 3, 3);
		textView.setText(mItems.get(position).getTitle());
		textView.setBackgroundResource(mItems.get(position).getBg());
		textView.setCompoundDrawablesWithIntrinsicBounds(0, mItems
		        .get(position).getIcon(), 0, 0);
	}

	@Override
	protected String getTabItemId(int position) {
		return mItems.get(position).getTabId();
	}

	@Override
	protected Intent getTabItemIntent(int position) {
		return mItems.get(position).getIntent();
	}

	@Override
	protected int getTabItemCount() {
		return mItems.size();
	}

	@Override
	protected View getTop() {
		return null;
	}

	private void setTabChangedListener() {
		TabHost mTabHost = getTabHost();
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				LogManager.getInstance(getApplicationContext())
				        .writeClientLog(tabId);
			}
		});
	}

	private void processIntent(Message msg) {
		Intent intent = null;
		// Message 1 from onCreate carries the launch intent; a null obj falls back to getIntent().
		if (msg.obj != null) {
			intent = (Intent) msg.obj;
		}
		if (intent == null) {
			intent = getIntent();
		}
		// ActionType defaults to 1, which does nothing; only 2 is acted on.
		actionType = intent.getIntExtra("ActionType", 1);
		long vid = intent.getLongExtra("vid", 0);
		if (actionType == 2) {
			SinaUtils.log(MainActivity.class, "processIntent()-----actionType="
			        + actionType);
			// vid 42 opens live details with id "42"; vid -1 switches to the live tab; vid 0 does
			// nothing.
			if (vid != 0 && vid > 0) {
				BaseActivity.showLiveDetailsUI(this, String.valueOf(vid));
			} else if (vid < 0) {
				setCurrentTab(1);
			}
		}
	}

	private void sendIntentToHandler(Intent intent) {
		Message msg = mHandler.obtainMessage(1);
		msg.obj = intent;
		mHandler.sendMessage(msg);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		sendIntentToHandler(intent);
	}

}
