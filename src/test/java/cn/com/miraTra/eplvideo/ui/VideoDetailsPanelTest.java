/*
 * Tests the details panel that VideoActivity shows in place inside the 点播 tab, rather than as a
 * separate screen. open starts the app through VideoGridTest.start, waits for a grid of 20 cells
 * and clicks one. click waits until the panel body is shown with a non-empty time. Expected values
 * are read by video id from stubs/data.json. comments counts the click_List rows minus the footer.
 * The tests cover the first image load, playing, live details leaving the video panel untouched,
 * paging by scrolling, posting with a login step, and sharing.
 */
package cn.com.miraTra.eplvideo.ui;

import static cn.com.miraTra.eplvideo.ui.MatchTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.miraTra.eplvideo.Wait;
import cn.com.miraTra.eplvideo.ext.LoadMoreListView;
import cn.com.miraTra.file.SinaFileManager;
import cn.com.miraTra.http.SinaHttpResponse;
import cn.com.miraTra.news.comment.CommentItem;
import cn.com.miraTra.weibo.Weibo2Manager;
import cn.com.miraTra.weibo.ui.PublishWeiboActivity;
import stubs.StubServer;

/** The video details panel of the 点播 tab: details, play, comments (paging, posting), share. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailsPanelTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	static JSONObject video(String id) throws Exception {
		// The file is read relative to the working directory and parsed again on every call.
		JSONArray vs = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), "UTF-8")).getJSONArray("videos");
		// The loop has no bound. For an id that is absent it runs past the array's end, where
		// getJSONObject throws JSONException.
		for (int i = 0;; i++)
			if (vs.getJSONObject(i).optString("id").equals(id))
				return vs.getJSONObject(i);
	}

	static Bitmap bitmap(ImageView iv) {
		Drawable d = iv.getDrawable();
		// Returns null when the view has no drawable or a drawable that is not a BitmapDrawable,
		// so callers can poll for a loaded image.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** Starts the app, waits for the grid by date and opens the video in the given cell (newest first). */
	static VideoActivity open(int cell) {
		VideoActivity va = VideoGridTest.start();
		// 20 children is a full first page.
		Wait.until("grid", () -> VideoGridTest.grid(va) != null && VideoGridTest.grid(va).getChildCount() == 20);
		click(va, cell);
		return va;
	}

	static void click(VideoActivity va, int cell) {
		VideoGridTest.grid(va).getChildAt(cell).findViewById(R.id.ImageView_Item).performClick();
		// A filled time field shows the details have been bound, not just that the panel is
		// visible.
		Wait.until("details", () -> va.findViewById(R.id.VideoDetails_Body).isShown() && text(va, R.id.VideoDetails_Time).length() > 0);
	}

	static int comments(VideoActivity va) {
		ListView list = (ListView) va.findViewById(R.id.click_List);
		// The count minus one for the footer, so 0 when only the footer is there.
		return list.getCount() - 1;
	}

	@Test
	public void cellOpensDetailsWithFirstTimeImageAndPlays() throws Exception {
		VideoActivity va = VideoGridTest.start();
		// The first cell's thumbnail is waited for before the cached file is deleted, so the
		// delete comes after the grid has loaded its image.
		Wait.until("thumbnails", () -> VideoGridTest.grid(va) != null && VideoGridTest.grid(va).getChildCount() == 20
				&& bitmap((ImageView) VideoGridTest.grid(va).getChildAt(0).findViewById(R.id.ImageView_Item)) != null);
		JSONObject v = video("90133");
		// The panel's image is asked for the first time: its cached file is gone.
		File f = SinaFileManager.getInstance().getFileByURL(va, "http://img.example/video/90133.png", null);
		f.delete();
		click(va, 0);
		assertEquals(v.getString("date"), text(va, R.id.VideoDetails_Time));
		assertEquals("时长：01:30", text(va, R.id.VideoDetails_TimeLenght));
		assertEquals("播放：" + v.getInt("hot"), text(va, R.id.VideoDetails_PlayCount));
		assertEquals(v.getString("desc"), text(va, R.id.VideoDetails_Intro));
		// The details' progress bar must be hidden once the details are shown.
		assertEquals(View.GONE, va.findViewById(R.id.VideoDetails_ProgressBar).getVisibility());
		Wait.until("details image", () -> bitmap((ImageView) va.findViewById(R.id.VideoDetails_Image)) != null);

		va.findViewById(R.id.VideoDetails_Play).performClick();
		Intent play = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://video.example/v_play_ipad.php?vid=90133", play.getDataString());
	}

	@Test
	public void liveDetailsLoadLeavesVideoPanelAlone() {
		VideoActivity va = open(0);
		// Return hides the panel and brings back the list holding the expandable play list.
		va.findViewById(R.id.VideoDetails_Return).performClick();
		ExpandableListView ex = (ExpandableListView) va.findViewById(R.id.ex_play_list);
		TextView schedule = find(ex, R.id.groupTo, "英超赛程");
		// The group of the 英超赛程 header is derived from its flat list position, so the group can be
		// selected again on every poll.
		int group = ExpandableListView.getPackedPositionGroup(ex.getExpandableListPosition(ex.getPositionForView(schedule)));
		ex.performItemClick(schedule, ex.getPositionForView(schedule), 0);
		// Each poll selects the group's first child so the schedule rows get laid out. find skips
		// views that are not shown.
		Wait.until("a live row of the schedule", () -> {
			ex.setSelectedChild(group, 0, true);
			return find(ex, R.id.ScheduleItem_Video, "直播") != null;
		});
		((View) find(ex, R.id.ScheduleItem_Video, "直播").getParent()).performClick();
		Wait.until("live details", () -> va.findViewById(R.id.LiveDetails_Body).isShown());
		// Loading the live details must not touch the video panel: its progress bar stays hidden
		// and its body stays visible.
		assertEquals(View.GONE, va.findViewById(R.id.VideoDetails_ProgressBar).getVisibility());
		assertEquals(View.VISIBLE, va.findViewById(R.id.VideoDetails_Body).getVisibility());
	}

	static TextView find(View v, int id, String text) {
		// A match needs the id, the exact text and isShown, so hidden copies are passed over. The
		// cast assumes that any view with this id is a TextView.
		if (v.getId() == id && ((TextView) v).getText().toString().equals(text) && v.isShown())
			return (TextView) v;
		// Searches depth-first through the children and returns the first match, or null when
		// nothing matches.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), id, text);
			if (t != null)
				return t;
		}
		return null;
	}

	@Test
	public void commentsPageByScrolling() {
		// The video in cell 5 has 25 comments: 20 on page 1 and 5 more on page 2.
		VideoActivity va = open(5);
		Wait.until("page 1", () -> comments(va) == 20);
		View next = va.findViewById(R.id.click_List).findViewById(R.id.FooterView_TextView_NextPage);
		assertEquals(View.VISIBLE, next.getVisibility());
		// Scrolling to the end and reporting idle is what asks for the next page.
		VideoGridTest.scrollToEnd((LoadMoreListView) va.findViewById(R.id.click_List));
		Wait.until("page 2", () -> comments(va) == 25);
		assertEquals("已经是最后一页", ((TextView) va.findViewById(R.id.click_List).findViewById(R.id.FooterView_TextView_Notice)).getText().toString());
		// Back to the grid and the same video again: scrolling still pages.
		va.findViewById(R.id.VideoDetails_Return).performClick();
		// Reopening the video starts paging over: page 1 shows 20 again, and scrolling still loads
		// page 2.
		click(va, 5);
		Wait.until("page 1 again", () -> comments(va) == 20);
		VideoGridTest.scrollToEnd((LoadMoreListView) va.findViewById(R.id.click_List));
		Wait.until("page 2 again", () -> comments(va) == 25);
	}

	@Test
	public void submitAsksForWeiboLoginThenPosts() {
		Application app = RuntimeEnvironment.getApplication();
		VideoActivity va = open(0);
		// The video in cell 0 starts with three comments.
		Wait.until("comments", () -> comments(va) == 3);
		EditText input = (EditText) va.findViewById(R.id.VideoDetails_CommentInput);
		va.findViewById(R.id.VideoDetails_Submit).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		input.setText("德比必胜");
		// Deleting the account leaves no login, so Submit must open WeiboLoginActivity.
		Weibo2Manager.getInstance().deleteAccount(app);
		va.findViewById(R.id.VideoDetails_Submit).performClick();
		Wait.until("login screen", () -> {
			Intent i = shadowOf(app).peekNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(WeiboLoginActivity.class.getName());
		});

		// The direct login has to return Success before the second Submit can post.
		assertEquals(SinaHttpResponse.Success, Weibo2Manager.getInstance().loginWeiboAccount(app, "fan@example.com", "eplvideo").getStatusCode());
		va.findViewById(R.id.VideoDetails_Submit).performClick();
		Wait.until("posted", () -> comments(va) == 4);
		assertEquals("评论发表成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", input.getText().toString());
		// The new comment sits at position 0, so posts go to the top of the list.
		CommentItem first = (CommentItem) ((ListView) va.findViewById(R.id.click_List)).getItemAtPosition(0);
		assertEquals("德比必胜", first.getContent());
	}

	@Test
	public void shareOpensPublishWeibo() throws Exception {
		VideoActivity va = open(0);
		va.findViewById(R.id.VideoDetails_Share).performClick();
		Intent share = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PublishWeiboActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(2, share.getIntExtra("type", 0));
		// The content is the video's title from the data file, a space, and its page URL.
		assertEquals(video("90133").getString("title") + " http://video.sina.com.cn/p/sports/pl/v/90133.html",
				share.getStringExtra("content"));
	}
}
