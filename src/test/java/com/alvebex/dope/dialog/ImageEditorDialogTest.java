/*
 * Each test saves a picture as the one item waiting to join a post, then starts the add-post
 * screen in edit mode so it opens the image editor on that item. The test opens one tool dialog
 * from the editor, works it with clicks and synthetic finger strokes, confirms, and publishes. The
 * published file is decoded from the server's uploads folder, and its size or pixels are checked.
 * Native graphics mode makes the bitmaps really paint, so pixel values can be compared; open sets
 * activity, editor and item, and every test calls it first.
 */
package com.alvebex.dope.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alvebex.dope.AppTest;
import com.alvebex.dope.R;
import com.alvebex.dope.activity.AddPostActivity;
import com.alvebex.dope.photo.utils.Bimp;
import com.alvebex.dope.photo.utils.ImageItem;
import com.alvebex.dope.utils.FileUtils;

import dope.server.DopeServer;

/** Each editor changes the picture a member adds to a post, and the upload carries the change. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditorDialogTest extends AppTest {

	/**
	 * A mid blue, far enough from green, white, grey and black for assertColor's tolerance to tell
	 * them apart.
	 */
	private static final int BLUE = Color.rgb(40, 90, 200);

	private AddPostActivity activity;
	private ImageEditorDialog editor;
	private ImageItem item;

	/** A 200 x 150 picture of this colour, striped black and white every 2 pixels if stripes. */
	private static Bitmap picture(int color, boolean stripes) {
		// The bitmap is 200 x 150, so the tests can give positions in picture pixels.
		Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		for (int x = 0; stripes && x < 200; x++) {
			for (int y = 0; y < 150; y++) {
				// Columns whose x mod 4 is 0 or 1 are black and those at 2 or 3 are white, so with
				// stripes the base colour is fully covered.
				bitmap.setPixel(x, y, x % 4 < 2 ? Color.BLACK : Color.WHITE);
			}
		}
		return bitmap;
	}

	/** The picture waits for an edit (isEdit) to join post 1: the screen opens the editor on it. */
	private void open(Bitmap picture) {
		// External storage is marked mounted before the picture is saved through FileUtils.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String uid = member("13800000002", "secret2", "小红");
		logIn(uid, "13800000002", "小红");
		server.insert("posts", DopeServer.row("memberId", uid, "title", "猫", "content", "", "type", "1"));
		item = new ImageItem();
		item.setImagePath(FileUtils.saveBitmap(picture, RuntimeEnvironment.getApplication(), "/editwb.jpeg"));
		// The add-post screen takes its selected pictures from this static list.
		Bimp.tempSelectBitmap.add(item);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddPostActivity.class).putExtra("sourceType", 2)
				.putExtra("isEdit", true).putExtra("postId", "1").putExtra("title", "猫");
		activity = Robolectric.buildActivity(AddPostActivity.class, intent).setup().get();
		editor = shown(ImageEditorDialog.class);
		// The editor is ready once resizeBmp is set; the tool dialogs also guard on their own
		// loaded bitmaps.
		waitUntil(() -> editor.resizeBmp != null);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Dialog> T shown(Class<T> type) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Searches from the newest shown dialog back, and answers null if no dialog of that type
		// was shown.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (type.isInstance(dialogs.get(i))) {
				return (T) dialogs.get(i);
			}
		}
		return null;
	}

	private <T extends Dialog> T tool(int id, Class<T> type) {
		editor.findViewById(id).performClick();
		return shown(type);
	}

	/** A finger from (x1, y1) to (x2, y2). */
	private static void stroke(View view, float x1, float y1, float x2, float y2) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
		// Ten evenly spaced moves: a stroke from x 20 to 180 advances 16 pixels per step.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** Picks the colour at this stop (0 red ... 4 blue ... 7 black) of the colour picker. */
	private static void pickColor(Dialog dialog, int stop) {
		View picker = dialog.findViewById(R.id.colorPickerView);
		// r is half the picker's shorter side. Stops 0 to 7 are spaced evenly from x = r to x =
		// width - r along the middle, and the zero-length stroke is a tap there.
		float r = Math.min(picker.getWidth(), picker.getHeight()) / 2f;
		float x = r + (picker.getWidth() - 2 * r) * stop / 7;
		stroke(picker, x, r, x, r);
	}

	private static void ok(Dialog dialog) {
		// Idling first lets pending work finish before OK; idling after it lets the save finish.
		ShadowLooper.idleMainLooper();
		dialog.findViewById(R.id.tv_ok).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** OK in the editor, publish, and answer the uploaded picture. */
	private Bitmap publish() {
		ok(editor);
		click(activity, R.id.tv_add);
		waitForStarted();
		// The post started with no files, so the first files row is the published picture.
		String resource = (String) server.table("files").get(0).get("resource");
		return BitmapFactory.decodeFile(new File(server.uploads, resource).getPath());
	}

	private static void assertColor(int expected, int actual) {
		// Each channel may differ by less than 40, which allows for loss in saving and scaling; a
		// failure shows the actual colour in hex.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
	}

	@Test
	public void cropMakesASmallerPicture() {
		open(picture(BLUE, false));
		ImageCropDialog crop = tool(R.id.ll_crop, ImageCropDialog.class);
		waitUntil(() -> crop.resizeBmp != null);
		View view = crop.findViewById(R.id.cropmageView);
		// The picture is fitted into the view keeping its aspect ratio and centred, so picture
		// pixel p maps to left + p * scale.
		float scale = Math.min(view.getWidth() / 200f, view.getHeight() / 150f);
		float left = (view.getWidth() - 200 * scale) / 2, top = (view.getHeight() - 150 * scale) / 2;
		// the frame starts a tenth in from each side; its bottom right corner moves 20 pixels in
		stroke(view, left + 180 * scale, top + 135 * scale, left + 160 * scale, top + 115 * scale);
		ok(crop);

		Bitmap uploaded = publish();
		assertEquals(140, uploaded.getWidth());
		assertEquals(100, uploaded.getHeight());
		assertEquals("140", server.table("files").get(0).get("fileWidth"));
	}

	@Test
	public void drawWithPenAndEraserInAColourAndSize() {
		open(picture(BLUE, false));
		ImageDrawDialog draw = tool(R.id.ll_draw, ImageDrawDialog.class);
		waitUntil(() -> draw.casualWaterUtil != null);
		View board = draw.findViewById(R.id.drawView);
		View size = draw.findViewById(R.id.view_customprogressbar_bar);
		// Stop 2 is taken as green, and tapping the left end of the size bar gives the thinnest
		// pen.
		pickColor(draw, 2);
		stroke(size, 0, 10, 0, 10);
		stroke(board, 20, 75, 180, 75);
		click(draw, R.id.tv_eraser1);
		// Halfway along the bar gives a thicker eraser, which erases the pen line from x 100
		// onward.
		stroke(size, size.getWidth() / 2f, 10, size.getWidth() / 2f, 10);
		stroke(board, 100, 75, 190, 75);
		ok(draw);

		Bitmap uploaded = publish();
		// The green line runs along row 75 from x 20. Ten pixels below it the picture is still
		// blue, and at x 150 the eraser has brought back the blue.
		assertColor(Color.GREEN, uploaded.getPixel(50, 75));
		assertColor(BLUE, uploaded.getPixel(50, 85));
		assertColor(BLUE, uploaded.getPixel(150, 75));
	}

	private static int roughness(Bitmap bitmap, int y) {
		int sum = 0;
		// Sums the red-channel change between neighbours from x 30 to 170 on one row. On untouched
		// stripes, 70 of the 140 pairs cross between black and white: about 70 x 255 = 17850.
		for (int x = 30; x < 170; x++) {
			sum += Math.abs(Color.red(bitmap.getPixel(x, y)) - Color.red(bitmap.getPixel(x + 1, y)));
		}
		return sum;
	}

	@Test
	public void mosaicPixelatesWhereTheFingerWent() {
		open(picture(Color.WHITE, true));
		ImageMosaiDialog mosaic = tool(R.id.ll_mosai, ImageMosaiDialog.class);
		waitUntil(() -> mosaic.resourceBmp != null);
		View view = mosaic.findViewById(R.id.mosaic);
		// The mosaic view shows the picture unscaled and centred, so these margins turn picture
		// pixels into view coordinates.
		float left = (view.getWidth() - 200) / 2f, top = (view.getHeight() - 150) / 2f;
		stroke(view, left + 20, top + 75, left + 180, top + 75);
		ok(mosaic);
		// OK in the mosaic dialog must not recycle the item's bitmap, because publishing still
		// uses the item.
		assertFalse(item.getBitmap().isRecycled());

		Bitmap uploaded = publish();
		// Row 75, where the finger went, must have less than half the change of the untouched row
		// 10.
		assertTrue(roughness(uploaded, 75) < roughness(uploaded, 10) / 2);
	}

	@Test
	public void emojiAndStickerLandOnThePicture() {
		open(picture(Color.GRAY, false));
		ImageStickerDialog sticker = tool(R.id.ll_sticker, ImageStickerDialog.class);
		waitUntil(() -> sticker.resizeBmp != null);
		click(sticker, R.id.ll_emoji);
		GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.gv_sticker);
		grid.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		// the emoji lands in the middle; the finger drags it 60 pixels left
		stroke(((ViewGroup) sticker.findViewById(R.id.mainLayout)).getChildAt(0), 100, 75, 40, 75);
		click(sticker, R.id.ll_sticker);
		grid.performItemClick(null, 0, 0);
		ok(sticker);

		Bitmap uploaded = publish();
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		// Each drawable's pixel at (24, 24) is compared with the published picture where the emoji
		// was dragged (x 40) and where the sticker stayed (x 100).
		assertColor(BitmapFactory.decodeResource(res, R.drawable.face_1).getPixel(24, 24), uploaded.getPixel(40, 75));
		assertColor(BitmapFactory.decodeResource(res, R.drawable.sticker_1).getPixel(24, 24), uploaded.getPixel(100, 75));
	}

	@Test
	public void textInTheChosenColour() {
		open(picture(Color.WHITE, false));
		ImageTextDialog text = tool(R.id.ll_text, ImageTextDialog.class);
		waitUntil(() -> text.resizeBmp != null);
		// Stop 4 is taken as blue.
		pickColor(text, 4);
		click(text, R.id.tv_add_text);
		Dialog input = ShadowDialog.getLatestDialog();
		((TextView) input.findViewById(R.id.et_input)).setText("Hi");
		input.findViewById(R.id.tv_dialog_yes).performClick();
		ok(text);

		Bitmap uploaded = publish();
		int blue = 0;
		// Counts clearly blue pixels in a 60 x 40 box around the picture's middle; more than 10
		// means the text was drawn in the chosen colour.
		for (int x = 70; x < 130; x++) {
			for (int y = 55; y < 95; y++) {
				int c = uploaded.getPixel(x, y);
				blue += Color.blue(c) > 180 && Color.red(c) < 90 && Color.green(c) < 90 ? 1 : 0;
			}
		}
		assertTrue(blue > 10);
	}

	@Test
	public void backOkTooEarlyAndTheTextInputLeaveThePicture() throws Exception {
		open(picture(BLUE, false));
		// The saved file's bytes, used to show that leaving the draw tool with back writes
		// nothing.
		byte[] before = Files.readAllBytes(new File(item.getImagePath()).toPath());
		ImageDrawDialog draw = tool(R.id.ll_draw, ImageDrawDialog.class);
		// Before the picture loads, OK and the eraser are ignored and the dialog stays open.
		click(draw, R.id.tv_ok); // before the picture has loaded: nothing to save or erase yet
		click(draw, R.id.tv_eraser1);
		assertTrue(draw.isShowing());
		waitUntil(() -> draw.casualWaterUtil != null);
		stroke(draw.findViewById(R.id.drawView), 20, 75, 180, 75);
		click(draw, R.id.tv_back);
		assertArrayEquals(before, Files.readAllBytes(new File(item.getImagePath()).toPath()));

		// no text can be saved or added early; the text input can be left with the back key
		ImageTextDialog text = tool(R.id.ll_text, ImageTextDialog.class);
		click(text, R.id.tv_ok);
		click(text, R.id.tv_add_text);
		// Before the picture loads, add-text opens no input dialog, so the text tool is still the
		// newest dialog.
		assertSame(text, ShadowDialog.getLatestDialog());
		waitUntil(() -> text.resizeBmp != null);
		click(text, R.id.tv_add_text);
		Dialog input = ShadowDialog.getLatestDialog();
		// The back key closes the text input without leaving it open.
		input.onBackPressed();
		assertFalse(input.isShowing());

		// nor can a sticker be saved or put on it early
		ImageStickerDialog sticker = tool(R.id.ll_sticker, ImageStickerDialog.class);
		click(sticker, R.id.tv_ok);
		click(sticker, R.id.ll_emoji);
		((GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gv_sticker)).performItemClick(null, 0, 0);
		// An early OK, and an emoji chosen before the picture loads, both leave the sticker dialog
		// open.
		assertTrue(sticker.isShowing());
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}
}
