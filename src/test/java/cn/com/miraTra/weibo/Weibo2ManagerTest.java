/*
 * Tests Weibo2Manager's handling of the saved Weibo account against StubServer. A refused login
 * must leave neither a database row nor a token. An expired-token reply must not start a re-login
 * while nothing is saved. An account written straight to DBManager must reach the manager once
 * MainActivity has started, and must keep its token when a reply succeeds.
 */
package cn.com.miraTra.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import cn.com.miraTra.eplvideo.db.AccountItem;
import cn.com.miraTra.eplvideo.db.DBManager;
import cn.com.miraTra.eplvideo.ui.MainActivity;
import cn.com.miraTra.http.SinaHttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Weibo2ManagerTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Test
	public void savedAccountIsRestoredAtStartAndRefusedLoginKeepsNothing() {
		Application app = RuntimeEnvironment.getApplication();
		Weibo2Manager weibo = Weibo2Manager.getInstance();
		// Deleting first lets the null checks below start with no saved account, whatever an
		// earlier test left.
		weibo.deleteAccount(app);
		// StubServer answers a wrong password with error 21325 (invalid_grant), and the manager
		// must report that as UserID_Password_Error.
		assertEquals(WeiboErrorInfo.UserID_Password_Error, weibo.loginWeiboAccount(app, "fan@example.com", "wrong").getStatusCode());
		assertNull(DBManager.getInstance().getAccountItem(app, AccountItem.Type.Weibo));
		assertNull(weibo.getEncodeToken());
		// Without a saved account an expired token leads to no re-login.
		assertFalse(weibo.reLoginIfTokenOverdue(app, new SinaHttpResponse(WeiboErrorInfo.Token_Overdue)));

		AccountItem item = new AccountItem();
		item.setType(AccountItem.Type.Weibo);
		item.setUid("1900000001");
		item.setName("fan@example.com");
		item.setPassword("eplvideo");
		item.setToken("2.00saved");
		item.setExpires_in("157679999");
		DBManager.getInstance().updateAccountItem(app, item);
		// The token is checked only after MainActivity starts, so starting it must read the saved
		// account into the manager.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("2.00saved", weibo.getEncodeToken());
		// Only 21327 asks for a re-login: a success keeps the saved token.
		assertFalse(weibo.reLoginIfTokenOverdue(app, new SinaHttpResponse(SinaHttpResponse.Success)));
		// The stored row must also still hold the old token, which shows that no re-login replaced
		// it.
		assertEquals("2.00saved", DBManager.getInstance().getAccountItem(app, AccountItem.Type.Weibo).getToken());
	}
}
