/*
 * Robolectric tests of the search tab, the AtySearchActivity kept under id "1" in MainActivity's
 * LocalActivityManager, listing posts that the tests insert into the in-process `server`.
 * openSearch builds MainActivity on a given tab and, unless that is already tab 1, taps tab 1. The
 * list adapter holds two items besides the posts, with post i at item i + 1, and the helpers hide
 * this offset. pause advances only the main looper's clock, while settle lets real time pass as
 * waitUntil keeps the looper running, so answers from the app's background threads can arrive. One
 * test swaps a server endpoint through reflection to hold back an answer.
 */
package com.alvebex.dope.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvebex.dope.MainActivity;
import com.alvebex.dope.R;
import com.alvebex.dope.dialog.CommentListDialog;
import com.alvebex.dope.dialog.DialogTest;
import com.alvebex.dope.dialog.FriendUserInfoDialog;
import com.alvebex.dope.dialog.LikeListDialog;
import com.alvebex.dope.dialog.MainPostDetailDialog;
import com.alvebex.dope.entity.PostOrFollow;

import dope.server.DopeServer;

/** The search tab: anonymous posts near the device, by title, and what their rows open. */
public class SearchTest extends DialogTest {

	private MainActivity main;
	private AtySearchActivity search;
	private ListView list;

	private String me() {
		String me = member("13800000001", "secret", "我");
		logIn(me, "13800000001", "我");
		return me;
	}

	/** MainActivity on the tab tadid; then its search tab, chosen as a user taps it. */
	private void openSearch(int tadid) {
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tadid", tadid)).setup().get();
		// Tab 1 is already current when MainActivity starts on it, so it is tapped only from
		// another tab.
		if (tadid != 1) {
			main.getTabWidget().getChildTabViewAt(1).performClick();
		}
		search = (AtySearchActivity) main.getLocalActivityManager().getActivity("1");
		list = (ListView) search.findViewById(R.id.my_list_view);
	}

	/** An anonymous post with one file, posted from this place (null: none). */
	private Map<String, Object> anonymous(String memberId, String title, Double longitude) {
		// Type "2" is what these tests use for anonymous posts; "1" is used for the post titled as
		// not anonymous.
		Map<String, Object> post = post(memberId, title, "2");
		if (longitude != null) {
			post.put("longitude", String.valueOf(longitude));
			// The fixed latitude matches the device location set later, so distance depends only
			// on longitude.
			post.put("latitude", "39.9");
		}
		// The post id in the file name keeps each name unique.
		file(post, "f" + post.get("id") + ".png", "1", title);
		return post;
	}

	private void waitForPosts(int n) {
		// n posts plus the two extra items.
		waitUntil(() -> list.getAdapter().getCount() == n + 2);
	}

	private String title(int i) {
		return ((PostOrFollow) list.getAdapter().getItem(i + 1)).getTitle();
	}

	private View row(int i) {
		list.setSelection(i + 1);
		// setSelection only takes effect after a layout pass, which the looper has to run.
		pause(50);
		View[] found = new View[1];
		// The one-element array lets the lambda hand back the view it found.
		waitUntil(() -> (found[0] = list.getChildAt(i + 1 - list.getFirstVisiblePosition())) != null);
		return found[0];
	}

	private View cell(int i) {
		return ((ViewGroup) ((ViewGroup) row(i).findViewById(R.id.id_horizontalScrollView)).getChildAt(0)).getChildAt(0);
	}

	private static String text(View view, int id) {
		TextView text = (TextView) view.findViewById(id);
		// A hidden text reads as "", so hidden and blank compare the same.
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}

	private static void pause(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Real time for the app's threads, the main looper running. */
	private static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		waitUntil(() -> System.currentTimeMillis() > end);
	}

	private void typeTitle(String text) {
		((EditText) search.findViewById(R.id.et_title)).setText(text);
	}

	@Test
	public void theTabListsAnonymousPostsNearestFirstPagedWithPullAndMore() {
		String me = me();
		String other = member("13800000002", "secret", "路人");
		// The longitude is 116.4 + km × 0.01, so a post's distance from 116.4 grows with km, and
		// "第0近" is at the device's own spot; the shuffled order of insertion keeps nearness from
		// matching age.
		for (int km : new int[] { 5, 2, 9, 0, 7, 1, 10, 3, 8, 6, 4 }) {
			anonymous(other, "第" + km + "近", 116.4 + km * 0.01);
		}
		anonymous(me, "没有位置", null);
		file(post(other, "不匿名", "1"), "p.png", "1", "");
		// The non-anonymous post and this jurisdiction "3" post are never listed: the final count
		// of 14 is the 11 nearby posts, "没有位置" and the two extra items.
		anonymous(other, "只给自己", 116.4).put("jurisdiction", "3");
		openSearch(0);
		waitForPosts(10);
		// "没有位置" is the newest listed post, since the two created after it are not listed.
		assertEquals("没有位置", title(0)); // no place known: newest first

		// the device knows where it is (the host keeps a location service per context): pulled
		// down, the list starts afresh, nearest first
		LocationManager locations = (LocationManager) search.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.4);
		here.setLatitude(39.9);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// The list has to be at its top for a downward drag to open the refresh header.
		list.setSelection(0);
		pause(100);
		touch(list, MotionEvent.ACTION_DOWN, 100, 10);
		touch(list, MotionEvent.ACTION_MOVE, 100, 100);
		touch(list, MotionEvent.ACTION_MOVE, 100, 300);
		touch(list, MotionEvent.ACTION_UP, 100, 300);
		waitUntil(() -> title(0).equals("第0近"));
		for (int i = 0; i < 10; i++) {
			assertEquals("第" + i + "近", title(i));
		}
		// The second page holds "第10近" and then the post with no place, last.
		search.findViewById(R.id.xlistview_footer_content).performClick();
		waitForPosts(12);
		assertEquals("没有位置", title(11));
		search.findViewById(R.id.xlistview_footer_content).performClick();
		waitForToast("暂无更多逗噗！");
		assertEquals(14, list.getAdapter().getCount());

		// the tab chosen again searches afresh
		server.find("posts", "title", "第0近").put("title", "已改名");
		// Switching to tab 0 first makes the tap on tab 1 a fresh choice of the tab.
		main.getTabHost().setCurrentTabByTag("0");
		main.getTabWidget().getChildTabViewAt(1).performClick();
		waitUntil(() -> title(0).equals("已改名"));
		// The search restarts at the first page of 10.
		waitForPosts(10);
	}

	@Test
	public void typingNarrowsByTitleAndALateAnswerForOlderTextIsDropped() throws Exception {
		String other = member("13800000002", "secret", "路人");
		me();
		anonymous(other, "周末 & 出游", null);
		anonymous(other, "周末看书", null);
		anonymous(other, "hello", null);
		openSearch(1);
		waitForPosts(3);
		typeTitle("周末 &");
		waitForPosts(1);
		assertEquals("周末 & 出游", title(0));
		typeTitle("");
		waitForPosts(3);
		typeTitle("没有的");
		waitForToast("暂无更多逗噗！");
		// The empty answer gives the end toast and leaves no posts.
		waitForPosts(0);

		// the answer for "周" is held until the one for "周末看" is shown
		Field field = DopeServer.class.getDeclaredField("endpoints");
		field.setAccessible(true);
		String path = "post/findPageConfessionPostListByTitle2";
		@SuppressWarnings("unchecked")
		DopeServer.Endpoint find = ((Map<String, DopeServer.Endpoint>) field.get(server)).get(path);
		// The flags mark when the held request starts waiting and when it is released.
		boolean[] held = new boolean[2];
		server.route(path, r -> {
			if ("周".equals(r.get("title"))) {
				held[0] = true;
				try {
					// wait needs the server's monitor, so the handler runs while holding it;
					// waiting releases the monitor.
					server.wait(); // lets the server answer others meanwhile
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				held[1] = true;
			}
			return find.handle(r);
		});
		typeTitle("周");
		waitUntil(() -> held[0]);
		typeTitle("周末看");
		// "周末看" matches only "周末看书": 1 post + 2 = 3.
		waitUntil(() -> list.getAdapter().getCount() == 3 && title(0).equals("周末看书"));
		synchronized (server) {
			server.notifyAll();
		}
		waitUntil(() -> held[1]);
		// The released answer for "周" would list 2 posts, for a count of 4; after time to arrive,
		// the count is still 3.
		settle(500);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("周末看书", title(0));
	}

	@Test
	public void theTabChosenAgainAfterMoreListsTheTitlesFirstPage() {
		String other = member("13800000002", "secret", "路人");
		me();
		for (int i = 0; i < 11; i++) {
			anonymous(other, "周末" + i, null);
		}
		openSearch(1);
		typeTitle("周末");
		// The first page holds 10 of the 11 matches, and More adds the 11th.
		waitForPosts(10);
		search.findViewById(R.id.xlistview_footer_content).performClick();
		waitForPosts(11);
		main.getTabHost().setCurrentTabByTag("0");
		main.getTabWidget().getChildTabViewAt(1).performClick();
		// Choosing the tab again starts over at page one: 10, not 11.
		waitForPosts(10);
	}

	@Test
	public void rowsLikeOpenDetailLikersProfileCommentShareAndAddAsOnHome() throws Exception {
		String me = me();
		String other = member("13800000002", "secret", "路人");
		// Posts are made from 3 down to 0, so "第0篇" is newest and row 3 is "第3篇", whose file is
		// the first row of the "files" table.
		for (int i = 3; i >= 0; i--) {
			Map<String, Object> post = post(other, "第" + i + "篇", "2");
			file(post, upload("a" + i + ".png", 40, 30), "1", "图");
		}
		openSearch(1);
		waitForPosts(4);
		assertEquals("匿名逗噗", text(row(0), R.id.user_name));
		assertEquals(View.GONE, row(0).findViewById(R.id.head_img).getVisibility());
		Map<String, Object> file = server.table("files").get(0);

		// like in the strip, then unlike in the file's detail: the list stays where it was
		cell(3).findViewById(R.id.btn_like).performClick();
		waitForToast("点赞成功！");
		assertEquals(me, server.table("likes").get(0).get("memberId"));
		// Reaching row 3 has scrolled the list; this position must survive the detail's unlike.
		int first = list.getFirstVisiblePosition();
		assertTrue(first > 0);
		cell(3).findViewById(R.id.videOrPic).performClick();
		MainPostDetailDialog detail = waitForDialog(MainPostDetailDialog.class);
		waitUntil(() -> text(detail, R.id.tv_tail_title).equals("第3篇"));
		detail.findViewById(R.id.btn_like).performClick();
		waitUntil(() -> "0".equals(file.get("likeNumber")));
		settle(300);
		assertEquals(first, list.getFirstVisiblePosition());
		detail.dismiss();

		// the likers, and a liker's profile
		server.insert("likes", DopeServer.row("memberId", other, "filesId", file.get("id")));
		cell(3).findViewById(R.id.btn_like).performClick();
		waitForToast("点赞成功！");
		cell(3).findViewById(R.id.like_number).performClick();
		ListView likers = (ListView) waitForDialog(LikeListDialog.class).findViewById(R.id.like_list);
		waitUntil(() -> likers.getAdapter() != null && likers.getAdapter().getCount() == 2);
		likers.performItemClick(null, 1, 1);
		assertEquals("路人", text(waitForDialog(FriendUserInfoDialog.class), R.id.tv_username));
		latest().dismiss();

		// a comment counts on its row
		row(3).findViewById(R.id.btn_comment).performClick();
		CommentListDialog comments = waitForDialog(CommentListDialog.class);
		((EditText) comments.findViewById(R.id.et_comment_content)).setText("好");
		comments.findViewById(R.id.tv_send_comment).performClick();
		// The comment count on the row goes from none to "1".
		waitUntil(() -> "1".equals(text(row(3), R.id.tv_comment)));
		comments.dismiss();

		row(3).findViewById(R.id.iv_forward).performClick();
		popup(R.id.umeng_wechat).performClick();
		waitForToast("分享成功！");

		row(3).findViewById(R.id.btn_add_post).performClick();
		Intent add = waitForStarted();
		assertEquals(AddAnonymousActivity.class.getName(), add.getComponent().getClassName());
		// The add screen receives the post's id and title.
		assertEquals(file.get("postId"), add.getStringExtra("postId"));
		assertEquals("第3篇", add.getStringExtra("title"));
	}

	@Test
	public void aStripOfAnothersAnonymousPostLoadsItsNextFilesAtItsEnd() {
		me();
		Map<String, Object> post = post(member("13800000002", "secret", "路人"), "七张", "2");
		for (int i = 1; i <= 7; i++) {
			file(post, "f" + i + ".png", "1", "第" + i + "张");
		}
		openSearch(1);
		waitForPosts(1);
		PostOrFollow shown = (PostOrFollow) list.getAdapter().getItem(1);
		// The first strip shows 5 of the 7 files.
		assertEquals(5, shown.getFilesList().size());
		View strip = row(0).findViewById(R.id.id_horizontalScrollView);
		// The scroll is clamped to the strip's end, and lifting the finger there asks for the next
		// files.
		strip.scrollTo(100000, 0);
		touch(strip, MotionEvent.ACTION_UP, 10, 10);
		waitUntil(() -> shown.getFilesList().size() == 7);
		assertEquals("第7张", shown.getFilesList().get(6).getContent());
	}

	@Test
	public void twoStripsAtTheirEndsTogetherEachLoadTheirOwnNextFiles() {
		me();
		String other = member("13800000002", "secret", "路人");
		for (String title : new String[] { "甲", "乙" }) {
			Map<String, Object> post = post(other, title, "2");
			for (int i = 1; i <= 7; i++) {
				file(post, title + i + ".png", "1", title + i);
			}
		}
		RuntimeEnvironment.setQualifiers("+h2000dp"); // both rows on the screen
		openSearch(1);
		waitForPosts(2);
		View[] strips = { row(0).findViewById(R.id.id_horizontalScrollView), row(1).findViewById(R.id.id_horizontalScrollView) };
		for (View strip : strips) {
			strip.scrollTo(100000, 0);
			touch(strip, MotionEvent.ACTION_UP, 10, 10);
		}
		// "乙" is newer, so it is item 1 and "甲" is item 2.
		PostOrFollow first = (PostOrFollow) list.getAdapter().getItem(1);
		PostOrFollow second = (PostOrFollow) list.getAdapter().getItem(2);
		waitUntil(() -> first.getFilesList().size() >= 7 && second.getFilesList().size() >= 7);
		// The extra time would let a duplicate or crossed load show up as more than 7 files or a
		// wrong last file.
		settle(300);
		assertEquals(7, first.getFilesList().size());
		assertEquals(7, second.getFilesList().size());
		assertEquals("乙7", first.getFilesList().get(6).getContent());
		assertEquals("甲7", second.getFilesList().get(6).getContent());
		// Both counters end at 1, so neither post's load moved the other's page.
		assertEquals(1, first.getFilesPageNo());
		assertEquals(1, second.getFilesPageNo());
	}

	@Test
	public void aFileWithNoLikeCountIsLikedAndAPostWithoutFilesBlocksNothing() {
		anonymous(member("13800000002", "secret", "路人"), "一张", null);
		me();
		openSearch(1);
		waitForPosts(1);
		PostOrFollow shown = (PostOrFollow) list.getAdapter().getItem(1);
		shown.getFilesList().get(0).setLikeNumber(null);
		cell(0).findViewById(R.id.btn_like).performClick();
		waitForToast("点赞成功！");
		// A missing like count is treated as 0, so one like gives "1".
		assertEquals("1", shown.getFilesList().get(0).getLikeNumber());

		// its files gone: sharing closes the popup and nothing waits, comments open nothing
		shown.getFilesList().clear();
		// Reset so that any loading dialog shown by the share would be seen.
		AtySearchActivity.myLoadingDialog = null;
		row(0).findViewById(R.id.iv_forward).performClick();
		popup(R.id.umeng_wechat).performClick();
		settle(200);
		// With no files, the share shows no loading dialog.
		assertEquals(null, AtySearchActivity.myLoadingDialog);
		row(0).findViewById(R.id.btn_comment).performClick();
		assertFalse(ShadowDialog.getLatestDialog() instanceof CommentListDialog);
	}

	@Test
	public void backTwiceLeavesTheApp() {
		anonymous(me(), "我的", null);
		openSearch(1);
		waitForPosts(1);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitForToast("再按一次退出程序");
		// The first back press only warns; the second finishes MainActivity and, with it, the
		// search tab.
		assertFalse(search.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertTrue(search.isFinishing());
	}
}
