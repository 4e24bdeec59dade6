/*
 * Drives the post composer under Robolectric against the in-process server. Each test signs in one
 * member, puts pictures of given sizes in the album, picks them through the album and editor
 * dialogs, submits, and then reads the posts and files rows the server stored. pick expects the
 * album to hold a picture, since it clicks the album grid's first cell. The tests cover a
 * friends-only post with two pictures, an anonymous post carrying a GPS fix, adding to an existing
 * post, the empty-input prompts and the editor's back button.
 */
package com.alvebex.dope.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alvebex.dope.AppTest;
import com.alvebex.dope.MainActivity;
import com.alvebex.dope.R;
import com.alvebex.dope.dialog.ImageEditorDialog;
import com.alvebex.dope.dialog.SingleAlbumDialog;
import com.alvebex.dope.photo.utils.Bimp;
import com.alvebex.dope.photo.utils.ImageItem;
import com.alvebex.dope.utils.FileUtils;

import dope.server.DopeServer;

/**
 * Native graphics lets bitmaps made and decoded here keep their real sizes, which the stored file
 * widths are checked against.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddPostActivityTest extends AppTest {

	/**
	 * Id of the member signed in before each test; posts and files are checked to carry it as
	 * memberId.
	 */
	private String uid;

	@Before
	public void setUp() {
		// Storage is reported mounted before any screen starts, so picture copies such as those
		// counted in the handImg checks can be saved.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		uid = member("13800000001", "secret1", "小明");
		logIn(uid, "13800000001", "小明");
	}

	/**
	 * Scans the shown dialogs from newest to oldest and returns the latest one of the given type,
	 * or null if none was shown. pick compares two results by identity to spot a newly opened
	 * editor.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Dialog> T shown(Class<T> type) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (type.isInstance(dialogs.get(i))) {
				return (T) dialogs.get(i);
			}
		}
		return null;
	}

	/** The add cell, the newest album picture, the editor once it shows it, then its OK. */
	private static ImageEditorDialog pick(Activity activity) {
		// The editor already shown, if any, is kept so that the wait below ends only when a
		// different editor instance appears, not on one left over from an earlier pick.
		ImageEditorDialog before = shown(ImageEditorDialog.class);
		GridView grid = (GridView) activity.findViewById(R.id.noScrollgridview);
		// The add cell is the grid's last item: with two pictures already picked the adapter
		// counts three, so position 2 is clicked.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		// The cast fails the test at once if the add cell opened something other than the album.
		Dialog album = (SingleAlbumDialog) ShadowDialog.getLatestDialog();
		((GridView) album.findViewById(R.id.myGrid)).performItemClick(null, 0, 0);
		album.findViewById(R.id.ok_button).performClick();
		waitUntil(() -> shown(ImageEditorDialog.class) != before);
		ImageEditorDialog editor = shown(ImageEditorDialog.class);
		// Waits until the editor's picture view has a drawable, so the caller's next click acts on
		// a loaded picture.
		waitUntil(() -> ((ImageView) editor.findViewById(R.id.pictureShow)).getDrawable() != null);
		return editor;
	}

	private static AddPostActivity start(Class<? extends AddPostActivity> type, Intent intent) {
		// Retargets the intent to the given class, which may be AddAnonymousActivity, and runs
		// that screen through setup to the resumed state.
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	@Test
	public void newPostWithTwoPicturesForFriends() throws Exception {
		// Starts from the main screen's tab labelled 发布, so the composer gets the intent that tab
		// actually fires.
		TabWidget tabs = Robolectric.buildActivity(MainActivity.class).setup().get().getTabHost().getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if ("发布".equals(((TextView) tabs.getChildTabViewAt(i)).getText().toString())) {
				tabs.getChildTabViewAt(i).performClick();
			}
		}
		Intent intent = waitForStarted();
		assertEquals(AddPostActivity.class.getName(), intent.getComponent().getClassName());
		AddPostActivity activity = start(AddPostActivity.class, intent);
		album(200, 150);
		pick(activity).findViewById(R.id.tv_ok).performClick();
		album(120, 90);
		pick(activity).findViewById(R.id.tv_ok).performClick();
		// Two picked pictures plus the trailing add cell make three grid items.
		assertEquals(3, ((GridView) activity.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
		type(activity, R.id.et_title, "周末");
		type(activity, R.id.content, "去爬山 & 野餐");
		// Opens the visibility choice, picks friends only and closes it; the stored jurisdiction
		// of 2 below comes from that choice.
		click(activity, R.id.ll_jurisdiction);
		click(activity, R.id.ll_only_friend);
		click(activity, R.id.tv_finish);
		click(activity, R.id.tv_add);

		intent = waitForStarted();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// After a successful post the app goes back to MainActivity on tab 0.
		assertEquals(0, intent.getIntExtra("tadid", -1));
		Map<String, Object> post = server.table("posts").get(0);
		assertEquals(1, server.table("posts").size());
		assertEquals(uid, post.get("memberId"));
		assertEquals("周末", post.get("title"));
		assertEquals("去爬山 & 野餐", post.get("content"));
		assertEquals("2", post.get("jurisdiction"));
		List<Map<String, Object>> files = server.table("files");
		assertEquals(2, files.size());
		// Widths follow the pictures in the order they were picked: 200 first, then 120.
		assertEquals("200", files.get(0).get("fileWidth"));
		assertEquals("120", files.get(1).get("fileWidth"));
		assertEquals(post.get("id"), files.get(1).get("postId"));
		// The first file's resource name must point at a file the server saved in its upload
		// directory.
		assertTrue(new File(server.uploads, (String) files.get(0).get("resource")).isFile());
	}

	@Test
	public void anonymousPostCarriesThePostersLocation() throws Exception {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		// Enables GPS and sets a last-known fix at longitude 116.39, latitude 39.91; the anonymous
		// composer sends these, and the server stores them as text.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(116.39);
		location.setLatitude(39.91);
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		AddPostActivity activity = start(AddAnonymousActivity.class, new Intent().putExtra("sourceType", 1));
		album(100, 100);
		pick(activity).findViewById(R.id.tv_ok).performClick();
		type(activity, R.id.et_title, "楼下的猫");
		click(activity, R.id.tv_add);

		waitForStarted();
		Map<String, Object> post = server.table("posts").get(0);
		// An anonymous post is stored with type 2, and its files carry postType 2 as well.
		assertEquals("2", post.get("type"));
		assertEquals("116.39", post.get("longitude"));
		assertEquals("39.91", post.get("latitude"));
		assertEquals("2", server.table("files").get(0).get("postType"));
	}

	@Test
	public void addToAPostJoinsItUnderItsTitle() throws Exception {
		// Seeds a post by member 9. The composer then opens with sourceType 2 and that post's id
		// and title.
		Map<String, Object> post = server.insert("posts", DopeServer.row("memberId", "9", "title", "晚霞", "content", "",
				"type", "1", "jurisdiction", "1"));
		AddPostActivity activity = start(AddPostActivity.class,
				new Intent().putExtra("sourceType", 2).putExtra("postId", (String) post.get("id")).putExtra("title", "晚霞"));
		assertEquals("晚霞", ((android.widget.TextView) activity.findViewById(R.id.et_title)).getText().toString());
		// When adding to a post, the title comes from the intent and its field is disabled.
		assertFalse(activity.findViewById(R.id.et_title).isEnabled());
		album(80, 60);
		pick(activity).findViewById(R.id.tv_ok).performClick();
		click(activity, R.id.tv_add);

		waitForStarted();
		// No second post is created; the new file joins the seeded post, carrying its title and
		// the signed-in member's id.
		assertEquals(1, server.table("posts").size());
		Map<String, Object> file = server.table("files").get(0);
		assertEquals(post.get("id"), file.get("postId"));
		assertEquals("晚霞", file.get("title"));
		assertEquals(uid, file.get("memberId"));
	}

	@Test
	public void promptsAndTheEditorsBackButton() throws Exception {
		AddPostActivity activity = start(AddPostActivity.class, new Intent().putExtra("sourceType", 1));
		// An empty title is refused first; the missing-picture prompt shows only once a title is
		// typed.
		click(activity, R.id.tv_add);
		waitForToast("请输入标题！");
		type(activity, R.id.et_title, "空");
		click(activity, R.id.tv_add);
		waitForToast("请添加图片！");

		// back in the editor (type 2) deletes its copy and adds nothing
		album(60, 60);
		// Counts the handImg directory before picking. Opening the editor adds one copy, and back
		// in the editor removes it again, leaving only the add cell in the grid.
		int copies = FileUtils.createDir("handImg").list().length;
		ImageEditorDialog editor = pick(activity);
		assertEquals(copies + 1, FileUtils.createDir("handImg").list().length);
		editor.findViewById(R.id.tv_back).performClick();
		assertEquals(1, ((GridView) activity.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
		assertEquals(copies, FileUtils.createDir("handImg").list().length);
		// The album picture itself, at the first media path, is still on disk; only the copy is
		// removed.
		assertTrue(new File(Media.paths.get(0)).isFile());

		// a picture waiting for an edit (isEdit): the editor opens at once; back deletes it
		ImageItem waiting = new ImageItem();
		waiting.setImagePath(FileUtils.saveBitmap(Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888),
				RuntimeEnvironment.getApplication(), "/waitingwb.jpeg"));
		Bimp.tempSelectBitmap.add(waiting);
		start(AddPostActivity.class, new Intent().putExtra("sourceType", 2).putExtra("isEdit", true)
				.putExtra("postId", "1").putExtra("title", "晚霞"));
		editor = shown(ImageEditorDialog.class);
		editor.findViewById(R.id.tv_back).performClick();
		// Back removes both the waiting picture's file and its entry in the static Bimp list, so
		// the list is empty again for later tests.
		assertFalse(new File(waiting.getImagePath()).exists());
		assertTrue(Bimp.tempSelectBitmap.isEmpty());
	}
}
