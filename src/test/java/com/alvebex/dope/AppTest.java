package com.alvebex.dope;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.alvebex.dope.utils.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;

import dope.server.DopeServer;

/** Starts the stand-in server for each test and waits for the app's worker threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Started fresh in startServer and stopped in stopServer, so no rows carry over between tests.
	 */
	protected DopeServer server;

	/** The device's album (MediaStore): the pictures a test has put there, newest first. */
	public static class Media extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself. It is cleared before each test,
		 * and its index order is the order pictures were added.
		 */
		public static final List<String> paths = new ArrayList<String>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// Walks backwards so the last picture added becomes the first row.
			for (int i = paths.size() - 1; i >= 0; i--) {
				cursor.addRow(new Object[] { paths.get(i) });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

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

	/** Puts a w x h picture in the album. */
	protected static void album(int w, int h) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 90, 200));
		// Named by the current count, so each picture a test adds gets its own file, e.g. p0.png
		// and then p1.png.
		File file = new File(FileUtils.createDir("DCIM"), "p" + Media.paths.size() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Added only after the file is written and closed, so the album never lists a path with no
		// picture behind it.
		Media.paths.add(file.getPath());
	}

	@Before
	public void startServer() throws Exception {
		// Cleared before the provider is registered, so every test starts with an empty album.
		Media.paths.clear();
		org.robolectric.Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		server = new DopeServer(0).start();
		// HttpUtil's URLs are static and point the app at this test's server. They must be set
		// before any activity is built.
		HttpUtil.url = server.url();
		HttpUtil.download_url = server.url() + "file/showFile?url=dope.apk";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Glide keeps one instance and one disk cache a process, in this test's files: a later test gets its own. */
	@After
	public void forgetGlide() throws Exception {
		for (Field field : new Field[] { Glide.class.getDeclaredField("glide"),
				DiskLruCacheWrapper.class.getDeclaredField("wrapper") }) {
			field.setAccessible(true);
			// Both fields are static, so the target object is null.
			field.set(null, null);
		}
	}

	/** Runs the main looper (its clock moving on) until the condition holds, for at most ten seconds. */
	protected static void waitUntil(BooleanSupplier condition) {
		// Bounded by the wall clock, not the looper clock: the app's worker threads run in real
		// time.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Moving the looper clock on runs delayed posts such as timer ticks. The sleep gives
			// worker threads time to post their results.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The text of the newest toast (MyToast shows it in tips_msg), or null. */
	protected static String toast() {
		// No toast has been shown yet.
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		View view = ShadowToast.getLatestToast().getView();
		// Only works for toasts whose view holds tips_msg; a plain text toast has no such view.
		return ((TextView) view.findViewById(R.id.tips_msg)).getText().toString();
	}

	/** Waits for a toast with this text. */
	protected static void waitForToast(String text) {
		waitUntil(() -> text.equals(toast()));
	}

	/** Waits for the app to start another activity and answers its intent. */
	protected static Intent waitForStarted() {
		// A one-element array because the lambda cannot assign a local. The intent has to be kept,
		// since getNextStartedActivity takes it off the queue.
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Registers a member on the server and answers its id. */
	protected String member(String phone, String password, String username) {
		// The number is "1" plus the phone's last four digits, e.g. 13800000003 gives 10003. A
		// phone shorter than four characters throws here.
		return (String) server.insert("members", DopeServer.row("phone", phone, "password", password,
				"username", username, "number", "1" + phone.substring(phone.length() - 4), "headImg", "",
				"integralValue", "0", "integralLevel", "1")).get("id");
	}

	/** Logs this member in as LoginActivity would leave the prefs. */
	protected void logIn(String uid, String phone, String username) {
		android.content.Context context = RuntimeEnvironment.getApplication();
		PreferenceUtil.setBoolean(context, "isLogin", true);
		PreferenceUtil.setString(context, "uid", uid);
		PreferenceUtil.setString(context, "phone", phone);
		PreferenceUtil.setString(context, "username", username);
	}
}
