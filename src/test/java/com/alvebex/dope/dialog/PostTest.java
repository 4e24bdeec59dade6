/*
 * Drives the two file-detail dialogs under Robolectric against the DopeServer in server.
 * MainPostDetailDialog is opened as the feed opens it, with a Handler that copies each message
 * into told. OtherPostDetailDialog is opened as a member's works open it, with no Handler. Before
 * each test, the author has one post with two files and me is logged in; open() and detail()
 * return only once the post title has loaded. Several tests run once per dialog kind, replace
 * routes to force answers or repoint HttpUtil.url, and check both views and server rows.
 */
package com.alvebex.dope.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvebex.dope.MainActivity;
import com.alvebex.dope.R;
import com.alvebex.dope.activity.AddPostActivity;
import com.alvebex.dope.entity.Like;
import com.alvebex.dope.photo.utils.Bimp;
import com.alvebex.dope.utils.FileUtils;
import com.alvebex.dope.utils.HttpUtil;

import dope.server.DopeServer;

/** A file's detail: picture, swipes, likes; the author, editing, sharing and reporting. */
public class PostTest extends DialogTest {

	/**
	 * first and second are the post's two files in upload order, with the texts 第一张 and 第二张.
	 */
	private String me, author;
	private Map<String, Object> post, first, second;
	/** What the feed that opened the detail was told. */
	private final List<Message> told = new ArrayList<>();

	@Before
	public void twoFiles() throws Exception {
		me = member("13800000001", "secret", "我");
		author = member("13800000002", "secret", "作者");
		logIn(me, "13800000001", "我");
		post = post(author, "周末出游", "1");
		first = file(post, upload("a.png", 40, 30), "1", "第一张");
		second = file(post, upload("b.png", 40, 30), "1", "第二张");
	}

	/** The detail of a file, opened as the feed opens it: third post, first file. */
	private MainPostDetailDialog open(Activity host, Map<String, Object> row) {
		com.alvebex.dope.entity.Files files = files(row);
		// Feed slot 2 and file 0 are where the feed would have found this file; the like test
		// checks that the message echoes both back.
		files.setMianPosition(2);
		files.setPosition(0);
		files.setMemberIds((String) row.get("memberId"));
		files.setPostType((String) row.get("postType"));
		MainPostDetailDialog dialog = new MainPostDetailDialog(host, R.style.dialog_untran, files,
				new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						// Message.obtain copies the message because the Looper recycles the
						// original once handleMessage returns; keeping msg itself would leave a
						// cleared object in told.
						told.add(Message.obtain(msg));
					}
				});
		dialog.show();
		// The title shows only after the detail's data has arrived; returning earlier would let
		// clicks reach an empty dialog, the case aLikeBeforeTheDetailHasLoadedIsIgnored covers on
		// purpose.
		waitUntil(() -> text(dialog, R.id.tv_tail_title).equals(row.get("title")));
		return dialog;
	}

	/** The detail of a file as a feed (main) or a member's works open it. */
	private Dialog detail(Map<String, Object> row, boolean main) {
		if (main) {
			return open(host(), row);
		}
		Dialog dialog = new OtherPostDetailDialog(host(), R.style.dialog_untran, files(row));
		dialog.show();
		waitUntil(() -> text(dialog, R.id.tv_tail_title).equals(row.get("title")));
		return dialog;
	}

	private int likes(Object filesId) {
		int n = 0;
		for (Map<String, Object> like : server.table("likes")) {
			// Counts only me's likes of the file; every like row needs filesId and memberId, since
			// equals is called on them.
			n += like.get("filesId").equals(filesId) && like.get("memberId").equals(me) ? 1 : 0;
		}
		return n;
	}

	private static void swipe(View view, float dx) throws InterruptedException {
		Thread.sleep(600); // a swipe turns at most one page every 500 ms
		// No ACTION_UP follows: a down at x = 150 and one move by dx turn the page, negative dx to
		// the next file and positive to the previous one.
		touch(view, MotionEvent.ACTION_DOWN, 150, 100);
		touch(view, MotionEvent.ACTION_MOVE, 150 + dx, 100);
	}

	@Test
	public void detailSwipesThroughThePostAndLikesTellTheFeed() throws Exception {
		MainPostDetailDialog dialog = open(host(), first);
		assertEquals("作者", text(dialog, R.id.tail_username));
		assertEquals("第一张", text(dialog, R.id.tv_tail_content));
		assertEquals("赞", text(dialog, R.id.btn_like));

		dialog.findViewById(R.id.btn_like).performClick();
		// The like reaches the feed as one message whose what is 6 and whose obj is a Files with
		// the file's id and the slot set in open().
		waitUntil(() -> told.size() == 1);
		assertEquals(1, likes(first.get("id")));
		assertEquals("1赞", text(dialog, R.id.tv_dt_like_number));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.fl_like).getVisibility());
		com.alvebex.dope.entity.Files feedCopy = (com.alvebex.dope.entity.Files) told.get(0).obj;
		assertEquals(6, told.get(0).what);
		assertEquals(first.get("id"), feedCopy.getId());
		assertEquals(2, feedCopy.getMianPosition());
		assertEquals(0, feedCopy.getPosition());

		// the next file of the post: its own text, nobody's like, and a like of it stays out of the feed's slot
		swipe(dialog.findViewById(R.id.tail_img), -100);
		waitUntil(() -> text(dialog, R.id.tv_tail_content).equals("第二张"));
		// fl_like is hidden because nobody likes the second file yet. Its like is stored and
		// counted on the files row, but told stays at one, so the feed hears only about the file
		// it opened.
		assertEquals(View.GONE, dialog.findViewById(R.id.fl_like).getVisibility());
		ShadowToast.reset();
		dialog.findViewById(R.id.btn_like).performClick();
		waitForToast("点赞成功！");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, likes(second.get("id")));
		assertEquals(1, told.size());
		assertEquals("1", server.find("files", "id", second.get("id")).get("likeNumber"));

		// past the last file, and back to the first where the like is undone
		swipe(dialog.findViewById(R.id.tail_img), -100);
		waitForToast("赶快加入逗嘴！");
		swipe(dialog.findViewById(R.id.tail_img), 100);
		waitUntil(() -> text(dialog, R.id.tv_tail_content).equals("第一张"));
		// A second tap on the first file's like removes the row, tells the feed again and hides
		// the count at zero.
		dialog.findViewById(R.id.btn_like).performClick();
		waitUntil(() -> told.size() == 2);
		assertEquals(0, likes(first.get("id")));
		assertEquals(View.GONE, dialog.findViewById(R.id.tv_dt_like_number).getVisibility());
		swipe(dialog.findViewById(R.id.tail_img), 100);
		waitForToast("已经在第一页！");
	}

	@Test
	public void anEmptyRefusedBrokenOrLostPagePastTheLastFileClosesTheSpinnerAndPutsThePageBack() throws Exception {
		// page[0] is a holder the route reads at each request; null sends status 500 with the body
		// "null", since String.valueOf(null) gives that text.
		String[] page = new String[1];
		server.route("post/findPagePostListOneByPostId", r -> {
			DopeServer.send(r.exchange, page[0] == null ? 500 : 200, "application/json", String.valueOf(page[0]).getBytes(StandardCharsets.UTF_8));
			return DopeServer.WRITTEN;
		});
		for (boolean main : new boolean[] { true, false }) {
			View image = detail(first, main).findViewById(R.id.tail_img);
			// A success with an empty list, a refusal, a body that is not JSON, and the 500: each
			// must close the spinner and leave the file position where it was.
			for (String answer : new String[] { "{\"success\":true,\"statusCode\":\"1\",\"message\":\"查询成功\",\"data\":[]}",
					"{\"success\":false,\"statusCode\":\"0\",\"message\":\"请先登录！\",\"data\":null}", "<html>", null }) {
				page[0] = answer;
				swipe(image, -100);
				// Only the empty list gives the last-page toast, worded differently for the feed's
				// detail and the works' detail.
				if (answer != null && answer.contains("[]")) {
					waitForToast(main ? "赶快加入逗嘴！" : "赶快加入逗噗！");
				}
				waitUntil(() -> !latest().isShowing());
				ShadowToast.reset();
				swipe(image, 100); // the page number went back with it
				waitForToast("已经在第一页！");
			}
		}
	}

	@Test
	public void aPictureThatCannotBeFetchedClosesTheSpinner() throws Exception {
		// gone.png is named but never uploaded, so fetching its picture fails.
		Map<String, Object> gone = file(post, "gone.png", "1", "");
		for (boolean main : new boolean[] { true, false }) {
			Dialog dialog = detail(gone, main);
			View image = dialog.findViewById(R.id.tail_img);
			touch(image, MotionEvent.ACTION_DOWN, 20, 20);
			touch(image, MotionEvent.ACTION_UP, 20, 20);
			// The tap shows a MyLoadingDialog at once that must close on the failure; the edit
			// button likewise shows a dialog that closes.
			assertTrue(latest() instanceof MyLoadingDialog);
			waitUntil(() -> !latest().isShowing());
			dialog.findViewById(R.id.btn_edit).performClick();
			assertTrue(latest().isShowing());
			waitUntil(() -> !latest().isShowing());
		}
	}

	@Test
	public void aPictureFetchedAfterASwipeAwayIsNotTheOneViewed() throws Exception {
		// late holds a 20 by 10 picture while a.png is 40 wide, so the width read at the end tells
		// which picture the viewer got.
		byte[] late = Files.readAllBytes(new File(server.uploads, upload("late.png", 20, 10)).toPath());
		for (boolean main : new boolean[] { true, false }) {
			// Port 0 takes a free loopback port; the backlog of 5 holds the connections made while
			// nobody accepts, and the socket closes after each dialog kind.
			try (ServerSocket slow = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
				Dialog dialog = detail(first, main);
				View image = dialog.findViewById(R.id.tail_img);
				swipe(image, -100);
				Thread.sleep(300); // the second file is asked for; its picture then comes from a server
				HttpUtil.url = "http://127.0.0.1:" + slow.getLocalPort() + "/"; // that answers after the swipe back
				waitUntil(() -> text(dialog, R.id.tv_tail_content).equals("第二张"));
				Thread.sleep(300);
				HttpUtil.url = server.url();
				swipe(image, 100);
				waitUntil(() -> text(dialog, R.id.tv_tail_content).equals("第一张"));
				Thread.sleep(500);
				// Each connection waiting on the slow socket gets late as a full HTTP/1.0 answer.
				// The loop ends when none arrives within 500 ms, and a further 500 ms lets the
				// client act on what it got.
				slow.setSoTimeout(500);
				try {
					for (;;) {
						try (Socket socket = slow.accept()) {
							socket.getInputStream().read(new byte[4096]);
							socket.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + late.length + "\r\n\r\n").getBytes());
							socket.getOutputStream().write(late);
						}
					}
				} catch (SocketTimeoutException e) {
					Thread.sleep(500);
				}
				touch(image, MotionEvent.ACTION_DOWN, 20, 20);
				touch(image, MotionEvent.ACTION_UP, 20, 20);
				PicViewDialog picture = waitForDialog(PicViewDialog.class);
				// 40 is a.png's width, so the late 20-wide picture did not replace the file being
				// viewed.
				assertEquals(40, ((ImageView) picture.findViewById(R.id.myImageView)).getDrawable().getIntrinsicWidth());
				picture.dismiss();
			}
		}
	}

	@Test
	public void aLikeBeforeTheDetailHasLoadedIsIgnored() {
		MainPostDetailDialog dialog = new MainPostDetailDialog(host(), R.style.dialog_untran, files(first), null);
		dialog.show();
		// The like is clicked straight after show(), before the title wait, so no like row and no
		// count may result.
		dialog.findViewById(R.id.btn_like).performClick();
		waitUntil(() -> text(dialog, R.id.tv_tail_title).equals("周末出游"));
		assertEquals(0, server.table("likes").size());
		assertEquals(View.GONE, dialog.findViewById(R.id.tv_dt_like_number).getVisibility());
	}

	@Test
	public void detailOpensTheAuthorAddsEditsAndSharesOnce() throws Exception {
		MainPostDetailDialog dialog = open(host(), first);
		dialog.findViewById(R.id.tail_head_img).performClick();
		FriendUserInfoDialog profile = waitForDialog(FriendUserInfoDialog.class);
		assertEquals("作者", text(profile, R.id.tv_username));
		profile.dismiss();

		dialog.findViewById(R.id.btn_add_post).performClick();
		// Adding to the post starts AddPostActivity with the post's id, its title and sourceType
		// 2.
		Intent add = waitForStarted();
		assertEquals(AddPostActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(post.get("id"), add.getStringExtra("postId"));
		assertEquals("周末出游", add.getStringExtra("title"));
		assertEquals(2, add.getIntExtra("sourceType", 0));

		// With Bimp cleared, the edit must hand over one picture that exists as a file on disk.
		Bimp.clearAll();
		dialog.findViewById(R.id.btn_edit).performClick();
		Intent edit = waitForStarted();
		assertTrue(edit.getBooleanExtra("isEdit", false));
		assertEquals(post.get("id"), edit.getStringExtra("postId"));
		assertEquals(1, Bimp.tempSelectBitmap.size());
		assertTrue(new File(Bimp.tempSelectBitmap.get(0).getImagePath()).isFile());

		dialog.findViewById(R.id.btn_forward).performClick();
		popup(R.id.umeng_wechat).performClick();
		waitForToast("分享成功！");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Counts every shown toast whose tips_msg text is the share message, so a second success
		// toast from the same share fails the check.
		int shared = 0;
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			shared += "分享成功！".equals(((TextView) toast.getView().findViewById(R.id.tips_msg)).getText()) ? 1 : 0;
		}
		assertEquals(1, shared);

		// one's own file: the avatar opens one's own tab
		MainPostDetailDialog own = open(host(), file(post(me, "我的", "1"), upload("c.png", 40, 30), "1", ""));
		own.findViewById(R.id.tail_head_img).performClick();
		Intent mine = waitForStarted();
		assertEquals(MainActivity.class.getName(), mine.getComponent().getClassName());
		assertEquals(4, mine.getIntExtra("tadid", 0));
	}

	@Test
	public void reportIsStoredAgainstThePost() {
		MainPostDetailDialog dialog = open(host(), second);
		dialog.findViewById(R.id.iv_more).performClick();
		popup(R.id.bt_more_report).performClick();
		ReportDialog report = waitForDialog(ReportDialog.class);
		report.findViewById(R.id.tv_more_submit).performClick();
		waitForToast("请选择举报类型！");
		assertTrue(server.table("reports").isEmpty());

		dialog.findViewById(R.id.iv_more).performClick();
		popup(R.id.bt_more_report).performClick();
		report = waitForDialog(ReportDialog.class);
		// Two types are tapped and the stored type is the second one, 色情, kept with the post's id
		// and me.
		report.findViewById(R.id.tv_speech).performClick();
		report.findViewById(R.id.tv_pornographic).performClick();
		report.findViewById(R.id.tv_more_submit).performClick();
		waitForToast("举报成功，我们会尽快处理！");
		Map<String, Object> row = server.table("reports").get(0);
		assertEquals(post.get("id"), row.get("postId"));
		assertEquals(me, row.get("memberId"));
		assertEquals("色情", row.get("type"));
	}

	@Test
	public void likersListOpensAMembersProfile() {
		String other = member("13800000003", "secret", "路人");
		// Both like rows go straight into the table, author first; the list's first item is 路人,
		// the later row.
		server.insert("likes", DopeServer.row("memberId", author, "filesId", first.get("id")));
		server.insert("likes", DopeServer.row("memberId", other, "filesId", first.get("id")));
		MainPostDetailDialog dialog = open(host(), first);
		assertEquals("2赞", text(dialog, R.id.tv_dt_like_number));
		dialog.findViewById(R.id.fl_like).performClick();
		LikeListDialog likers = waitForDialog(LikeListDialog.class);
		ListView list = (ListView) likers.findViewById(R.id.like_list);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("路人", ((Like) list.getAdapter().getItem(0)).getUsername());
		list.performItemClick(null, 0, 0);
		FriendUserInfoDialog profile = waitForDialog(FriendUserInfoDialog.class);
		assertEquals("路人", text(profile, R.id.tv_username));
		assertEquals("逗号：" + server.find("members", "id", other).get("number"), text(profile, R.id.douhao_number));
	}

	@Test
	public void viewersZoomAndSaveAPictureAndAGifAndPlayAVideoFromTheCache() throws Exception {
		Activity host = host();
		MainPostDetailDialog dialog = open(host, first);
		View image = dialog.findViewById(R.id.tail_img);
		touch(image, MotionEvent.ACTION_DOWN, 20, 20);
		touch(image, MotionEvent.ACTION_UP, 20, 20);
		PicViewDialog picture = waitForDialog(PicViewDialog.class);
		ImageView zoom = (ImageView) picture.findViewById(R.id.myImageView);
		assertEquals(40, zoom.getDrawable().getIntrinsicWidth());
		picture.findViewById(R.id.iv_save).performClick();
		popup(R.id.bt_update).performClick();
		waitForToast("保存成功！");
		assertTrue(new File(FileUtils.SDPATH + "dope/a.png").isFile());

		Map<String, Object> gif = file(post, upload("g.gif", 40, 30), "1", "");
		dialog = open(host, gif);
		image = dialog.findViewById(R.id.tail_img);
		touch(image, MotionEvent.ACTION_DOWN, 20, 20);
		touch(image, MotionEvent.ACTION_UP, 20, 20);
		GifFindViewDialog gifView = waitForDialog(GifFindViewDialog.class);
		gifView.findViewById(R.id.iv_save).performClick();
		popup(R.id.bt_update).performClick();
		// The GIF is saved under the last part of its fetch URL, query included, and the file
		// exists before its bytes are all written.
		File saved = new File(FileUtils.SDPATH + "dope/showFile?url=g.gif");
		byte[] gifBytes = Files.readAllBytes(new File(server.uploads, "g.gif").toPath());
		waitUntil(() -> saved.length() == gifBytes.length); // the file is there before it is written
		assertArrayEquals(gifBytes, Files.readAllBytes(saved.toPath()));

		byte[] movie = new byte[200000];
		new Random(5).nextBytes(movie);
		Files.write(new File(server.uploads, "v.mp4").toPath(), movie);
		upload("v.jpeg", 40, 30); // the first frame
		dialog = open(host, file(post, "v.mp4", "2", "视频"));
		dialog.findViewById(R.id.video).performClick();
		VideoPlayDialog player = waitForDialog(VideoPlayDialog.class);
		// The video is cached under VideoCache, named the same way, and must equal the upload byte
		// for byte once playback shows.
		File cached = new File(FileUtils.SDPATH + "VideoCache/showFile?url=v.mp4");
		waitUntil(() -> player.findViewById(R.id.videoView).getVisibility() == View.VISIBLE);
		assertArrayEquals(movie, Files.readAllBytes(cached.toPath()));
	}

	@Test
	public void aVideoThatBreaksOffIsToldAndFetchedAgainAndOneWithNoLengthPlays() throws Exception {
		byte[] movie = new byte[200000];
		new Random(7).nextBytes(movie);
		Files.write(new File(server.uploads, "cut.mp4").toPath(), movie);
		int[] asked = { 0 };
		server.route("file/showFile", r -> {
			String name = String.valueOf(r.get("url"));
			// && skips the counter for other names. The first cut.mp4 request sees 0 before the
			// increment and is cut short; every later one goes to sendFile.
			if (name.equals("cut.mp4") && asked[0]++ > 0) {
				DopeServer.sendFile(r.exchange, new File(server.uploads, name)); // the rest, as its Range asks
			} else if (name.endsWith(".mp4")) {
				// cut.mp4 breaks off halfway the first time; whole.mp4 comes with no Content-Length
				r.exchange.sendResponseHeaders(200, name.equals("cut.mp4") ? movie.length : 0);
				r.exchange.getResponseBody().write(movie, 0, name.equals("cut.mp4") ? movie.length / 2 : movie.length);
			} else {
				DopeServer.send(r.exchange, 404, "text/plain", new byte[0]);
			}
			return DopeServer.WRITTEN;
		});
		Activity host = host();
		for (String name : new String[] { "cut.mp4", "whole.mp4" }) {
			MainPostDetailDialog dialog = open(host, file(post, name, "2", ""));
			File cached = new File(FileUtils.SDPATH + "VideoCache/showFile?url=" + name);
			dialog.findViewById(R.id.video).performClick();
			if (name.equals("cut.mp4")) {
				// The cut download closes the player with a toast and leaves no cached file, so
				// the second tap fetches again.
				VideoPlayDialog broken = waitForDialog(VideoPlayDialog.class);
				waitForToast("哎呀，这个视频被抛弃了");
				assertFalse(broken.isShowing());
				assertFalse(cached.exists());
				dialog.findViewById(R.id.video).performClick();
			}
			VideoPlayDialog player = waitForDialog(VideoPlayDialog.class);
			waitUntil(() -> player.findViewById(R.id.videoView).getVisibility() == View.VISIBLE);
			assertArrayEquals(movie, Files.readAllBytes(cached.toPath()));
		}
	}
}
