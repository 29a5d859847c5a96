/*
 * Drives VideoHighLightsActivity under Robolectric against the stub server. MatchTabTest opens the
 * match tab and gives the intent of its second schedule row, and the activity is built from that
 * intent. The test waits for three highlight rows and checks their texts. It then checks the two
 * ways a row starts something: the row's go button opens VideoDetailsActivity with the page URL,
 * while a click on the row itself starts an ACTION_VIEW intent for the play URL.
 */
package cn.com.miraTra.eplvideo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.miraTra.eplvideo.Wait;
import stubs.StubServer;

/** VideoHighLightsActivity, opened from a schedule row of the 赛程 tab. */
@RunWith(RobolectricTestRunner.class)
public class VideoHighLightsActivityTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Test
	public void highlightsListRowOpensItsDetails() {
		Intent open = MatchTabTest.openRow(MatchTabTest.openMatchTab(), 1);
		VideoHighLightsActivity highlights = Robolectric.buildActivity(VideoHighLightsActivity.class, open).setup().get();
		ListView list = highlights.getListView();
		// Both counts are awaited because getChildAt below needs the three child views to exist,
		// not only the adapter rows.
		Wait.until("the highlights", () -> list.getCount() == 3 && list.getChildCount() == 3);
		assertEquals("视频集锦", MatchTabTest.text(highlights, R.id.VideoHighLights_Title));
		assertEquals("[英超]第9轮 切尔西2-3曼联 全场集锦", MatchTabTest.rowText(list, 0, R.id.video_item_title));
		assertEquals("播放：18900", MatchTabTest.rowText(list, 0, R.id.video_item_time));

		list.getChildAt(0).findViewById(R.id.video_item_go).performClick();
		Intent details = shadowOf(highlights).getNextStartedActivity();
		assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("http://video.sina.com.cn/p/sports/pl/v/90128.html", details.getStringExtra("VideoURL"));

		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent play = shadowOf(highlights).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://video.example/v_play_ipad.php?vid=90129", play.getDataString());
	}
}
