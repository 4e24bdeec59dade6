package com.alvebex.dope.dialog;

import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alvebex.dope.AppTest;
import com.alvebex.dope.MainActivity;
import com.alvebex.dope.entity.Files;
import com.google.gson.Gson;

import dope.server.DopeServer;

/** Posts and files on the server, and the dialogs a test opens over a project activity. */
public abstract class DialogTest extends AppTest {

	/** The activity the dialogs open over. */
	protected Activity host() {
		// A new activity is built on each call; dialogs from separate calls have separate hosts.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** A w x h picture stored on the server ("png" or "gif"); answers its name. */
	protected String upload(String name, int w, int h) throws Exception {
		// A new TYPE_INT_RGB image starts all black.
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// The format is the text after the last dot: "h.png" is written as png.
		ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), new File(server.uploads, name));
		return name;
	}

	/** A post of this member, as the server's PostApi keeps it. */
	protected Map<String, Object> post(String memberId, String title, String type) {
		// A fixed createDate and jurisdiction "1" keep the posts alike from test to test.
		return server.insert("posts", DopeServer.row("memberId", memberId, "title", title, "content", "", "type", type,
				"jurisdiction", "1", "createDate", "2024-01-01 10:00:00"));
	}

	/** A file added to the post by its poster. */
	protected Map<String, Object> file(Map<String, Object> post, String resource, String type, String content) {
		// fileWidth and fileHeight are always 40 x 30, whatever size the upload has.
		return server.insert("files", DopeServer.row("postId", post.get("id"), "memberId", post.get("memberId"),
				"resource", resource, "type", type, "title", post.get("title"), "content", content, "postType",
				post.get("type"), "createDate", "2024-01-01 10:00:00", "fileWidth", "40", "fileHeight", "30",
				"likeNumber", "0", "screenshot", ""));
	}

	/** The file as a feed hands it to a dialog. */
	protected static Files files(Map<String, Object> row) {
		// The JSON round trip matches map keys to Files fields by name.
		Gson gson = new Gson();
		return gson.fromJson(gson.toJson(row), Files.class);
	}

	protected static Dialog latest() {
		return ShadowDialog.getLatestDialog();
	}

	/** A view in the popup window shown last, once it shows. */
	protected static View popup(int id) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Waits until the popup shows and holds the view, so the returned view is non-null.
		waitUntil(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing()
				&& app.getLatestPopupWindow().getContentView().findViewById(id) != null);
		return app.getLatestPopupWindow().getContentView().findViewById(id);
	}

	protected static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	protected static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and event time are both now; there are no meta keys.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// The event goes back to the pool and must not be used after this.
		event.recycle();
	}

	/** Waits until a dialog of this class shows, and answers the newest. */
	protected static <T extends Dialog> T waitForDialog(Class<T> type) {
		Dialog[] found = new Dialog[1];
		waitUntil(() -> {
			// The last matching shown dialog wins, so the newest is returned.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (type.isInstance(dialog) && dialog.isShowing()) {
					found[0] = dialog;
				}
			}
			return found[0] != null;
		});
		return type.cast(found[0]);
	}
}
