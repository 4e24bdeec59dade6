/*
 * Robolectric tests of the profile tab that MainActivity hosts as AtyUserActivity, run against the
 * in-process `server` whose tables the tests read and edit directly. Before each test, logInMe
 * registers and logs in one member, stores the number shown as "逗号", creates the post that
 * works(n) fills with uploaded files, and clears Bimp's static picture selection. open() must run
 * before shown(), pull() or visibleCell(), because it sets main, user and grid. Network failures
 * are made by pointing HttpUtil.url at a closed local port and then restoring server.url().
 */
package com.alvebex.dope.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvebex.dope.MainActivity;
import com.alvebex.dope.R;
import com.alvebex.dope.RealTabs;
import com.alvebex.dope.dialog.DialogTest;
import com.alvebex.dope.dialog.MemberLevelDialog;
import com.alvebex.dope.dialog.OtherPostDetailDialog;
import com.alvebex.dope.photo.utils.Bimp;
import com.alvebex.dope.utils.FileUtils;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;

import dope.server.DopeServer;

/** The profile tab: the page, own works, avatar, deleting, the screens it opens, leaving. */
@Config(shadows = { RealTabs.TabHostShadow.class, RealTabs.TabSpecShadow.class, RealTabs.ActivityGroupShadow.class,
		RealTabs.TabActivityShadow.class, RealTabs.NoSandbox.class })
public class ProfileTest extends DialogTest {

	private String me;
	private Map<String, Object> post;
	private MainActivity main;
	private AtyUserActivity user;
	private GridView grid;

	@Before
	public void logInMe() throws Exception {
		// member returns the new member's id, which later lookups in the "members" table use.
		me = member("13800000001", "secret", "小明");
		logIn(me, "13800000001", "小明");
		PreferenceUtil.setString(RuntimeEnvironment.getApplication(), "number", "10001");
		post = post(me, "我的逗噗", "1");
		// Bimp keeps its selection in static fields, so a previous test's pictures would otherwise
		// carry into the avatar test's wait for an empty selection.
		Bimp.clearAll();
	}

	/** MainActivity on the profile tab, as the screens that come back here start it. */
	private void open() {
		// The "tadid" extra 4 picks the profile tab; the screens opened from it send the same
		// value back.
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tadid", 4)).setup().get();
		user = (AtyUserActivity) main.getCurrentActivity();
		grid = (GridView) user.findViewById(R.id.multi_photo_grid);
	}

	private void works(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			// Each call inserts a newer file, so with 14 works the grid's first item is "第13张".
			file(post, upload("w" + i + ".png", 40, 30), "1", "第" + i + "张");
		}
	}

	/** The works laid out on the screen (the worker adds to the adapter's list before telling the screen). */
	private int shown() {
		// Returning -1 while a layout is pending keeps waitUntil polling, rather than matching a
		// child count the grid has not yet laid out.
		return grid.isLayoutRequested() ? -1 : grid.getChildCount();
	}

	/** A finger pulling the works list by dy (down is positive) and letting go. */
	private void pull(float dy) {
		// The pull is only recognised once the grid is laid out and its position is known.
		waitUntil(() -> !grid.isLayoutRequested());
		View layout = user.findViewById(R.id.refresh_view);
		touch(layout, MotionEvent.ACTION_DOWN, 100, 200);
		// The move is made in two steps, half then full, so the pull registers as a drag rather
		// than a single jump.
		touch(layout, MotionEvent.ACTION_MOVE, 100, 200 + dy / 2);
		touch(layout, MotionEvent.ACTION_MOVE, 100, 200 + dy);
		touch(layout, MotionEvent.ACTION_UP, 100, 200 + dy);
	}

	private View visibleCell(int position, int id) {
		// getChildAt counts only the views on screen, so the adapter position is shifted by the
		// first visible position.
		return grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(id);
	}

	@Test
	public void pageShowsNameNumberAvatarAndBadgesAndNoWorks() throws Exception {
		Map<String, Object> row = server.find("members", "id", me);
		// A level of 7 gives two badges: one crown worth 5 levels and one hand worth 2.
		row.put("integralLevel", "7");
		row.put("integralValue", "300");
		PreferenceUtil.setString(RuntimeEnvironment.getApplication(), "headImg", upload("me.png", 40, 30));
		open();
		assertEquals("小明", ((TextView) user.findViewById(R.id.user_name)).getText().toString());
		assertEquals("逗号：10001", ((TextView) user.findViewById(R.id.douhao_number)).getText().toString());
		ViewGroup badges = (ViewGroup) ((ViewGroup) user.findViewById(R.id.level_list_horizontal)).getChildAt(0);
		waitUntil(() -> badges.getChildCount() == 2); // a crown for 5 levels and the 2-level hand
		assertEquals("7", PreferenceUtil.getString(user, "integralLevel"));
		// Scaling keeps the aspect ratio: the 40-pixel width becomes 64, a factor of 1.6, so the
		// 30-pixel height becomes 48.
		ImageView avatar = (ImageView) user.findViewById(R.id.head_img);
		// the 40 x 30 picture, fitted into the 64dp circle
		waitUntil(() -> avatar.getDrawable().getIntrinsicWidth() == 64 && avatar.getDrawable().getIntrinsicHeight() == 48);
		// With no files on the post, the first page load already reports the end.
		waitForToast("暂无更多作品！");
		assertEquals(View.VISIBLE, user.findViewById(R.id.ll_unread_files).getVisibility());
		assertEquals(View.GONE, user.findViewById(R.id.tv_edit).getVisibility());

		badges.getChildAt(1).performClick();
		waitForDialog(MemberLevelDialog.class);
	}

	@Test
	public void worksArePagedByPullingUpAndReloadedByPullingDown() throws Exception {
		// On a 2000dp-high screen, a full page of 12 cells is on screen, so shown() counts the
		// whole page.
		RuntimeEnvironment.setQualifiers("+h2000dp"); // a page of works fits on the screen
		works(14);
		open();
		waitUntil(() -> shown() == 12);
		assertEquals("第13张", ((com.alvebex.dope.entity.Files) grid.getAdapter().getItem(0)).getContent());
		// a tap opens the work and loads nothing more
		touch(grid, MotionEvent.ACTION_DOWN, 20, 20);
		touch(grid, MotionEvent.ACTION_UP, 20, 20);
		waitUntil(() -> !ShadowDialog.getShownDialogs().isEmpty() && ShadowDialog.getShownDialogs().get(0) instanceof OtherPostDetailDialog);
		ShadowDialog.getShownDialogs().get(0).dismiss();
		// A tap is not a pull, so still only the first page of 12 is listed.
		assertEquals(12, shown());

		// a failed page is asked for again, and the end is told
		HttpUtil.url = "http://127.0.0.1:1/";
		pull(-200);
		waitForToast("网络不可用，请连接可用网络！");
		HttpUtil.url = server.url();
		// After the failure, the same page is requested again: 12 + 2 = 14, with no page skipped.
		pull(-200);
		waitUntil(() -> shown() == 14);
		pull(-200);
		waitForToast("暂无更多作品！");
		assertEquals(14, shown());

		// pulling down reloads the first page and closes the header
		server.table("files").remove(server.find("files", "content", "第13张"));
		pull(200);
		waitUntil(() -> shown() == 12 && "第12张".equals(((com.alvebex.dope.entity.Files) grid.getAdapter().getItem(0)).getContent()));
		assertEquals(0f, grid.getTranslationY(), 0);
	}

	@Test
	public void avatarFromTheAlbumIsUploadedAndKeptOnlyWhenTheUploadWorks() throws Exception {
		album(300, 400);
		String original = Media.paths.get(0);
		open();
		for (boolean works : new boolean[] { false, true }) {
			click(user, R.id.head_img);
			popup(R.id.bt_update).performClick();
			Dialog album = latest();
			((GridView) album.findViewById(R.id.myGrid)).performItemClick(null, 0, 0);
			HttpUtil.url = works ? server.url() : "http://127.0.0.1:1/";
			album.findViewById(R.id.ok_button).performClick();
			if (!works) {
				waitForToast("头像上传失败，请重试！");
				// After the failed upload, neither the server's empty value nor the missing
				// preference changes.
				assertEquals("", server.find("members", "id", me).get("headImg"));
				assertNull(PreferenceUtil.getString(user, "headImg"));
			}
		}
		waitUntil(() -> !"".equals(server.find("members", "id", me).get("headImg")));
		String name = (String) server.find("members", "id", me).get("headImg");
		assertTrue(new File(server.uploads, name).isFile());
		assertEquals(name, PreferenceUtil.getString(user, "headImg"));
		waitUntil(() -> Bimp.tempSelectBitmap.isEmpty());
		assertTrue("the album's own picture stays", new File(original).isFile());
		// The "handImg" folder used for the upload copy must be empty once the upload finishes.
		assertEquals("no copy is left", 0, FileUtils.createDir("handImg").list().length);
	}

	@Test
	public void editShowsBadgesAndABadgeOrALongPressDeletesTheWork() throws Exception {
		works(3);
		open();
		waitUntil(() -> shown() == 3);
		click(user, R.id.tv_edit);
		waitUntil(() -> visibleCell(0, R.id.iv_delete).getVisibility() == View.VISIBLE);
		// Cell 0 is the newest work, "第2张".
		visibleCell(0, R.id.iv_delete).performClick();
		popup(R.id.bt_file_delete).performClick();
		waitForToast("删除成功！");
		assertEquals(2, shown());
		assertNull(server.find("files", "content", "第2张"));

		// a work already gone from the server: the refusal is told and the work stays listed
		server.table("files").remove(server.find("files", "content", "第1张"));
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		popup(R.id.bt_file_delete).performClick();
		waitForToast("作品不存在，可能已经删除！");
		assertEquals(2, shown());

		click(user, R.id.tv_cancel);
		waitUntil(() -> visibleCell(0, R.id.iv_delete).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, user.findViewById(R.id.tv_edit).getVisibility());
	}

	@Test
	public void screensOpenAndComeBackAndTheDotTellsOfFriendRequests() throws Exception {
		String asker = member("13800000002", "secret", "小红");
		// Status "1" is a pending request to me; it turns on the user_icon dot, and changing it to
		// "2" turns the dot off.
		server.insert("friends", DopeServer.row("memberId", asker, "friendId", me, "remark", "", "friendRemark", "",
				"status", "1", "createDate", "2024-01-01 10:00:00"));
		// Each pair holds the button id and the screen it must start.
		Object[][] screens = { { R.id.btn_friend, UserFriendActivity.class }, { R.id.btn_att, UserAttActivity.class },
				{ R.id.add_friend, AddFriendMainActivity.class }, { R.id.seeting_button, UserSettingActivity.class } };
		for (Object[] screen : screens) {
			// The tab is opened afresh on each pass, because every button finishes it.
			open();
			waitUntil(() -> user.findViewById(R.id.user_icon).getVisibility() == View.VISIBLE);
			click(user, (Integer) screen[0]);
			Intent intent = waitForStarted();
			assertEquals(((Class<?>) screen[1]).getName(), intent.getComponent().getClassName());
			assertTrue(user.isFinishing()); // which finishes MainActivity, the tab's parent
			if (screen[1] == AddFriendMainActivity.class) {
				assertTrue(intent.getBooleanExtra("isUserMessage", false));
			}
			@SuppressWarnings("unchecked")
			Activity opened = Robolectric.buildActivity((Class<Activity>) screen[1], intent).setup().get();
			// Each screen's back button must start MainActivity again on tab 4.
			click(opened, R.id.btn_back);
			Intent back = waitForStarted();
			assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
			assertEquals(4, back.getIntExtra("tadid", 0));
		}

		// choosing the tab again reloads it: a new work shows, the answered request's dot goes
		open();
		waitUntil(() -> user.findViewById(R.id.user_icon).getVisibility() == View.VISIBLE);
		server.table("friends").get(0).put("status", "2");
		works(1);
		// Clicking the tab that is already current reloads the page.
		main.getTabHost().getCurrentTabView().performClick();
		waitUntil(() -> shown() == 1 && user.findViewById(R.id.user_icon).getVisibility() == View.GONE);
	}

	@Test
	public void backTwiceLeavesTheApp() {
		open();
		user.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only warns; the second finishes the parent.
		waitForToast("再按一次退出程序");
		assertFalse(main.isFinishing());
		user.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
