package com.alvebex.dope;

import static org.robolectric.Shadows.shadowOf;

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
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;

import dope.server.DopeServer;

/** Starts the stand-in server for each test and waits for the app's worker threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected DopeServer server;

	@Before
	public void startServer() throws Exception {
		server = new DopeServer(0).start();
		HttpUtil.url = server.url();
		HttpUtil.download_url = server.url() + "file/showFile?url=dope.apk";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper (its clock moving on) until the condition holds, for at most ten seconds. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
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
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		View view = ShadowToast.getLatestToast().getView();
		return ((TextView) view.findViewById(R.id.tips_msg)).getText().toString();
	}

	/** Waits for a toast with this text. */
	protected static void waitForToast(String text) {
		waitUntil(() -> text.equals(toast()));
	}

	/** Waits for the app to start another activity and answers its intent. */
	protected static Intent waitForStarted() {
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
