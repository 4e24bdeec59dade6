/*
 * Drives the post detail dialog into its comment list against the test server, and checks both the
 * rows the server stores and the messages the detail dialog's handler receives. The first test
 * loads ten comments and pages in the rest. It then sends a plain comment and a reply, names a
 * friend, deletes a comment, and names a friend again with the separator erased. Each step is
 * awaited by counting messages in told. tapComment finds a comment by its text and scrolls it into
 * view first, since only visible rows have views to click.
 */
package com.alvebex.dope.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvebex.dope.R;
import com.alvebex.dope.entity.CommentReply;
import com.alvebex.dope.entity.Files;
import com.alvebex.dope.entity.MessageSendType;

import dope.server.DopeServer;

/** Comments on a post: paged, sent, replied to, with friends named, deleted; the feed's count follows. */
public class CommentTest extends DialogTest {

	/**
	 * Each MessageSendType the detail dialog's handler receives with what 9, in arrival order. The
	 * test counts them to know that a send or delete has finished.
	 */
	private final List<MessageSendType> told = new ArrayList<>();

	/**
	 * The comment inserted last; the table must not be empty.
	 */
	private Map<String, Object> last() {
		List<Map<String, Object>> comments = server.table("comments");
		return comments.get(comments.size() - 1);
	}

	/** Taps the text of the comment that reads so. */
	private static void tapComment(ListView list, String content) {
		tapComment(list, content, R.id.tv_content);
	}

	/** Taps this view (text or head) in the row of the comment that reads so. */
	private static void tapComment(ListView list, String content, int id) {
		// Positions 0 and count minus 1 are skipped because they are not comments: the count is
		// always two more than the comments shown. The last match is selected to scroll it into
		// view.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			if (((CommentReply) list.getAdapter().getItem(i)).getContent().equals(content)) {
				list.setSelection(i);
			}
		}
		View[] found = new View[1];
		waitUntil(() -> {
			// Rows are recycled, so the row is found among the visible children by its text, and
			// the requested view is taken from that same row.
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView text = (TextView) list.getChildAt(i).findViewById(R.id.tv_content);
				if (text != null && text.getText().toString().equals(content)) {
					found[0] = list.getChildAt(i).findViewById(id);
				}
			}
			return found[0] != null;
		});
		found[0].performClick();
		// Runs the work the click posted to the main looper before the test goes on.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void commentsArePagedSentRepliedNamedAndDeleted() throws Exception {
		String me = member("13800000001", "secret", "我");
		String author = member("13800000002", "secret", "作者");
		String red = member("13800000003", "secret", "小红");
		String wang = member("13800000004", "secret", "老王");
		server.find("members", "id", author).put("headImg", upload("h.png", 8, 8));
		// This member's head image is the same file as the author's; the fourth member has none.
		server.find("members", "id", wang).put("headImg", "h.png");
		logIn(me, "13800000001", "我");
		for (String friend : new String[] { author, red }) {
			// The logged-in member is a friend (status "2") of the author and one other member
			// only, so the picker lists two.
			server.insert("friends", DopeServer.row("memberId", me, "friendId", friend, "status", "2"));
		}
		Map<String, Object> post = post(author, "周末出游", "1");
		Files files = files(file(post, upload("a.png", 40, 30), "1", ""));
		// Position 2 is echoed back in the handler's messages.
		files.setMemberIds(author);
		files.setMianPosition(2);
		// Eleven comments by the author, then one by each of the two other members: thirteen in
		// all, in insertion order.
		for (int i = 1; i <= 11; i++) {
			server.insert("comments", DopeServer.row("postId", post.get("id"), "memberId", author, "content", "第" + i + "条",
					"type", "1"));
		}
		for (String[] other : new String[][] { { wang, "老王的" }, { red, "小红的" } }) {
			server.insert("comments", DopeServer.row("postId", post.get("id"), "memberId", other[0], "content", other[1], "type", "1"));
		}
		MainPostDetailDialog detail = new MainPostDetailDialog(host(), R.style.dialog_untran, files,
				new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 9) {
							told.add((MessageSendType) msg.obj);
						}
					}
				});
		detail.show();
		waitUntil(() -> text(detail, R.id.tv_tail_title).equals("周末出游"));
		detail.findViewById(R.id.send_comment).performClick();
		CommentListDialog dialog = waitForDialog(CommentListDialog.class);
		ListView list = (ListView) dialog.findViewById(R.id.comment_list_view);
		// The first page shows ten comments plus the two extra rows.
		waitUntil(() -> list.getAdapter().getCount() == 2 + 10);
		assertEquals(View.GONE, dialog.findViewById(R.id.tv_add_friend).getVisibility());
		dialog.findViewById(R.id.xlistview_footer_content).performClick();
		// After the footer tap all thirteen are shown (2 + 13 = 15), and the footer hint is back
		// to its idle text.
		waitUntil(() -> list.getAdapter().getCount() == 2 + 13
				&& text(dialog, R.id.xlistview_footer_hint_textview).equals("查看更多"));
		assertEquals("第1条", ((CommentReply) list.getAdapter().getItem(1)).getContent());
		// Adapter position i holds the i-th inserted comment, so the list runs oldest first.
		assertEquals("第11条", ((CommentReply) list.getAdapter().getItem(11)).getContent());
		// 老王 has the author's head image: his row, one reused as a finger scrolls down, opens his profile
		for (int i = 0; i < 40; i++) {
			// Forty scrolls of 50 pixels push the early rows off screen, so the tapped row is
			// drawn in a recycled view.
			list.scrollListBy(50);
		}
		tapComment(list, "老王的", R.id.head_img);
		FriendUserInfoDialog profile = waitForDialog(FriendUserInfoDialog.class);
		waitUntil(() -> text(profile, R.id.tv_username).equals("老王"));
		profile.dismiss();

		EditText input = (EditText) dialog.findViewById(R.id.et_comment_content);
		dialog.findViewById(R.id.tv_send_comment).performClick();
		waitForToast("请输入评论内容！");
		// This comment's author has no head image, so tapping it starts no reply: the next send
		// stores a null fatherId.
		tapComment(list, "小红的"); // no head image: no reply
		input.setText("好看 & 赞#1");
		dialog.findViewById(R.id.tv_send_comment).performClick();
		waitUntil(() -> told.size() == 1);
		assertEquals("好看 & 赞#1", last().get("content"));
		assertEquals(me, last().get("memberId"));
		assertNull(last().get("fatherId"));
		assertEquals(1, told.get(0).getType());
		// A new comment is reported as type 1 at the feed position given to files.
		assertEquals(2, told.get(0).getPosition());

		// a reply to the author's last comment
		tapComment(list, "第11条");
		// The reply is prefilled with the tapped comment's author name and a colon. That prefix is
		// stripped, so only the appended text is stored.
		waitUntil(() -> input.getText().toString().equals("作者: "));
		input.append("谢谢");
		dialog.findViewById(R.id.tv_send_comment).performClick();
		waitUntil(() -> told.size() == 2);
		assertEquals("谢谢", last().get("content"));
		// Row 10 is the eleventh inserted comment, the one that was tapped.
		assertEquals(server.table("comments").get(10).get("id"), last().get("fatherId"));

		// friends named with @, in pinyin order: 小红 (x) before 作者 (z)
		input.setText("@");
		CommentFriendSelectDialog picker = waitForDialog(CommentFriendSelectDialog.class);
		ListView friends = (ListView) picker.findViewById(R.id.list_view);
		// The friends are sorted by their first letter, and the first item falls under X.
		assertEquals("X", ((com.alvebex.dope.entity.FriendChildren) friends.getAdapter().getItem(0)).getSortLetters());
		friends.performItemClick(null, 0, 0);
		picker.findViewById(R.id.tv_frined_finish).performClick();
		waitUntil(() -> !picker.isShowing());
		assertEquals("@小红: ", input.getText().toString());
		input.append("一起去");
		dialog.findViewById(R.id.tv_send_comment).performClick();
		waitUntil(() -> told.size() == 3);
		// A comment naming a friend is stored as type 4, with the friend's id in memberIds and
		// only the text after the prefix as content.
		assertEquals("4", last().get("type"));
		assertEquals(red, last().get("memberIds"));
		assertEquals("一起去", last().get("content"));
		assertNull(last().get("fatherId"));

		// one's own last comment is deleted
		Object mine = last().get("id");
		tapComment(list, "一起去");
		popup(R.id.bt_file_delete).performClick();
		waitUntil(() -> told.size() == 4);
		// A deletion is reported as type 0.
		assertEquals(0, told.get(3).getType());
		assertNull(server.find("comments", "id", mine));

		// a friend named, then the separator deleted: the whole text is the comment
		input.setText("@");
		CommentFriendSelectDialog again = waitForDialog(CommentFriendSelectDialog.class);
		((ListView) again.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
		again.findViewById(R.id.tv_frined_finish).performClick();
		waitUntil(() -> input.getText().toString().equals("@小红: "));
		// In the prefilled text, positions 3 and 4 hold the colon and the space. Deleting them and
		// appending one character gives the four-character text below. Without the separator the
		// whole text is stored as content, yet the friend is still named in memberIds.
		input.getText().delete(3, 5);
		input.append("好");
		dialog.findViewById(R.id.tv_send_comment).performClick();
		waitUntil(() -> told.size() == 5);
		assertEquals("@小红好", last().get("content"));
		assertEquals(red, last().get("memberIds"));
	}

	/** A deleted post: add-friend, tapped before the comments' answer, does nothing; an empty friend list is told. */
	@Test
	public void beforeTheCommentsAndWithNoFriends() {
		String me = member("13800000001", "secret", "我");
		logIn(me, "13800000001", "我");
		CommentListDialog dialog = new CommentListDialog(host(), R.style.dialog_untran,
				files(DopeServer.row("postId", "9", "postType", "1")), null);
		dialog.show();
		// Add-friend shows until the comments' answer arrives.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_add_friend).getVisibility());
		dialog.findViewById(R.id.tv_add_friend).performClick();
		waitForToast("逗噗不存在，可能已经删除！");
		// For this test only, the friend list request answers with an empty list.
		server.route("member/friendNoPageList", r -> DopeServer.ok("查询成功", new ArrayList<>()));
		((EditText) dialog.findViewById(R.id.et_comment_content)).setText("@");
		waitForToast("您还没有好友！");
		// The newest dialog is not showing, so no empty picker is left open.
		assertFalse(latest().isShowing());
	}
}
