/*
 * Tests SplashActivity's startup choices as DopeServer's settings and tables change. With no
 * update and no ads it goes to LoginActivity, or to MainActivity once logged in, and ads open
 * AdvertisementActivity with their list. A newer server version shows an update dialog: later
 * skips it, a failed download goes on, and an APK not signed like the app is deleted before
 * startup continues. Helpers read the started activity's class name and wait for a showing dialog
 * with a given title.
 */
package com.alvebex.dope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.alvebex.dope.entity.AdFiles;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.version.NewVersion;

import dope.server.DopeServer;

public class SplashActivityTest extends AppTest {

	private static String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/**
	 * Polls until the latest dialog is showing and its alertTitle has this text; a hidden dialog,
	 * or one with another title, does not match.
	 */
	private static Dialog waitForDialog(String title) {
		waitUntil(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			TextView shown = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.alertTitle);
			return shown != null && title.equals(shown.getText().toString());
		});
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void withoutUpdateOrAdsGoesToLoginOrMain() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), started(waitForStarted()));

		logIn(member("13800000001", "pw", "甲"), "13800000001", "甲");
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent main = waitForStarted();
		assertEquals(MainActivity.class.getName(), started(main));
		// The default here is -1, so 0 shows the splash put tadid 0 into the intent.
		assertEquals(0, main.getIntExtra("tadid", -1));
	}

	@Test
	public void adsOpenTheAdScreenWithTheirList() {
		server.insert("ads", DopeServer.row("resource", "ad1.png"));
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent ad = waitForStarted();
		assertEquals(AdvertisementActivity.class.getName(), started(ad));
		@SuppressWarnings("unchecked")
		List<AdFiles> ads = (List<AdFiles>) ad.getSerializableExtra("adList");
		assertEquals("ad1.png", ads.get(0).getResource());
	}

	@Test
	public void sameOrOlderServerVersionShowsNoUpdate() {
		// Version 1.0 counts as not newer, so no dialog appears and startup goes straight on.
		server.settings.put("version", "1.0");
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), started(waitForStarted()));
	}

	@Test
	public void laterSkipsTheUpdate() {
		server.settings.put("version", "1.1");
		server.settings.put("versionContent", "新功能");
		Robolectric.buildActivity(SplashActivity.class).setup();
		Dialog update = waitForDialog("逗噗更新");
		assertEquals("新功能", ((TextView) update.findViewById(R.id.message)).getText().toString());
		update.findViewById(R.id.button2).performClick();
		assertEquals(LoginActivity.class.getName(), started(waitForStarted()));
	}

	@Test
	public void downloadedApkNotSignedLikeTheAppIsDeletedAndStartupGoesOn() throws Exception {
		server.settings.put("version", "2.0");
		// The download succeeds, but these four bytes are not a package signed like the app.
		Files.write(new File(server.uploads, "dope.apk").toPath(), new byte[] { 1, 2, 3, 4 });
		Robolectric.buildActivity(SplashActivity.class).setup();
		Dialog update = waitForDialog("逗噗更新");
		assertFalse("the update dialog is not cancelled by a tap outside", isCancelable(update));
		update.findViewById(R.id.button1).performClick();
		Dialog install = waitForDialog("下载通知");
		// The download lands in alvebex_dope under external storage. It exists while the install
		// prompt shows and is gone after button1 is pressed.
		File apk = new File(Environment.getExternalStorageDirectory(), "alvebex_dope");
		assertTrue(apk.exists());
		install.findViewById(R.id.button1).performClick();
		assertFalse(apk.exists());
		assertEquals(LoginActivity.class.getName(), started(waitForStarted()));
	}

	@Test
	public void failedDownloadGoesOnWithoutTheInstallPrompt() {
		// No dope.apk is in uploads here, so the download fails, startup continues and no dialog
		// is left showing.
		server.settings.put("version", "2.0");
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitForDialog("逗噗更新").findViewById(R.id.button1).performClick();
		assertEquals(LoginActivity.class.getName(), started(waitForStarted()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void newVersionPromptsOnlyForADownloadedApkAndInstallsItOnlyIfSignedLikeTheApp() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitForStarted();
		// NewVersion runs on the splash after it has already moved on: first with no apk on the
		// server, then with the four-byte one.
		new NewVersion(splash, splash, HttpUtil.download_url, "新功能").checkUpdateVersion();
		waitForDialog("逗噗更新").findViewById(R.id.button1).performClick();
		assertEquals("a failed download goes on", MainActivity.class.getName(), started(waitForStarted()));
		Files.write(new File(server.uploads, "dope.apk").toPath(), new byte[] { 1, 2, 3, 4 });
		new NewVersion(splash, splash, HttpUtil.download_url, "新功能").checkUpdateVersion();
		waitForDialog("逗噗更新").findViewById(R.id.button1).performClick();
		// The progress dialog must be replaced by the next alert before its positive button can be
		// pressed.
		waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(MainActivity.class.getName(), started(waitForStarted()));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "alvebex_dope").exists());
	}

	/**
	 * True if the dialog closes on back or on a tap outside.
	 */
	private static boolean isCancelable(Dialog dialog) {
		return org.robolectric.Shadows.shadowOf(dialog).isCancelable()
				|| org.robolectric.Shadows.shadowOf(dialog).isCancelableOnTouchOutside();
	}
}
