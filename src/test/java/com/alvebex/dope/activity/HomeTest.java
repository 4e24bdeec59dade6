/*
 * Tests the home feed tab inside MainActivity against the in-process server. The tests cover which
 * posts each member sees, paging and pull-to-refresh, the file strip's paging, likes, sharing,
 * comments, the screens a row opens, offline failures and receivers left after the app closes.
 * open builds MainActivity on a given tab and takes the home screen and its list from the local
 * activity manager. The helpers post, row and cell read through that list, so each must come after
 * an open. pause turns the main looper in short real-time slices, so replies from the app's worker
 * threads reach the screen.
 */
package com.alvebex.dope.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvebex.dope.MainActivity;
import com.alvebex.dope.R;
import com.alvebex.dope.dialog.CommentListDialog;
import com.alvebex.dope.dialog.DialogTest;
import com.alvebex.dope.dialog.FriendUserInfoDialog;
import com.alvebex.dope.dialog.MainPostDetailDialog;
import com.alvebex.dope.entity.PostOrFollow;

import dope.server.DopeServer;

/** The home tab: the feed of one's own, friends' and follows' posts, and what its rows open. */
public class HomeTest extends DialogTest {

	/**
	 * Set by each open call. Tests that reopen the app get fresh screens, and these fields always
	 * point at the latest one.
	 */
	private MainActivity main;
	private AtyHomeActivity home;
	private ListView list;

	private String me() {
		String me = member("13800000001", "secret", "我");
		logIn(me, "13800000001", "我");
		return me;
	}

	/** MainActivity on the tab tadid, as login and the other screens start it; its home tab. */
	private void open(int tadid) {
		// The tadid extra picks the starting tab. Opening on tab 2 lets a test switch to tab 0
		// later and watch the load that switch causes.
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tadid", tadid)).setup().get();
		// The home tab's screen is registered in the local activity manager under id 0.
		home = (AtyHomeActivity) main.getLocalActivityManager().getActivity("0");
		list = (ListView) home.findViewById(R.id.my_list_view);
	}

	/** Waits until the feed lists n posts. */
	private void waitForPosts(int n) {
		// The adapter holds one item before the posts and one after them, so n posts make n + 2
		// items.
		waitUntil(() -> list.getAdapter().getCount() == n + 2);
	}

	private PostOrFollow post(int i) {
		// Post i is adapter item i + 1 because of the leading item.
		return (PostOrFollow) list.getAdapter().getItem(i + 1);
	}

	/** The i-th post's row, scrolled onto the screen. */
	private View row(int i) {
		// Selecting the post's position scrolls the list there, and the pause lets layout run. The
		// wait then looks up the child at position minus first visible position; for example, post
		// 3 with first visible 2 is child 2.
		list.setSelection(i + 1);
		pause(50);
		// A one-element array carries the found view out of the lambda.
		View[] found = new View[1];
		waitUntil(() -> {
			int at = i + 1 - list.getFirstVisiblePosition();
			return at >= 0 && at < list.getChildCount() && (found[0] = list.getChildAt(at)) != null;
		});
		return found[0];
	}

	/** The k-th file of the i-th post's strip. */
	private View cell(int i, int k) {
		// The strip's only child holds the file cells, whose k-th child is the k-th file.
		return ((ViewGroup) ((ViewGroup) row(i).findViewById(R.id.id_horizontalScrollView)).getChildAt(0)).getChildAt(k);
	}

	private static String text(View view, int id) {
		TextView text = (TextView) view.findViewById(id);
		// A hidden text reads as empty, so an absent like or comment count compares equal to "".
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}

	private Map<String, Object> postWithFile(String memberId, String title, String type, String jurisdiction) {
		Map<String, Object> post = post(memberId, title, type);
		post.put("jurisdiction", jurisdiction);
		// Each post gets one file named after the post id, for example f3.png for post 3, with the
		// title plus 的图 as its content.
		file(post, "f" + post.get("id") + ".png", "1", title + "的图");
		return post;
	}

	private void befriend(String a, String b) {
		server.insert("friends", DopeServer.row("memberId", a, "friendId", b, "status", "2"));
	}

	private static boolean popupShowing() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing();
	}

	/** Runs the main looper for ms of real time, while the app's worker threads go on. */
	private static void pause(long ms) {
		// Real time is used, not looper time, because the app's requests run on other threads.
		// Idling the main looper in 10 ms slices lets their results post back meanwhile.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void feedListsTheCirclesPostsNewestFirstAsEachMaySeeThem() {
		String me = me();
		String friend = member("13800000002", "secret", "好友");
		String followed = member("13800000003", "secret", "关注");
		String stranger = member("13800000004", "secret", "路人");
		befriend(me, friend);
		server.insert("attentions", DopeServer.row("memberId", me, "attentionId", followed));
		// Jurisdiction 1 shows to everyone in the circle, 2 only to friends and 3 only to the
		// poster, as the two views below show. Type 2 marks an anonymous post, which 我 does not
		// see here. The stranger's posts are never shown.
		postWithFile(me, "我的", "1", "1");
		Map<String, Object> friends = postWithFile(friend, "好友的", "1", "2");
		postWithFile(followed, "关注的", "1", "1");
		postWithFile(followed, "只给好友", "1", "2");
		postWithFile(friend, "只给自己", "1", "3");
		postWithFile(stranger, "路人的", "1", "1");
		postWithFile(friend, "匿名的", "2", "1");
		server.insert("comments", DopeServer.row("postId", friends.get("id"), "memberId", me, "content", "好"));
		// Index 1 is the file of 好友的, the second post created, so its like shows as 1赞 in that
		// post's first cell.
		server.insert("likes", DopeServer.row("memberId", stranger, "filesId", server.table("files").get(1).get("id")));

		open(0);
		// 我 sees 关注的, 好友的 and 我的, newest first.
		waitForPosts(3);
		assertEquals("关注的", post(0).getTitle());
		assertEquals("好友的", post(1).getTitle());
		assertEquals("我的", post(2).getTitle());
		View row = row(1);
		assertEquals("好友", text(row, R.id.user_name));
		assertEquals("1", text(row, R.id.tv_comment));
		assertEquals("1赞", text(cell(1, 0), R.id.like_number));
		assertEquals("2024-01-01", text(cell(1, 0), R.id.add_time));

		// the friend sees what is for friends and for the friend alone
		logIn(friend, "13800000002", "好友");
		open(0);
		waitForPosts(4);
		assertEquals("匿名的", post(0).getTitle());
		assertEquals("只给自己", post(1).getTitle());
		// An anonymous post shows a fixed name instead of the poster's.
		assertEquals("匿名逗噗", text(row(0), R.id.user_name));
	}

	@Test
	public void pullRefreshesTheEndLoadsTheNextPageOnceAndTheTabReloadsTheFirst() {
		String me = me();
		for (int i = 1; i <= 12; i++) {
			postWithFile(me, "第" + i + "篇", "1", "1");
		}
		// Opening on tab 2 checks that the feed is not loaded before its tab is shown: half a
		// second later the list holds only its two extra items.
		open(2);
		pause(500);
		assertEquals(2, list.getAdapter().getCount());
		main.getTabHost().setCurrentTabByTag("0");
		// The first page holds ten posts.
		waitForPosts(10);

		// Two quick footer clicks must load the second page only once: twelve posts, with twelve
		// distinct titles.
		home.findViewById(R.id.xlistview_footer_content).performClick();
		home.findViewById(R.id.xlistview_footer_content).performClick();
		waitForPosts(12);
		HashSet<String> titles = new HashSet<>();
		for (int i = 0; i < 12; i++) {
			titles.add(post(i).getTitle());
		}
		assertEquals(12, titles.size());
		home.findViewById(R.id.xlistview_footer_content).performClick();
		// A third click finds nothing more, and the count stays at 14, twelve posts plus the two
		// extra items.
		waitForToast("暂无更多逗噗！");
		assertEquals(14, list.getAdapter().getCount());

		postWithFile(me, "第13篇", "1", "1");
		list.setSelection(0);
		pause(100);
		// Dragging down from y 10 to 300 at the top of the list pulls to refresh, which reloads
		// the first page with the new 第13篇 on top.
		touch(list, MotionEvent.ACTION_DOWN, 100, 10);
		touch(list, MotionEvent.ACTION_MOVE, 100, 100);
		touch(list, MotionEvent.ACTION_MOVE, 100, 300);
		touch(list, MotionEvent.ACTION_UP, 100, 300);
		waitUntil(() -> post(0).getTitle().equals("第13篇"));
		waitForPosts(10);

		// back on the tab after a second page: the first page again, and then the second
		home.findViewById(R.id.xlistview_footer_content).performClick();
		waitForPosts(13);
		// Leaving and returning to the tab reloads page one with ten posts. The next footer click
		// fetches page two, now three posts, for 13 in all.
		main.getTabHost().setCurrentTabByTag("2");
		main.getTabHost().setCurrentTabByTag("0");
		waitForPosts(10);
		assertEquals("第13篇", post(0).getTitle());
		home.findViewById(R.id.xlistview_footer_content).performClick();
		waitForPosts(13);
	}

	@Test
	public void stripLoadsItsPostsNextFilesAtItsEndWithoutRepeatingOne() {
		String me = me();
		Map<String, Object> post = post(me, "七张", "1");
		for (int i = 1; i <= 7; i++) {
			file(post, "f" + i + ".png", "1", "第" + i + "张");
		}
		open(0);
		waitForPosts(1);
		// The strip starts with five of the seven files.
		assertEquals(5, post(0).getFilesList().size());
		for (int round = 0; round < 2; round++) {
			View strip = row(0).findViewById(R.id.id_horizontalScrollView);
			// Scrolling far past the end stops at the last cell, and the touch-up makes the strip
			// check whether it reached its end.
			strip.scrollTo(100000, 0);
			touch(strip, MotionEvent.ACTION_UP, 10, 10);
			waitUntil(() -> post(0).getFilesList().size() == 7);
			// The second round must not fetch the last two files again, so the ids below must
			// equal the server's files in order.
			pause(500);
		}
		List<Object> ids = new ArrayList<>();
		for (int k = 0; k < 7; k++) {
			ids.add(post(0).getFilesList().get(k).getId());
		}
		assertEquals(server.table("files").stream().map(f -> f.get("id")).toList(), ids);
		assertEquals(View.VISIBLE, cell(0, 6).findViewById(R.id.btn_loading).getVisibility());
	}

	@Test
	public void twoStripsAtTheirEndsTogetherEachLoadTheirOwnNextFiles() {
		String me = me();
		for (String title : new String[] { "甲", "乙" }) {
			Map<String, Object> post = post(me, title, "1");
			for (int i = 1; i <= 7; i++) {
				file(post, title + i + ".png", "1", title + i);
			}
		}
		RuntimeEnvironment.setQualifiers("+h2000dp"); // both rows on the screen
		open(0);
		waitForPosts(2);
		View[] strips = { row(0).findViewById(R.id.id_horizontalScrollView), row(1).findViewById(R.id.id_horizontalScrollView) };
		for (View strip : strips) {
			strip.scrollTo(100000, 0);
			touch(strip, MotionEvent.ACTION_UP, 10, 10);
		}
		// Both strips ask at once, and each post must get its own files. 乙, the newer post at
		// position 0, ends with 乙7, 甲 ends with 甲7, and each post's file page number reads 1.
		waitUntil(() -> post(0).getFilesList().size() == 7 && post(1).getFilesList().size() == 7);
		pause(300);
		assertEquals("乙7", post(0).getFilesList().get(6).getContent());
		assertEquals("甲7", post(1).getFilesList().get(6).getContent());
		assertEquals(1, post(0).getFilesPageNo());
		assertEquals(1, post(1).getFilesPageNo());
	}

	@Test
	public void likeAndUnlikeInTheStripAgreeWithTheServer() {
		String me = me();
		String friend = member("13800000002", "secret", "好友");
		befriend(me, friend);
		postWithFile(friend, "好友的", "1", "1");
		Map<String, Object> file = server.table("files").get(0);
		open(0);
		waitForPosts(1);
		// A like adds a likes row and raises the file's likeNumber to 1. A second tap removes the
		// row, sets it back to 0 and hides the shown count.
		cell(0, 0).findViewById(R.id.btn_like).performClick();
		waitForToast("点赞成功！");
		assertEquals("1", file.get("likeNumber"));
		assertEquals(me, server.table("likes").get(0).get("memberId"));
		assertEquals("1赞", text(cell(0, 0), R.id.like_number));

		cell(0, 0).findViewById(R.id.btn_like).performClick();
		waitForToast("已取消赞！");
		assertEquals("0", file.get("likeNumber"));
		assertTrue(server.table("likes").isEmpty());
		assertEquals("", text(cell(0, 0), R.id.like_number));
	}

	@Test
	public void aFileOpensItsDetailWhoseLikeShowsInTheFeed() throws Exception {
		String me = me();
		Map<String, Object> post = post(me, "周末出游", "1");
		file(post, upload("a.png", 40, 30), "1", "第一张");
		open(0);
		waitForPosts(1);
		cell(0, 0).findViewById(R.id.videOrPic).performClick();
		MainPostDetailDialog detail = waitForDialog(MainPostDetailDialog.class);
		waitUntil(() -> text(detail, R.id.tv_tail_title).equals("周末出游"));
		detail.findViewById(R.id.btn_like).performClick();
		// A like made in the detail dialog changes the feed's own PostOrFollow data, so the cell
		// reads 1赞 once the dialog is dismissed.
		waitUntil(() -> "1".equals(post(0).getFilesList().get(0).getLikeNumber()));
		detail.dismiss();
		assertEquals("1赞", text(cell(0, 0), R.id.like_number));
	}

	@Test
	public void aPostIsSharedToEachTargetAndThePopupCloses() throws Exception {
		String me = me();
		Map<String, Object> post = post(me, "周末出游", "1");
		file(post, upload("a.png", 40, 30), "1", "第一张");
		open(0);
		waitForPosts(1);
		// The four share targets are tried in turn, each from a fresh popup.
		for (int target : new int[] { R.id.umeng_wechat, R.id.umeng_wxcircle, R.id.umeng_qq, R.id.umeng_qzone }) {
			// The toast count is taken before the tap, so only a new 分享成功！ toast ends the wait,
			// not the earlier one.
			int shown = ShadowToast.shownToastCount();
			row(0).findViewById(R.id.iv_forward).performClick();
			popup(target).performClick();
			waitUntil(() -> ShadowToast.shownToastCount() > shown && "分享成功！".equals(toast()));
			assertFalse(popupShowing());
			assertFalse(AtyHomeActivity.myLoadingDialog.isShowing());
		}
	}

	@Test
	public void aPostWhosePictureCannotBeFetchedIsNotSharedWithTheLastOne() throws Exception {
		String me = me();
		postWithFile(me, "图没了", "1", "1");
		// The first post's file names no uploaded picture, and the second's does; newest first,
		// row 0 is 有图 and row 1 is 图没了.
		file(post(me, "有图", "1"), upload("a.png", 40, 30), "1", "第一张");
		open(0);
		waitForPosts(2);
		row(0).findViewById(R.id.iv_forward).performClick();
		popup(R.id.umeng_wechat).performClick();
		waitForToast("分享成功！");
		int shown = ShadowToast.shownToastCount();
		row(1).findViewById(R.id.iv_forward).performClick();
		popup(R.id.umeng_wechat).performClick();
		waitUntil(() -> !AtyHomeActivity.myLoadingDialog.isShowing());
		pause(200);
		// Sharing 图没了 must end its loading without another success toast, so the picture shared
		// before is not sent again in its place.
		assertEquals(shown, ShadowToast.shownToastCount());
	}

	@Test
	public void theCommentCountFollowsCommentsSentAndDeleted() {
		String me = me();
		postWithFile(me, "周末出游", "1", "1");
		open(0);
		waitForPosts(1);
		row(0).findViewById(R.id.btn_comment).performClick();
		CommentListDialog dialog = waitForDialog(CommentListDialog.class);
		((EditText) dialog.findViewById(R.id.et_comment_content)).setText("好看");
		dialog.findViewById(R.id.tv_send_comment).performClick();
		// Sending a comment raises the post's comment number to 1, and the row shows it.
		waitUntil(() -> "1".equals(post(0).getCommentNumber()));
		assertEquals("1", text(row(0), R.id.tv_comment));

		ListView comments = (ListView) dialog.findViewById(R.id.comment_list_view);
		// Waits for the new comment at child 1 of the comment list, then opens its popup to delete
		// it.
		waitUntil(() -> comments.getChildCount() > 1 && comments.getChildAt(1).findViewById(R.id.tv_content) != null);
		comments.getChildAt(1).findViewById(R.id.tv_content).performClick();
		popup(R.id.bt_file_delete).performClick();
		// Deleting the comment sets the count back to 0 and hides the row's count.
		waitUntil(() -> "0".equals(post(0).getCommentNumber()));
		assertTrue(server.table("comments").isEmpty());
		assertEquals("", text(row(0), R.id.tv_comment));
	}

	@Test
	public void addingToAPostAndAvatarsOpenTheirScreens() {
		String me = me();
		String friend = member("13800000002", "secret", "好友");
		befriend(me, friend);
		Map<String, Object> friends = postWithFile(friend, "好友的", "1", "1");
		Map<String, Object> secret = postWithFile(me, "悄悄话", "2", "1");
		postWithFile(me, "我的", "1", "1");
		open(0);
		// Newest first the rows are 我的, 悄悄话 and 好友的, so row 2 is the friend's post and row 1 is
		// the anonymous one.
		waitForPosts(3);
		// Adding to the friend's post opens AddPostActivity with sourceType 2 and that post's id
		// and title, and finishes the home screen.
		row(2).findViewById(R.id.btn_add_post).performClick();
		Intent add = waitForStarted();
		assertEquals(AddPostActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(2, add.getIntExtra("sourceType", 0));
		assertEquals(friends.get("id"), add.getStringExtra("postId"));
		assertEquals("好友的", add.getStringExtra("title"));
		assertTrue(home.isFinishing());

		// The app is reopened because the home screen finished.
		open(0);
		waitForPosts(3);
		// Adding to an anonymous post opens AddAnonymousActivity instead.
		row(1).findViewById(R.id.btn_add_post).performClick();
		add = waitForStarted();
		assertEquals(AddAnonymousActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(secret.get("id"), add.getStringExtra("postId"));

		open(0);
		waitForPosts(3);
		// A friend's avatar opens their profile dialog, while one's own avatar starts MainActivity
		// on tab 4.
		row(2).findViewById(R.id.head_img).performClick();
		assertEquals("好友", text(waitForDialog(FriendUserInfoDialog.class), R.id.tv_username));
		latest().dismiss();
		row(0).findViewById(R.id.head_img).performClick();
		Intent mine = waitForStarted();
		assertEquals(MainActivity.class.getName(), mine.getComponent().getClassName());
		assertEquals(4, mine.getIntExtra("tadid", 0));
	}

	@Test
	public void aRowWhoseMemberHasNoHeadImageShowsNoOtherAvatar() throws Exception {
		String me = me();
		String friend = member("13800000002", "secret", "好友");
		befriend(me, friend);
		server.find("members", "id", friend).put("headImg", upload("h.png", 40, 30));
		postWithFile(friend, "好友的", "1", "1");
		open(0);
		waitForPosts(1);
		ImageView avatar = (ImageView) row(0).findViewById(R.id.head_img);
		// Waits until the friend's head image replaces the placeholder in row 0.
		waitUntil(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.empty_photo);
		postWithFile(me, "我的", "1", "1");
		// Leaving and returning to the tab reloads the feed. The newer post by 我, who has no head
		// image, takes row 0, and the reused row must show the placeholder, not the friend's
		// picture.
		main.getTabHost().setCurrentTabByTag("2");
		main.getTabHost().setCurrentTabByTag("0");
		waitForPosts(2);
		ImageView mine = (ImageView) row(0).findViewById(R.id.head_img);
		assertEquals(R.drawable.empty_photo, shadowOf(mine.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aFilesAvatarOpensItsAuthorWhoHasNoHeadImage() {
		String me = me();
		String friend = member("13800000002", "secret", "好友");
		befriend(me, friend);
		postWithFile(friend, "好友的", "1", "1");
		open(0);
		waitForPosts(1);
		// The cell's avatar opens the author's profile even though the author has no head image.
		cell(0, 0).findViewById(R.id.head_img).performClick();
		assertEquals("好友", text(waitForDialog(FriendUserInfoDialog.class), R.id.tv_username));
	}

	@Test
	public void theAnonymousButtonFollowsTheConfessionSwitch() {
		me();
		// The anonymous add button follows the server's confession setting, shown for 1 and gone
		// for 0, and it is checked again on each return to the tab.
		server.settings.put("confession", "1");
		open(0);
		View add = home.findViewById(R.id.tv_add);
		waitUntil(() -> add.getVisibility() == View.VISIBLE);
		server.settings.put("confession", "0");
		main.getTabHost().setCurrentTabByTag("2");
		main.getTabHost().setCurrentTabByTag("0");
		waitUntil(() -> add.getVisibility() == View.GONE);
		pause(500); // the tab's refresh asks twice
		server.settings.put("confession", "1");
		main.getTabHost().setCurrentTabByTag("2");
		main.getTabHost().setCurrentTabByTag("0");
		waitUntil(() -> add.getVisibility() == View.VISIBLE);
		// Pressing the button starts AddAnonymousActivity with sourceType 1.
		add.performClick();
		Intent intent = waitForStarted();
		assertEquals(AddAnonymousActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("sourceType", 0));
	}

	@Test
	public void noPostsShowTheEmptyStateWhichOpensAddFriend() {
		me();
		open(0);
		// With no posts the list is hidden and the empty view shows. Its link opens the add-friend
		// page with tadid 0.
		waitUntil(() -> home.findViewById(R.id.ll_unread_message).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		home.findViewById(R.id.tv_unread_message).performClick();
		Intent intent = waitForStarted();
		assertEquals(AddFriendMainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("tadid", -1));
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesTheApp() {
		postWithFile(me(), "我的", "1", "1");
		open(0);
		waitForPosts(1);
		// The first back only shows a prompt. A second back right after finishes MainActivity and
		// its home tab.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitForToast("再按一次退出程序");
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertTrue(home.isFinishing());
	}

	@Test
	public void failuresKeepTheListedPostsAndSharingWithoutAFileBlocksNothing() {
		postWithFile(me(), "我的", "1", "1");
		open(0);
		waitForPosts(1);
		// offline: a refresh and the feature check fail, the post stays listed
		com.alvebex.dope.utils.HttpUtil.url = "http://127.0.0.1:1/";
		main.getTabHost().setCurrentTabByTag("2");
		main.getTabHost().setCurrentTabByTag("0");
		waitForToast("网络不可用，请连接可用网络！");
		pause(500);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.ll_unread_message).getVisibility());
		waitForPosts(1);

		// a post whose files are gone: the share popup closes and nothing waits, comments open nothing
		post(0).getFilesList().clear();
		AtyHomeActivity.myLoadingDialog = null;
		row(0).findViewById(R.id.iv_forward).performClick();
		popup(R.id.umeng_wechat).performClick();
		pause(200);
		assertFalse(popupShowing());
		assertEquals(null, AtyHomeActivity.myLoadingDialog);
		row(0).findViewById(R.id.btn_comment).performClick();
		// A post without files opens no comment dialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof CommentListDialog);
	}

	@Test
	public void theClosedAppsTabsListenNoMore() {
		me();
		org.robolectric.android.controller.ActivityController<MainActivity> app = Robolectric
				.buildActivity(MainActivity.class, new Intent().putExtra("tadid", 0)).setup();
		// Tabs 1 and 4 are visited so that their screens are created before the app is closed.
		app.get().getTabHost().setCurrentTabByTag("1");
		app.get().getTabHost().setCurrentTabByTag("4");
		app.pause().stop().destroy();
		// After destroy, none of these four broadcast actions may still have a registered
		// receiver.
		for (String action : new String[] { "mainRefreshData", "searchRefreshData", "userRefreshData", "updatePostMessageStatus" }) {
			assertFalse(action, shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(action)));
		}
	}
}
