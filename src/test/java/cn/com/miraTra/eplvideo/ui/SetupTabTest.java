/*
 * Exercises the rows of the 设置 tab. click builds MainActivity, switches to tab 3 and clicks one
 * row of its SetupActivity. started checks the next intent the application recorded and builds the
 * screen it names, so the test can drive that screen. Each test follows one row from end to end:
 * push switches saved to SharedPreferences and read back by the 直播 tab, Weibo login and logout
 * through DBManager and Weibo2Manager, the licence WebView's buttons, the manual update check, and
 * the version dialog. The main looper is idled after clicks so that posted work and dialogs show
 * up before the assertions.
 */
package cn.com.miraTra.eplvideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.miraTra.eplvideo.Wait;
import cn.com.miraTra.eplvideo.db.AccountItem;
import cn.com.miraTra.eplvideo.db.DBManager;
import cn.com.miraTra.weibo.Weibo2Manager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.StubServer;

/** The 设置 tab (tab 3 of MainActivity) and what its rows open. */
@RunWith(RobolectricTestRunner.class)
public class SetupTabTest {

	private Application app;
	/**
	 * main is kept so a test can switch tabs on the same MainActivity after the row's screen has
	 * closed.
	 */
	private MainActivity main;

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Before
	public void install() {
		app = RuntimeEnvironment.getApplication();
		// The two permissions are granted on the application before any activity is built.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Starts the app and clicks a row of the 设置 tab. */
	private SetupActivity click(int row) {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
		SetupActivity setup = (SetupActivity) main.getLocalActivityManager().getCurrentActivity();
		setup.findViewById(row).performClick();
		// Idling the main looper runs whatever the click posted, such as showing a dialog, before
		// the caller checks anything.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return setup;
	}

	/** The screen the last click started. */
	private <T extends Activity> T started(Class<T> cls) {
		// If nothing was started, getNextStartedActivity returns null and the next line throws a
		// NullPointerException.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The screen is built from the same intent so its extras reach it. setup takes it through
		// create, start and resume.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void pushSettingsAreKeptAndReadByTheLiveTab() {
		click(R.id.setup_push);
		SetupPushActivity push = started(SetupPushActivity.class);
		ToggleButton on = (ToggleButton) push.findViewById(R.id.push_setting_btn);
		ToggleButton night = (ToggleButton) push.findViewById(R.id.push_setting_night_btn);
		// Both switches start out on, so each click turns one off and saves it at once. The true
		// default in the reads below makes a missing key fail the checks.
		assertTrue(on.isChecked() && night.isChecked());
		on.performClick();
		night.performClick();
		SharedPreferences sp = app.getSharedPreferences(app.getString(R.string.key_sharedpreference_name), 0);
		assertFalse(sp.getBoolean("push_status", true));
		assertFalse(sp.getBoolean("push_night_status", true));
		push.findViewById(R.id.push_return_btn).performClick();
		assertTrue(push.isFinishing());

		// Tab 1 is the 直播 tab, and its toggle reflects the push_status just saved.
		main.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		LiveActivity live = (LiveActivity) main.getLocalActivityManager().getCurrentActivity();
		assertFalse(((ToggleButton) live.findViewById(R.id.live_push_toggle)).isChecked());
	}

	@Test
	public void weiboLoginKeepsTheAccountAndLogoutDeletesIt() {
		click(R.id.setup_weibo);
		WeiboLoginActivity login = started(WeiboLoginActivity.class);
		((EditText) login.findViewById(R.id.EditText_LoginWeibo_Account)).setText("fan@example.com");
		((EditText) login.findViewById(R.id.EditText_LoginWeibo_Password)).setText("eplvideo");
		login.findViewById(R.id.bt_LoginWeibo_Login).performClick();
		// The login screen finishing marks the end of the login, so the toast and the stored
		// account are checked only after it.
		Wait.until("login", login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		AccountItem item = DBManager.getInstance().getAccountItem(app, AccountItem.Type.Weibo);
		assertEquals("fan@example.com", item.getName());
		assertEquals("eplvideo", item.getPassword());
		assertEquals("1900000001", item.getUid());
		assertEquals("157679999", item.getExpires_in());
		// The stored account carries the uid and expiry returned by the login, and Weibo2Manager's
		// encoded token must equal the stored token.
		assertEquals(item.getToken(), Weibo2Manager.getInstance().getEncodeToken());

		// On the second visit the screen shows the logged-in account instead of the inputs. Logout
		// removes both the DB row and the token, and the login button comes back.
		click(R.id.setup_weibo);
		login = started(WeiboLoginActivity.class);
		assertEquals("fan@example.com", ((TextView) login.findViewById(R.id.weibo_account_num)).getText().toString());
		login.findViewById(R.id.bt_LoginWeibo_Logout).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(DBManager.getInstance().getAccountItem(app, AccountItem.Type.Weibo));
		assertNull(Weibo2Manager.getInstance().getEncodeToken());
		assertEquals(View.VISIBLE, login.findViewById(R.id.bt_LoginWeibo_Login).getVisibility());
	}

	@Test
	public void licencePageLoadsAndItsButtonsDriveTheWebView() {
		click(R.id.setup_license);
		WebActivity web = started(WebActivity.class);
		assertEquals("许可协议", ((TextView) web.findViewById(R.id.TextView_Web_Title)).getText().toString());
		WebView view = (WebView) web.findViewById(R.id.Web_WebView);
		ShadowWebView shadow = shadowOf(view);
		String licence = "http://mobile.example/3g/pro/index.php?sa=t254d1919v150";
		assertEquals(licence, shadow.getLastLoadedUrl());

		// a link followed, then the page finishes: back is offered
		shadow.pushEntryToHistory(licence);
		// The shadow's history is filled by hand around the client callbacks, matching the order a
		// real navigation would produce.
		shadow.getWebViewClient().shouldOverrideUrlLoading(view, "http://mobile.example/3g/pro/more.php");
		shadow.pushEntryToHistory("http://mobile.example/3g/pro/more.php");
		shadow.getWebViewClient().onPageFinished(view, "http://mobile.example/3g/pro/more.php");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("http://mobile.example/3g/pro/more.php", shadow.getLastLoadedUrl());
		// With two history entries, the back button is enabled once onPageFinished has run.
		assertTrue(web.findViewById(R.id.ImageView_Web_Left).isEnabled());
		web.findViewById(R.id.ImageView_Web_Left).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(licence, view.getOriginalUrl());
		web.findViewById(R.id.ImageView_Web_Right).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Forward is checked by counting goForward calls on the shadow.
		assertEquals(1, shadow.getGoForwardInvocations());
		web.findViewById(R.id.ImageView_Web_Refresh).performClick();
		web.findViewById(R.id.ImageView_Web_Home).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// the history goes once the main page has loaded
		shadow.getWebViewClient().onPageFinished(view, licence);
		// Refresh and Home are clicked one after the other. The reload count shows that Refresh
		// called reload once, and the last URL shows that Home loaded the licence page again.
		assertEquals(1, shadow.getReloadInvocations());
		assertTrue(shadow.wasClearHistoryCalled());
		assertEquals(licence, shadow.getLastLoadedUrl());

		// -2 is WebViewClient.ERROR_HOST_LOOKUP. The client answers it by loading the 404 page
		// bundled in the assets.
		shadow.getWebViewClient().onReceivedError(view, -2, "host lookup", licence);
		assertEquals("file:///android_asset/404.html", shadow.getLastLoadedUrl());
		web.findViewById(R.id.bt_Web_Return).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(web.isFinishing());
	}

	@Test
	public void manualUpdateCheckShowsProgressThenAlreadyLatest() {
		click(R.id.setup_update);
		// The wait ends once the latest alert dialog is no longer the ProgressDialog, which means
		// the result notice has replaced it.
		Wait.until("update check", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ProgressDialog progress = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog) {
				progress = (ProgressDialog) d;
			}
		}
		assertEquals("正在检查更新…", shadowOf(progress).getMessage().toString());
		// The progress dialog must already be dismissed by the time the notice is showing.
		assertFalse(progress.isShowing());
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("已经是最新版本!", shadowOf(notice).getMessage().toString());
		assertTrue(notice.isShowing());
	}

	@Test
	public void versionDialogShowsTheVersion() {
		click(R.id.setup_version);
		// The click shows the dialog directly, so the looper idle inside click is enough and no
		// wait is needed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("英超视频", shadowOf(dialog).getTitle().toString());
		assertEquals("当前版本号：1.0.0", shadowOf(dialog).getMessage().toString());
	}
}
