/*
 * Opens the settings popup of VideoActivity and checks the pages its rows show inside the popup's
 * TabHost, plus the update check, version, return and Weibo login rows. open builds MainActivity
 * only while va is null, so a second open in the same test reuses the same activities, and it
 * reads the private premierPop field to reach the popup. page clicks a row, runs the main looper
 * and returns VideoActivity's current embedded activity, which is the page that row started.
 */
package cn.com.miraTra.eplvideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.miraTra.eplvideo.Wait;
import cn.com.miraTra.eplvideo.db.AccountItem;
import cn.com.miraTra.eplvideo.db.DBManager;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/** The settings popup of the 点播 tab and the pages it embeds. */
@RunWith(RobolectricTestRunner.class)
public class VideoSettingsPopupTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	MainActivity main;
	VideoActivity va;

	/** Clicks the settings button; the popup shows in its own window, so it is reached through its field. */
	PopupWindow open() throws Exception {
		if (va == null) {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			va = (VideoActivity) main.getLocalActivityManager().getCurrentActivity();
			// Idling the main looper lets posted startup work run before the settings button is
			// clicked.
			shadowOf(Looper.getMainLooper()).idle();
		}
		va.findViewById(R.id.play_setting_btn).performClick();
		Field f = VideoActivity.class.getDeclaredField("premierPop");
		f.setAccessible(true);
		PopupWindow pop = (PopupWindow) f.get(va);
		assertTrue(pop.isShowing());
		return pop;
	}

	Activity page(PopupWindow pop, int row) {
		pop.getContentView().findViewById(row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return va.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void rowsOpenTheirPagesCheckForUpdatesAndShowTheVersion() throws Exception {
		PopupWindow pop = open();
		TabHost tabs = (TabHost) pop.getContentView();
		assertTrue(page(pop, R.id.setup_push) instanceof SetupPushActivity);
		assertEquals(View.VISIBLE, tabs.getCurrentView().getVisibility());
		assertTrue(page(pop, R.id.setup_weibo) instanceof WeiboLoginActivity);
		Activity web = page(pop, R.id.setup_feedback);
		assertTrue(web instanceof WebActivity);
		assertEquals("意见反馈", ((TextView) web.findViewById(R.id.TextView_Web_Title)).getText().toString());
		// The feedback page sits at tab index 4 of the popup's TabHost.
		assertEquals(4, tabs.getCurrentTab());

		pop.getContentView().findViewById(R.id.setup_update).performClick();
		// The check answers asynchronously, so the test waits for the up-to-date alert; the
		// progress dialog is then found among all dialogs shown and must already be closed.
		Wait.until("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "已经是最新版本!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ProgressDialog progress = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog)
				progress = (ProgressDialog) d;
		assertEquals("正在检查更新…", shadowOf(progress).getMessage().toString());
		assertFalse(progress.isShowing());

		pop.getContentView().findViewById(R.id.setup_version).performClick();
		assertEquals("当前版本号：1.0.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void returnAndWeiboLoginCloseOnlyThePopup() throws Exception {
		PopupWindow pop = open();
		page(pop, R.id.setup_license).findViewById(R.id.bt_Web_Return).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pop.isShowing());
		// Return must only dismiss the popup; neither VideoActivity nor MainActivity may be
		// finishing.
		assertFalse(va.isFinishing() || main.isFinishing());
		// The page shown last is still the current tab, and choosing it again shows it.
		pop = open();
		page(pop, R.id.setup_license);
		assertEquals(View.VISIBLE, ((TabHost) pop.getContentView()).getCurrentView().getVisibility());

		Activity login = page(pop, R.id.setup_weibo);
		((EditText) login.findViewById(R.id.EditText_LoginWeibo_Account)).setText("fan@example.com");
		((EditText) login.findViewById(R.id.EditText_LoginWeibo_Password)).setText("eplvideo");
		login.findViewById(R.id.bt_LoginWeibo_Login).performClick();
		PopupWindow shown = pop;
		Wait.until("the login", () -> !shown.isShowing());
		assertFalse(va.isFinishing() || main.isFinishing());
		// A successful login closes the popup and stores the entered name under the Weibo account
		// type.
		assertEquals("fan@example.com", DBManager.getInstance().getAccountItem(va, AccountItem.Type.Weibo).getName());
	}
}
