/*
 * Tests the friend screens against the in-process server: searching members, answering friend
 * requests, matching device contacts, and listing friends and follows. A small ContentProvider
 * answers contact queries. Each test sets its static rows, and it is registered under the contacts
 * authority before the contacts page opens. Each test starts signed in as 我 with number 10001
 * saved in preferences, seeds members and friends rows, opens a screen, waits for its list to
 * reach a row count, and then reads or clicks freshly bound row views.
 */
package com.alvebex.dope.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvebex.dope.AppTest;
import com.alvebex.dope.R;
import com.alvebex.dope.dialog.AddFriendDialog;
import com.alvebex.dope.dialog.FriendUserInfoDialog;
import com.alvebex.dope.dialog.MyLoadingDialog;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;

import dope.server.DopeServer;

/** The add-friend page, search, requests, contacts, friends and follows. */
public class FriendsTest extends AppTest {

	/** The device's contacts: name and phone of each. */
	public static class Contacts extends ContentProvider {
		/**
		 * Name and phone pairs that every query returns, one cursor row per entry. The array is
		 * static so the helper can set it before the provider is registered; it is empty by
		 * default.
		 */
		static String[][] rows = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Rows are added against the projection the caller asked for, so each entry must have
			// as many values as the projection has columns, or MatrixCursor throws. Selection,
			// arguments and sort order are ignored.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes are not supported: insert returns null, and delete and update report zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private String me;

	@Before
	public void signIn() {
		me = member("13800000001", "secret", "我");
		logIn(me, "13800000001", "我");
		// 10001 is the number the invite SMS body is checked to contain.
		PreferenceUtil.setString(RuntimeEnvironment.getApplication(), "number", "10001");
	}

	/**
	 * Adds a friends row from a to b. As the tests below read them, status 1 is a pending request,
	 * 2 an accepted friendship and 0 a refused request.
	 */
	private void friends(String a, String b, String status) {
		server.insert("friends", DopeServer.row("memberId", a, "friendId", b, "remark", "", "friendRemark", "",
				"status", status));
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * Waits until the adapter holds exactly the given number of items, so rows loaded by the
	 * screen's request are present before they are read.
	 */
	private static ListView list(Activity activity, int id, int rows) {
		ListView list = (ListView) activity.findViewById(id);
		waitUntil(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	/** The row's view as the list binds it. */
	private static View row(ListView list, int i) {
		// Binds a new view with no convert view, so it shows the adapter's current data rather
		// than whatever is on screen.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	private static void tap(ListView list, int i) {
		// Passes the freshly bound row as the clicked view, with i as both position and id.
		list.performItemClick(row(list, i), i, i);
	}

	/** Waits for the profile dialog and answers the number it shows. */
	private static String profileNumber() {
		// The shown number starts with the three-character prefix 逗号：, so a length above three
		// means the number itself has loaded. The dialog is dismissed so that later checks of the
		// latest dialog start fresh.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof FriendUserInfoDialog
				&& text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.douhao_number).length() > 3);
		String number = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.douhao_number);
		ShadowDialog.getLatestDialog().dismiss();
		return number;
	}

	@Test
	public void searchShowsFriendsAndOthersWithWhatWasTyped() {
		// The friend (status 2 toward me) and the second member both contain the typed text, and
		// the third does not. The & checks that the query reaches the server unchanged.
		String friend = member("13800000002", "x", "Tom & Jerry");
		member("13800000003", "x", "Tom & Jerry Jr");
		member("13800000004", "x", "Tom Hanks");
		friends(friend, me, "2");
		AddFriendMainActivity main = open(AddFriendMainActivity.class, new Intent());
		type(main, R.id.et_name, "Tom & Jerry");
		click(main, R.id.tv_search);
		Intent started = waitForStarted();
		assertEquals("Tom & Jerry", started.getStringExtra("queryValue"));
		UserSearchActivity search = open(UserSearchActivity.class, started);
		// The two matches are listed with the friend first as 已是好友 and the other member as 添加好友,
		// whose status opens the add-friend dialog.
		ListView list = list(search, R.id.country_lvcountry, 2);
		assertEquals("已是好友", text(row(list, 0), R.id.tv_status));
		assertEquals("添加好友", text(row(list, 1), R.id.tv_status));
		row(list, 1).findViewById(R.id.tv_status).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AddFriendDialog);
		ShadowDialog.getLatestDialog().dismiss();
		tap(list, 0);
		assertEquals("逗号：10002", profileNumber());
	}

	@Test
	public void aSearchRowReusedForAMemberOfUnknownRelationShowsNoOtherStatusOrHead() throws Exception {
		String tom = member("13800000002", "x", "Tom");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(server.uploads, "tom.png"));
		// Replaces the server's search route. Tom comes back with a head image and relation 1, and
		// Tony with neither.
		server.route("member/selectMemberByQueryValue", r -> DopeServer.ok("查询成功", List.of(
				DopeServer.row("id", tom, "username", "Tom", "headImg", "tom.png", "relation", "1"),
				DopeServer.row("id", member("13800000003", "x", "Tony"), "username", "Tony"))));
		ListView list = list(open(UserSearchActivity.class, new Intent().putExtra("queryValue", "To")), R.id.country_lvcountry, 2);
		waitUntil(() -> list.getChildCount() == 2);
		View row = list.getChildAt(0);
		ImageView head = (ImageView) row.findViewById(R.id.head_img);
		// Waits until Tom's downloaded head has replaced both the placeholder and the default
		// drawable.
		waitUntil(() -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.empty_photo
				&& shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.head_img);
		// Rebinds Tom's on-screen row to Tony. The status text must be cleared and the head reset
		// to the default drawable, not left showing Tom's.
		list.getAdapter().getView(1, row, list);
		assertEquals("", text(row, R.id.tv_status));
		assertEquals(R.drawable.head_img, shadowOf(head.getDrawable()).getCreatedFromResId());
		// Tony's avatar and status are tapped without a crash
		head.performClick();
		row.findViewById(R.id.tv_status).performClick();
	}

	@Test
	public void requestsAreAcceptedOrRefusedAndLeaveTheList() {
		String ann = member("13800000002", "x", "Ann");
		String bob = member("13800000003", "x", "Bob");
		friends(ann, me, "1");
		friends(bob, me, "1");
		NewAddFriendsActivity requests = open(NewAddFriendsActivity.class, new Intent());
		ListView list = list(requests, R.id.country_lvcountry, 2);
		assertEquals("Ann", text(row(list, 0), R.id.title));
		// Accepting Ann sets her row's status to 2 and removes her from the list, so Bob moves to
		// position 0.
		row(list, 0).findViewById(R.id.tv_status).performClick();
		waitForToast("添加成功！");
		assertEquals("2", server.find("friends", "memberId", ann).get("status"));
		assertEquals("Bob", text(row(list, 0), R.id.title));
		// Refusing Bob sets his status to 0 and leaves the list empty.
		row(list, 0).findViewById(R.id.delete).performClick();
		waitForToast("拒绝成功！");
		assertEquals("0", server.find("friends", "memberId", bob).get("status"));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void twoQuickAnswersEachTakeTheirOwnRequest() {
		String ann = member("13800000002", "x", "Ann");
		String bob = member("13800000003", "x", "Bob");
		friends(ann, me, "1");
		friends(bob, me, "1");
		ListView list = list(open(NewAddFriendsActivity.class, new Intent()), R.id.country_lvcountry, 2);
		// Both answers are clicked before either reply arrives. Each must act on the request its
		// row was bound to, accepting Ann and refusing Bob, even though the list shrinks in
		// between.
		row(list, 0).findViewById(R.id.tv_status).performClick();
		row(list, 1).findViewById(R.id.delete).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 0);
		assertEquals("2", server.find("friends", "memberId", ann).get("status"));
		assertEquals("0", server.find("friends", "memberId", bob).get("status"));
	}

	@Test
	public void aRowThatShowedAnotherRequestShowsOnlyTheRemarkAndHeadOfItsOwn() throws Exception {
		String ann = member("13800000002", "x", "Ann");
		// Ann has a head image and no remark, and Bob has the remark 我是Bob and no head image.
		// After Ann is accepted, the first on-screen row is reused for Bob: his remark must show
		// and his head must fall back to the default.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(server.uploads, "ann.png"));
		server.find("members", "id", ann).put("headImg", "ann.png");
		friends(ann, me, "1");
		friends(member("13800000003", "x", "Bob"), me, "1");
		// Index 1 is Bob's request, since it was inserted second.
		server.table("friends").get(1).put("remark", "我是Bob");
		ListView list = list(open(NewAddFriendsActivity.class, new Intent()), R.id.country_lvcountry, 2);
		waitUntil(() -> list.getChildCount() == 2);
		ImageView head = (ImageView) list.getChildAt(0).findViewById(R.id.head_img);
		waitUntil(() -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.head_img);
		list.getChildAt(0).findViewById(R.id.tv_status).performClick();
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.remarks).getVisibility());
		assertEquals(R.drawable.head_img, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	/** Opens the contacts page from the add-friend page with these contacts on the device. */
	private static MobileContactActivity contacts(String[][] rows) {
		Contacts.rows = rows;
		// Registers the provider under the contacts authority after the rows are set, then opens
		// the contacts page through the add-friend page's button so that the intent this button
		// fires is the one used.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		click(open(AddFriendMainActivity.class, new Intent()), R.id.mobile_contact);
		return open(MobileContactActivity.class, waitForStarted());
	}

	@Test
	public void contactsAreFoundByTheNameTheyShow() {
		MobileContactActivity contacts = contacts(new String[][] { { "李雷", "13800000002" }, { "韩梅梅", "13900000009" } });
		ListView list = list(contacts, R.id.country_lvcountry, 2);
		// The filter matches by shown characters and by Latin letters: 韩 keeps 韩梅梅, and li keeps
		// only 李雷.
		type(contacts, R.id.filter_edit, "韩");
		assertEquals("韩梅梅", text(row(list, 0), R.id.title));
		type(contacts, R.id.filter_edit, "li");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("李雷", text(row(list, 0), R.id.title));
	}

	@Test
	public void contactsAreSortedFilteredAndInvitedOrAdded() {
		member("13800000002", "x", "Lilei");
		// Phones carry spaces and a +86 prefix. 13800000002 belongs to member Lilei, so 李雷 shows
		// 添加好友, while 韩梅梅 is not a member and shows 邀请. 韩梅梅 sorts before 李雷.
		MobileContactActivity contacts = contacts(new String[][] { { "李雷", "138 0000 0002" }, { "韩梅梅", "+86 139 0000 0009" } });
		ListView list = list(contacts, R.id.country_lvcountry, 2);
		assertEquals("韩梅梅", text(row(list, 0), R.id.title));
		assertEquals("邀请", text(row(list, 0), R.id.tv_status));
		assertEquals("李雷", text(row(list, 1), R.id.title));
		assertEquals("添加好友", text(row(list, 1), R.id.tv_status));
		// The digits 138 keep only 李雷, whose number is matched despite its spaces, and tapping it
		// opens the add-friend dialog.
		type(contacts, R.id.filter_edit, "138");
		assertEquals(1, list.getAdapter().getCount());
		tap(list, 0);
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AddFriendDialog);
		ShadowDialog.getLatestDialog().dismiss();
		type(contacts, R.id.filter_edit, "");
		// With the filter cleared, position 0 is 韩梅梅 again. Tapping her opens an SMS to her number
		// without the spaces and the +86 prefix.
		tap(list, 0);
		Intent sms = waitForStarted();
		assertEquals("smsto:13900000009", sms.getDataString());
		// The SMS body wraps the signed-in member's number 10001 in the app's share text.
		assertEquals(HttpUtil.tatil1 + "10001" + HttpUtil.tatil2 + HttpUtil.shareSms, sms.getStringExtra("sms_body"));
	}

	@Test
	public void friendsAreSortedAndTheFilteredOneIsDeleted() {
		String[] names = { "张三", "Bob", "李四" };
		for (int i = 0; i < names.length; i++) {
			// 张三, Bob and 李四 get phones ending 02, 03 and 04 in that order, each as an accepted
			// friend of mine.
			friends(me, member("1380000000" + (i + 2), "x", names[i]), "2");
		}
		UserFriendActivity friends = open(UserFriendActivity.class, new Intent());
		ListView list = list(friends, R.id.country_lvcountry, 3);
		// Bob sorts first under section B, then 李四, then 张三.
		assertEquals("B", text(row(list, 0), R.id.catalog));
		assertEquals("李四", text(row(list, 1), R.id.title));
		// zhang leaves only 张三 at position 0. Tapping that row opens the friend's profile, and
		// deleting it removes that friends row on the server.
		type(friends, R.id.filter_edit, "zhang");
		tap(list, 0);
		assertEquals("逗号：10002", profileNumber());
		row(list, 0).findViewById(R.id.delete).performClick();
		waitForToast("删除成功！");
		assertEquals(2, server.table("friends").size());
		assertNull(server.find("friends", "friendId", server.find("members", "username", "张三").get("id")));
		// The filtered list is empty after the delete, and clearing the filter shows the two
		// friends that remain.
		assertEquals(0, list.getAdapter().getCount());
		type(friends, R.id.filter_edit, "");
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void followsAreSortedFilteredAndOpenTheProfile() {
		String[] names = { "张三", "Bob" };
		for (int i = 0; i < names.length; i++) {
			server.insert("attentions", DopeServer.row("memberId", me, "attentionId",
					member("1380000000" + (i + 2), "x", names[i]), "remark", ""));
		}
		UserAttActivity follows = open(UserAttActivity.class, new Intent());
		ListView list = list(follows, R.id.att_list_view, 2);
		// Follows come from attentions rows. Bob sorts before 张三, and the filter 张 leaves 张三 at
		// position 0.
		assertEquals("Bob", text(row(list, 0), R.id.title));
		type(follows, R.id.att_edit, "张");
		tap(list, 0);
		assertEquals("逗号：10002", profileNumber());
	}

	@Test
	public void aRequestFromTheContactsReachesTheOtherMember() {
		String lilei = member("13800000002", "x", "Lilei");
		// Sends a request from the contacts page with a remark containing &, then signs in as
		// Lilei to check that it arrives under the sender's name with the remark unchanged.
		tap(list(contacts(new String[][] { { "李雷", "13800000002" } }), R.id.country_lvcountry, 1), 0);
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AddFriendDialog);
		Dialog add = ShadowDialog.getLatestDialog();
		type(add.getWindow().getDecorView(), R.id.remark, "我是小明 & 同学");
		add.findViewById(R.id.bt_add).performClick();
		waitForToast("成功添加申请！");
		logIn(lilei, "13800000002", "Lilei");
		ListView list = list(open(NewAddFriendsActivity.class, new Intent()), R.id.country_lvcountry, 1);
		assertEquals("我", text(row(list, 0), R.id.title));
		assertEquals("我是小明 & 同学", text(row(list, 0), R.id.remarks));
	}

	@Test
	public void emptySearchNoRequestsAndAFailedLoad() {
		AddFriendMainActivity main = open(AddFriendMainActivity.class, new Intent());
		// Searching with nothing typed shows a prompt instead of starting the search screen.
		click(main, R.id.tv_search);
		waitForToast("请输入名字、逗号或手机号！");
		NewAddFriendsActivity requests = open(NewAddFriendsActivity.class, new Intent());
		waitUntil(() -> requests.findViewById(R.id.ll_no_friend).getVisibility() == View.VISIBLE);
		// The loading dialog is a static field. Each opening's dialog is therefore read right
		// after open, before a later opening replaces it.
		assertFalse(NewAddFriendsActivity.myLoadingDialog.isShowing());
		// Member id 0 is refused as not signed in, and the loading dialog it showed is closed.
		logIn("0", "13800000009", "无名");
		open(NewAddFriendsActivity.class, new Intent());
		MyLoadingDialog refused = NewAddFriendsActivity.myLoadingDialog;
		waitForToast("请先登录！");
		assertFalse(refused.isShowing());
		// Port 1 on the loopback address refuses connections, so the load fails as a network
		// error. The loading dialog closes and the empty view shows.
		HttpUtil.url = "http://127.0.0.1:1/";
		NewAddFriendsActivity failed = open(NewAddFriendsActivity.class, new Intent());
		MyLoadingDialog loading = NewAddFriendsActivity.myLoadingDialog;
		waitForToast("网络不可用，请连接可用网络！");
		assertFalse(loading.isShowing());
		assertTrue(failed.findViewById(R.id.ll_no_friend).getVisibility() == View.VISIBLE);
		HttpUtil.url = server.url(); // an answer that can't be read is told as well
		server.route("member/applyFriendNoPageList", r -> {
			// Answers 200 with a JSON content type but an HTML body, and returns WRITTEN after
			// sending the response itself.
			DopeServer.send(r.exchange, 200, "application/json", "<html>".getBytes());
			return DopeServer.WRITTEN;
		});
		// Earlier toasts are cleared so the wait below cannot match the identical one already
		// shown.
		ShadowToast.reset();
		open(NewAddFriendsActivity.class, new Intent());
		waitForToast("网络不可用，请连接可用网络！");
	}
}
