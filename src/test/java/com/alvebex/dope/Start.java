/*
 * Runs the app without a device against a DopeServer on the dope.port property, or on any free
 * port when that is 0. Each started intent is built into its activity and idled; the screen's name
 * and any new toasts are printed, and a PNG of its decor view is saved. The next started intent is
 * then taken from the shadow application.
 */
package com.alvebex.dope;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.alvebex.dope.utils.HttpUtil;

import dope.server.DopeServer;

/**
 * The host's part of ./start: runs the stand-in server, opens the app from its launcher activity,
 * follows every activity it starts, prints each screen and toast, and saves a picture of each screen
 * under target/screens/. Stops when no new screen has opened for a few seconds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		DopeServer server = new DopeServer(Integer.getInteger("dope.port", 0)).start();
		HttpUtil.url = server.url();
		HttpUtil.download_url = server.url() + "file/showFile?url=dope.apk";
		File screens = new File("target/screens");
		screens.mkdirs();
		Intent next = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		int shown = 0, toasts = 0;
		long quietSince = System.currentTimeMillis();
		// quietSince resets whenever a screen opens, so the loop ends five seconds after the last
		// one.
		while (System.currentTimeMillis() - quietSince < 5000) {
			if (next != null) {
				Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(screen, next).setup().get();
				System.out.println("screen: " + screen.getSimpleName());
				// Idling for 300 ms lets posted layout and drawing run before the picture is
				// taken.
				ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
				save(activity.getWindow().getDecorView(), new File(screens, ++shown + "-" + screen.getSimpleName() + ".png"));
				quietSince = System.currentTimeMillis();
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
			// toasts counts the toasts already printed, so each one prints once even as
			// shownToastCount grows.
			for (; toasts < ShadowToast.shownToastCount(); toasts++) {
				View view = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().get(toasts).getView();
				System.out.println("toast: " + ((TextView) view.findViewById(R.id.tips_msg)).getText());
			}
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		server.stop();
	}

	private static void save(View root, File file) throws Exception {
		// Both sides are kept at 1 or more because createBitmap refuses zero, which a view not yet
		// laid out would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  saved " + file);
	}
}
