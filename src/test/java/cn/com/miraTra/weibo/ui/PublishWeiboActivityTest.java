/*
 * Drives PublishWeiboActivity end to end against StubServer. One test opens it from a shared live
 * match and edits the text with the emotion, topic and mention buttons. Another covers the send
 * outcomes: blank text, no account, an expired token that forces one re-login, and a repeated
 * post. A third covers the sign-up offer for an account without Weibo. install() resets the server
 * before each test, and posts() reads the server's in-memory post list through reflection, so each
 * post count covers only the current test.
 */
package cn.com.miraTra.weibo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.miraTra.eplvideo.Wait;
import cn.com.miraTra.eplvideo.db.AccountItem;
import cn.com.miraTra.eplvideo.db.DBManager;
import cn.com.miraTra.eplvideo.ui.LiveDetailsActivity;
import cn.com.miraTra.eplvideo.ui.MainActivity;
import cn.com.miraTra.eplvideo.ui.R;
import cn.com.miraTra.eplvideo.ui.WebActivity;
import cn.com.miraTra.eplvideo.ui.WeiboLoginActivity;
import cn.com.miraTra.weibo.Weibo2Manager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PublishWeiboActivityTest {

	private Application app;

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Before
	public void install() {
		// reset() reloads the data file and empties the post list, so posts().size() counts only
		// this test's posts.
		StubServer.reset();
		app = RuntimeEnvironment.getApplication();
		// Both permissions are granted before any activity is built, as a user would grant them at
		// install.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Takes the next start request the app recorded and asserts that it names cls, then builds the
	 * activity from that same intent so that its extras arrive.
	 */
	private <T extends Activity> T started(Class<T> cls) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The Weibo posts the stand-in keeps. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> posts() throws Exception {
		// The list is the one StubServer's Weibo handler appends every accepted post to, oldest
		// first, each with kind, uid, target, text, id and created_at.
		Field f = StubServer.class.getDeclaredField("weibo");
		f.setAccessible(true);
		return (List<Map<String, Object>>) f.get(null);
	}

	private PublishWeiboActivity publish(String text) {
		PublishWeiboActivity pwa = Robolectric.buildActivity(PublishWeiboActivity.class).setup().get();
		((EditText) pwa.findViewById(R.id.EditText_PublisWeibo)).setText(text);
		pwa.findViewById(R.id.ImageView_PublishWeibo_TitleBar_Send).performClick();
		// A send counts as settled once the progress panel is GONE again; callers then read the
		// toast, the next started activity or isFinishing.
		Wait.until("send", () -> pwa.findViewById(R.id.LinearLayout_PublishWeibo_ProgressBar).getVisibility() == View.GONE);
		return pwa;
	}

	@Test
	public void sharedLiveMatchIsPublishedWithEmotionTopicAndMention() throws Exception {
		Weibo2Manager.getInstance().loginWeiboAccount(app, "fan@example.com", "eplvideo");
		// A push notice opens match 120904's live details; its share button opens the publisher.
		Intent notice = new Intent(app, MainActivity.class).putExtra("ActionType", 2).putExtra("vid", 120904L);
		Robolectric.buildActivity(MainActivity.class, notice).setup();
		// Runs the main-thread work MainActivity queued, so that its start of LiveDetailsActivity
		// is recorded before started() looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		LiveDetailsActivity live = started(LiveDetailsActivity.class);
		// The details come over HTTP from the stub, so the test polls until the body shows before
		// it presses share.
		Wait.until("live details", () -> live.findViewById(R.id.LiveDetails_Body).getVisibility() == View.VISIBLE);
		live.findViewById(R.id.LiveDetails_Share).performClick();
		PublishWeiboActivity pwa = started(PublishWeiboActivity.class);

		EditText text = (EditText) pwa.findViewById(R.id.EditText_PublisWeibo);
		TextView counter = (TextView) pwa.findViewById(R.id.TextView_PublishWeibo_TextNum);
		assertEquals("分享到微博", ((TextView) pwa.findViewById(R.id.TextView_TitleBar_Title)).getText().toString());
		String shared = text.getText().toString();
		assertTrue(shared, shared.endsWith(" http://video.example/live/120904.m3u8"));
		// The counter shows what is left of 140 characters: for example, a 60-character share text
		// must show 80.
		assertEquals(String.valueOf(140 - shared.length()), counter.getText().toString());

		pwa.findViewById(R.id.ImageView_PublishWeibo_Emotion).performClick();
		GridView grid = (GridView) pwa.findViewById(R.id.GridView_PublishWeibo_Emotions);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// Clicks the first cell of the emotion grid; the assertion below expects it to append
		// [爱你].
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		pwa.findViewById(R.id.ImageView_PublishWeibo_KeyBoard).performClick();
		assertEquals(View.GONE, grid.getVisibility());
		pwa.findViewById(R.id.ImageView_PublishWeibo_Topic).performClick();
		pwa.findViewById(R.id.ImageView_PublishWeibo_Refer).performClick();
		String status = text.getText().toString();
		// The expected ending #@# means the mention button's @ lands between the topic button's
		// two # signs.
		assertEquals(shared + "[爱你]#@#", status);
		assertEquals(String.valueOf(140 - status.length()), counter.getText().toString());

		pwa.findViewById(R.id.ImageView_PublishWeibo_TitleBar_Send).performClick();
		// Success finishes the activity, so polling isFinishing waits out the network call.
		Wait.until("publish", pwa::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		// The stub must have stored exactly the status text shown on screen, emotion code
		// included.
		assertEquals(status, posts().get(0).get("text"));
	}

	@Test
	public void sendOutcomesEmptyNotLoggedInRepeatedAndExpiredToken() throws Exception {
		// No account is written before this call in this test, so the first two sends run without
		// a login.
		Weibo2Manager.getInstance().initAccount(app);
		publish("  ");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		publish("没有登录");
		// With no account, sending opens WeiboLoginActivity instead of posting.
		assertEquals(WeiboLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The saved account's token has expired: one re-login with its name and password, then the post.
		AccountItem item = new AccountItem();
		item.setType(AccountItem.Type.Weibo);
		item.setUid("1900000001");
		item.setName("fan@example.com");
		item.setPassword("eplvideo");
		item.setToken("2.00expired");
		// The token 2.00expired matches no stub account, so the stub answers 21327 and the app
		// must log in again with the stored name and password before the post goes through.
		item.setExpires_in("0");
		DBManager.getInstance().updateAccountItem(app, item);
		// Re-reading the saved account makes the manager hold the expired token when the send
		// starts.
		Weibo2Manager.getInstance().initAccount(app);
		assertTrue(publish("曼联 VS 阿森纳").isFinishing());
		assertEquals(1, posts().size());
		String token = DBManager.getInstance().getAccountItem(app, AccountItem.Type.Weibo).getToken();
		// The re-login must have written a new token to the database, and the manager must hold
		// that same token.
		assertFalse(token.equals("2.00expired"));
		assertEquals(token, Weibo2Manager.getInstance().getEncodeToken());

		// The stub rejects a second post of the same kind, account, target and text with error
		// 20019, so the activity stays open and the post count stays at 1.
		assertFalse(publish("曼联 VS 阿森纳").isFinishing());
		assertEquals("不能发表重复的内容", ShadowToast.getTextOfLatestToast());
		assertEquals(1, posts().size());
	}

	@Test
	public void accountWithoutWeiboIsOfferedTheSignUpPage() {
		// The stub answers 20003 when an account's data entry has weibo set to false; the dialog
		// below expects that case for this login.
		Weibo2Manager.getInstance().loginWeiboAccount(app, "new@example.com", "eplvideo");
		publish("第一条微博");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的帐号还没有开通微博，现在去开通吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-thread work queued by the positive button, so that the WebActivity start
		// is recorded before started() reads it.
		shadowOf(Looper.getMainLooper()).idle();
		WebActivity web = started(WebActivity.class);
		assertEquals("开通微博", ((TextView) web.findViewById(R.id.TextView_Web_Title)).getText().toString());
		assertEquals("http://weibo.com/signup/full_info.php?nonick=1&lang=zh-cn",
				shadowOf((android.webkit.WebView) web.findViewById(R.id.Web_WebView)).getLastLoadedUrl());
	}
}
