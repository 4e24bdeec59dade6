/*
 * Drives the member profile dialog (FriendUserInfoDialog) and the level dialog under Robolectric
 * against the DopeServer held in server, then checks both the views and the server's rows. Before
 * each test, two members exist and the session is me's. profile() opens wang's profile and returns
 * only once a relation button shows. Gestures reach the works grid through pull() and touch().
 * Some tests swap the paging route through server.route, either to record each pageNo asked for or
 * to force an answer. Rows written by the dialogs are read back through rows(), which keeps only
 * me's.
 */
package com.alvebex.dope.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvebex.dope.R;
import com.alvebex.dope.activity.AddPostActivity;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.photo.utils.Bimp;
import com.alvebex.dope.view.FriendHomePullable;

import dope.server.DopeServer;

/** A member's profile: works, follows and friends as the server holds them; the level screen. */
public class PeopleTest extends DialogTest {

	private String me, wang;
	/**
	 * Taken once per test after logIn and shared by every profile() and the level dialog of that
	 * test.
	 */
	private Activity host;

	@Before
	public void twoMembers() {
		me = member("13800000001", "secret", "我");
		wang = member("13800000002", "secret", "王五");
		logIn(me, "13800000001", "我");
		host = host();
	}

	/** The profile as a comment's or a liker's avatar opens it, once its relation shows. */
	private FriendUserInfoDialog profile() {
		// The number is copied from wang's members row because the profile prints it after its
		// prefix, as the douhao_number assertion checks.
		Member member = new Member();
		member.setId(wang);
		member.setUsername("王五");
		member.setNumber((String) server.find("members", "id", wang).get("number"));
		FriendUserInfoDialog dialog = new FriendUserInfoDialog(host, R.style.dialog_untran, member, null);
		dialog.show();
		// The relation loads after show(), so any of the three buttons ends the wait: tv_add_att
		// for a stranger, tv_cancel_att once followed, tv_edit_friend once friends.
		waitUntil(() -> shown(dialog, R.id.tv_add_att) || shown(dialog, R.id.tv_cancel_att) || shown(dialog, R.id.tv_edit_friend));
		return dialog;
	}

	/**
	 * Only VISIBLE counts; INVISIBLE and GONE both give false. The id must be in the dialog's
	 * layout, or the null view throws.
	 */
	private static boolean shown(android.app.Dialog dialog, int id) {
		return dialog.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * The follow, befriend and edit-friend dialogs share the remark and bt_add ids, so one helper
	 * fills and sends any of them.
	 */
	private static void sendRemark(android.app.Dialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.remark)).setText(text);
		dialog.findViewById(R.id.bt_add).performClick();
	}

	/**
	 * Keeps the table's rows whose memberId equals me; a row without memberId is skipped. The maps
	 * are the ones server.table returns, so a test can change a row through them and see later
	 * writes in them.
	 */
	private List<Map<String, Object>> rows(String table) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : server.table(table)) {
			if (me.equals(row.get("memberId"))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** Scrolls the works to their end (up) or start (down), drags them by dy and lets go. */
	private static void pull(View view, float dy) {
		GridView works = (GridView) view.findViewById(R.id.list_photo_grid);
		// Bringing the last item (dy < 0) or the first into view is what lets the grid report it
		// can be pulled up or down; layout happens later, so that check is polled.
		works.setSelection(dy < 0 ? works.getCount() - 1 : 0);
		waitUntil(() -> dy < 0 ? ((FriendHomePullable) works).canPullUp() : ((FriendHomePullable) works).canPullDown());
		// The drag starts at y = 200 and moves in four equal steps: for dy = 300 the moves land at
		// 275, 350, 425 and 500 and the lift at 500; for dy = -300 it ends at -100.
		touch(view, MotionEvent.ACTION_DOWN, 100, 200);
		for (int i = 1; i <= 4; i++) {
			touch(view, MotionEvent.ACTION_MOVE, 100, 200 + dy * i / 4);
		}
		touch(view, MotionEvent.ACTION_UP, 100, 200 + dy);
	}

	@Test
	public void profileShowsPagedWorksAndFollowsAndBefriendsAsTheServerHoldsIt() throws Exception {
		// Thirteen files in one post, of which the first page shows 12. Adding new.png makes 14,
		// so a count of 14 after the pull up means a second page of two was appended.
		Map<String, Object> post = post(wang, "作品", "1");
		for (int i = 0; i < 13; i++) {
			file(post, upload(i + ".png", 40, 30), "1", "");
		}
		FriendUserInfoDialog dialog = profile();
		GridView works = (GridView) dialog.findViewById(R.id.list_photo_grid);
		assertEquals(12, works.getAdapter().getCount());
		assertEquals("逗号：" + server.find("members", "id", wang).get("number"), text(dialog, R.id.douhao_number));
		// The badge row fills after the profile appears, so it is awaited before its first child
		// is read.
		waitUntil(() -> ((ViewGroup) dialog.findViewById(R.id.level_list_horizontal)).getChildCount() > 0);
		ImageView badge = (ImageView) ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.level_list_horizontal)).getChildAt(0)).getChildAt(0);
		assertEquals(R.drawable.level_1, shadowOf(badge.getDrawable()).getCreatedFromResId());
		// a pull down shows a new work first, a pull up the next page
		file(post, upload("new.png", 40, 30), "1", "");
		pull(dialog.findViewById(R.id.refresh_view), 300);
		// A translation of 0 means the grid has sprung back, so the next pull starts from rest.
		waitUntil(() -> works.getTranslationY() == 0 && works.getAdapter().getCount() > 0
				&& "new.png".equals(((com.alvebex.dope.entity.Files) works.getAdapter().getItem(0)).getResource()));
		pull(dialog.findViewById(R.id.refresh_view), -300);
		waitUntil(() -> works.getAdapter().getCount() == 14);

		// follow with a remark, then unfollow
		dialog.findViewById(R.id.tv_add_att).performClick();
		sendRemark(waitForDialog(AddAttDialog.class), "老王");
		waitForToast("关注成功！");
		assertEquals("老王", rows("attentions").get(0).get("remark"));
		assertEquals("老王", text(dialog, R.id.tv_username));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_add_friend).getVisibility());
		dialog.findViewById(R.id.tv_cancel_att).performClick();
		waitForToast("已取消关注！");
		assertEquals(0, rows("attentions").size());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_add_att).getVisibility());

		// ask to be friends with no remark: the request waits for 王五
		dialog.findViewById(R.id.tv_add_friend).performClick();
		sendRemark(waitForDialog(AddFriendDialog.class), "");
		waitForToast("成功添加申请！");
		Map<String, Object> request = rows("friends").get(0);
		assertEquals(wang, request.get("friendId"));
		// Status "1" is the request still waiting; setting "2" below marks it accepted.
		assertEquals("1", request.get("status"));
		assertEquals("", request.get("remark"));

		// once 王五 has accepted, the profile is a friend's: change the remark, then delete the friend
		request.put("status", "2");
		FriendUserInfoDialog friend = profile();
		assertEquals(View.VISIBLE, friend.findViewById(R.id.tv_edit_friend).getVisibility());
		friend.findViewById(R.id.tv_edit_friend).performClick();
		popup(R.id.bt_edit_friend).performClick();
		EditFriendDialog edit = waitForDialog(EditFriendDialog.class);
		// A remark of one space is refused with a toast, and the same edit dialog takes the next
		// try.
		sendRemark(edit, " ");
		waitForToast("请输入备注！");
		sendRemark(edit, "王哥");
		waitForToast("修改成功！");
		assertEquals("王哥", request.get("remark"));
		assertEquals("王哥", text(friend, R.id.tv_username));
		friend.findViewById(R.id.tv_edit_friend).performClick();
		popup(R.id.bt_delete_friend).performClick();
		waitUntil(() -> !friend.isShowing());
		assertEquals(0, rows("friends").size());
	}

	@Test
	public void aWorkOpensItsDetailWhereItIsLiked() throws Exception {
		Map<String, Object> post = post(wang, "作品", "1");
		file(post, upload("old.png", 40, 30), "1", "旧的");
		Map<String, Object> work = file(post, upload("new.png", 40, 30), "1", "新的");
		FriendUserInfoDialog dialog = profile();
		GridView works = (GridView) dialog.findViewById(R.id.list_photo_grid);
		// Item 0 is new.png, the later file, which is why the detail's text is awaited as 新的.
		works.performItemClick(null, 0, 0);
		OtherPostDetailDialog detail = waitForDialog(OtherPostDetailDialog.class);
		waitUntil(() -> text(detail, R.id.tv_tail_content).equals("新的"));
		detail.findViewById(R.id.btn_like).performClick();
		waitForToast("点赞成功！");
		assertEquals("1", server.find("files", "id", work.get("id")).get("likeNumber"));
		assertEquals("1赞", text(detail, R.id.tv_dt_like_number));

		// the picture to edit is handed to the post screen once
		Bimp.clearAll();
		detail.findViewById(R.id.btn_edit).performClick();
		assertEquals(AddPostActivity.class.getName(), waitForStarted().getComponent().getClassName());
		assertEquals(1, Bimp.tempSelectBitmap.size());
	}

	@Test
	public void aMemberWithNoWorksCanBeFollowedAndALiftOnTheWorksLoadsNothing() throws Exception {
		List<String> pages = new ArrayList<>();
		server.route("post/findPagePostListByMemberId", r -> {
			pages.add(r.get("pageNo"));
			return DopeServer.status("0", "暂无更多作品！", null);
		});
		FriendUserInfoDialog dialog = profile();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_add_att).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_add_friend).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_unread_files).getVisibility());
		View works = dialog.findViewById(R.id.list_photo_grid);
		// A down and up at one point is a lift with no drag; after a second of main looper and a
		// second of sleep for background work, the paging route has recorded nothing.
		touch(works, MotionEvent.ACTION_DOWN, 50, 50);
		touch(works, MotionEvent.ACTION_UP, 50, 50);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Thread.sleep(1000);
		assertEquals(0, pages.size());
	}

	@Test
	public void aLoadMorePastTheLastWorkSaysSoAndAsksForThatPageAgain() throws Exception {
		file(post(wang, "作品", "1"), upload("a.png", 40, 30), "1", "");
		List<String> pages = new ArrayList<>();
		server.route("post/findPagePostListByMemberId", r -> {
			pages.add(r.get("pageNo"));
			return DopeServer.ok("查询成功", new ArrayList<>());
		});
		View refresh = profile().findViewById(R.id.refresh_view);
		pull(refresh, -300);
		waitForToast("暂无更多作品！");
		waitUntil(() -> refresh.findViewById(R.id.list_photo_grid).getTranslationY() == 0);
		pull(refresh, -300);
		waitUntil(() -> pages.size() == 2);
		// The empty page does not move the page counter, so the second pull asks for page 1 again.
		assertEquals(List.of("1", "1"), pages);
	}

	@Test
	public void levelShowsTheBadgesAndThePointsWithinTheLevel() {
		Map<String, Object> row = server.find("members", "id", me);
		row.put("integralValue", "300");
		row.put("integralLevel", "7");
		MemberLevelDialog dialog = new MemberLevelDialog(host, R.style.dialog_untran, me);
		dialog.show();
		// 400 in tv_pb_max shows the level data has arrived; the progress and badge checks rely on
		// this wait.
		waitUntil(() -> "400".equals(((TextView) dialog.findViewById(R.id.tv_pb_max)).getText().toString()));
		// 300 points is the start of the level, not one point into it
		assertEquals(0, ((ProgressBar) dialog.findViewById(R.id.regularprogressbar)).getProgress());
		ViewGroup badges = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.level_list_horizontal)).getChildAt(0);
		// Level 7 shows as two badges in the row's first child, level_5 then level_2.
		assertEquals(2, badges.getChildCount());
		assertEquals(R.drawable.level_5, shadowOf(((ImageView) badges.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.level_2, shadowOf(((ImageView) badges.getChildAt(1)).getDrawable()).getCreatedFromResId());
	}
}
