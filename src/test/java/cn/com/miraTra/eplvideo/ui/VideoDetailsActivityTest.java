/*
 * Tests VideoDetailsActivity as a screen of its own. open(Intent) builds it and waits until the
 * details body is visible and the footer's progress bar is gone. open(String) first sets up
 * MainActivity, then passes a video page URL made from the id. The tests check the detail fields,
 * the play and share intents, posting a comment with and without a login, paging the comments
 * twenty at a time, and a pause that comes while the load is pending. The helpers of MatchTabTest
 * read the texts and open schedule rows.
 */
package cn.com.miraTra.eplvideo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.com.miraTra.eplvideo.Wait;
import cn.com.miraTra.weibo.Weibo2Manager;
import cn.com.miraTra.weibo.ui.PublishWeiboActivity;
import stubs.StubServer;

/** VideoDetailsActivity: details, comments with paging, posting, play and share. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailsActivityTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	private static VideoDetailsActivity open(Intent intent) {
		VideoDetailsActivity details = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
		// Both conditions are needed: the body shows that the details arrived, and the hidden
		// progress bar shows that the comment load has ended.
		Wait.until("the details", () -> details.findViewById(R.id.VideoDetails_Body).getVisibility() == View.VISIBLE
				&& details.findViewById(R.id.FooterView_TextProgressBar).getVisibility() == View.GONE);
		return details;
	}

	private static VideoDetailsActivity open(String videoId) {
		// Only MainActivity's set-up matters here; its controller is not kept.
		Robolectric.buildActivity(MainActivity.class).setup();
		return open(new Intent(RuntimeEnvironment.getApplication(), VideoDetailsActivity.class).putExtra("VideoURL",
				"http://video.sina.com.cn/p/sports/pl/v/" + videoId + ".html"));
	}

	private static void post(VideoDetailsActivity details, String comment) {
		((EditText) details.findViewById(R.id.VideoDetails_CommentInput)).setText(comment);
		details.findViewById(R.id.VideoDetails_Submit).performClick();
	}

	@Test
	public void detailsPlayShareAndPostAComment() {
		// The intent comes from clicking row 0 of the schedule, so the details are reached the way
		// a user reaches them, with the URL that row carries.
		VideoDetailsActivity details = open(MatchTabTest.openRow(MatchTabTest.openMatchTab(), 0));
		assertEquals("视频详情", MatchTabTest.text(details, R.id.VideoDetails_Title));
		assertEquals("2012-10-28 00:10", MatchTabTest.text(details, R.id.VideoDetails_Time));
		assertEquals("时长：04:45", MatchTabTest.text(details, R.id.VideoDetails_TimeLenght));
		assertEquals("播放：7300", MatchTabTest.text(details, R.id.VideoDetails_PlayCount));
		assertEquals("阿森纳主场1比0险胜女王公园。", MatchTabTest.text(details, R.id.VideoDetails_Intro));
		// 暂无数据 in the footer means this video has no comments yet, so the list holds only its
		// footer.
		assertEquals("暂无数据", MatchTabTest.text(details, R.id.FooterView_TextView_Notice));

		details.findViewById(R.id.VideoDetails_Play).performClick();
		Intent play = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		// Play starts an ACTION_VIEW intent for a player URL that carries the video id 90131.
		assertEquals("http://video.example/v_play_ipad.php?vid=90131", play.getDataString());

		details.findViewById(R.id.VideoDetails_Share).performClick();
		Intent share = shadowOf(details).getNextStartedActivity();
		assertEquals(PublishWeiboActivity.class.getName(), share.getComponent().getClassName());
		// The share intent carries type 2 and content made of the title, a space and the video's
		// page URL.
		assertEquals(2, share.getIntExtra("type", 0));
		assertEquals("[英超]第9轮 阿森纳1-0女王公园 全场集锦 http://video.sina.com.cn/p/sports/pl/v/90131.html",
				share.getStringExtra("content"));

		// Logging in through Weibo2Manager directly skips the login screen, so the post goes
		// through.
		Weibo2Manager.getInstance().loginWeiboAccount(details, "fan@example.com", "eplvideo");
		post(details, "阿尔特塔好球");
		ListView list = details.getListView();
		// One comment plus the footer.
		Wait.until("the posted comment", () -> list.getCount() == 1 + 1);
		assertEquals("评论发表成功", ShadowToast.getTextOfLatestToast());
		// A successful post clears the input.
		assertEquals("", MatchTabTest.text(details, R.id.VideoDetails_CommentInput));
		// The comment list sits below the details, so its row is asked of the list's adapter.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("阿尔特塔好球", ((TextView) row.findViewById(R.id.TextView_CommentReplyItem_Content_5)).getText().toString());
		assertEquals("新浪手机用户 英超球迷小王:", ((TextView) row.findViewById(R.id.TextView_CommentReplyItem_Name_5)).getText().toString());
	}

	@Test
	public void commentsPageByTwentyUntilTheLastPage() {
		VideoDetailsActivity details = open("90128");
		ListView list = details.getListView();
		// First page: 20 comments plus the footer, with the next-page text showing.
		assertEquals(20 + 1, list.getCount());
		assertEquals(View.VISIBLE, details.findViewById(R.id.FooterView_TextView_NextPage).getVisibility());

		// The last position is the footer, and clicking it asks for the next page.
		list.performItemClick(null, list.getCount() - 1, 0);
		// Video 90128 has 25 comments, so page 2 adds 5 and the footer switches to the last-page
		// notice.
		Wait.until("page 2", () -> list.getCount() == 25 + 1
				&& details.findViewById(R.id.FooterView_TextView_Notice).getVisibility() == View.VISIBLE);
		assertEquals("已经是最后一页", MatchTabTest.text(details, R.id.FooterView_TextView_Notice));
		assertEquals(View.GONE, details.findViewById(R.id.FooterView_TextView_NextPage).getVisibility());

		// On the last page the footer asks for nothing more.
		list.performItemClick(null, list.getCount() - 1, 0);
		// Nothing should load, so settle waits a fixed time before the count is checked again.
		MatchTabTest.settle();
		assertEquals(25 + 1, list.getCount());
		// The progress bar staying hidden shows that no load started.
		assertEquals(View.GONE, details.findViewById(R.id.FooterView_TextProgressBar).getVisibility());
	}

	/** A pause that cancels the load after its details came still shows them, and resuming loads nothing more. */
	@Test
	public void aPauseAfterTheDetailsCameShowsThem() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<VideoDetailsActivity> controller;
		// The stand-in holds the reply back until the screen is up.
		synchronized (StubServer.class) {
			controller = Robolectric.buildActivity(VideoDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					VideoDetailsActivity.class).putExtra("VideoURL", "http://video.sina.com.cn/p/sports/pl/v/90131.html")).setup();
		}
		// The pause comes after Wait.background. Idling the main looper then runs whatever the
		// load posted before the resume.
		Wait.background();
		controller.pause();
		shadowOf(Looper.getMainLooper()).idle();
		controller.resume();
		VideoDetailsActivity details = controller.get();
		// After the resume, the body still shows the loaded time, so the pause did not discard
		// details that had already arrived.
		assertEquals(View.VISIBLE, details.findViewById(R.id.VideoDetails_Body).getVisibility());
		assertEquals("2012-10-28 00:10", MatchTabTest.text(details, R.id.VideoDetails_Time));
	}

	@Test
	public void postingNeedsTextAndALogin() {
		VideoDetailsActivity details = open("90133");
		// Whitespace alone counts as empty content.
		post(details, "  ");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		post(details, "德比加油");
		// No login is made in this test, so a non-empty comment opens WeiboLoginActivity instead
		// of posting. The list stays at three comments plus the footer.
		Wait.until("the login screen", () -> shadowOf(details).peekNextStartedActivity() != null);
		assertEquals(WeiboLoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		assertEquals(3 + 1, details.getListView().getCount());
	}
}
