/*
 * Stand-in for the photo SDK's ScrawlTools (com.js.photosdk, not served by any registry): drawing on
 * a copy of a picture. The pen draws round strokes in the brush's colour and size; the eraser
 * brings the original picture back under its stroke.
 */
package com.js.photosdk.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;

public class ScrawlTools {

	final Bitmap board;
	private final Bitmap original;
	private final Canvas canvas;
	private final DrawingBoardView view;
	private Paint paint;
	private float lastX;
	private float lastY;

	public ScrawlTools(Context context, DrawingBoardView view, Bitmap bitmap) {
		this.view = view;
		original = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		board = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		canvas = new Canvas(board);
		view.tools = this;
		view.invalidate();
	}

	/**
	 * 换笔：PEN_WATER画笔，PEN_ERASER橡皮
	 */
	public void creatDrawPainter(DrawAttribute.DrawStatus status, PaintBrush brush) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(brush.size);
		if (status == DrawAttribute.DrawStatus.PEN_ERASER) {
			paint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		} else {
			paint.setColor(brush.color);
		}
	}

	/**
	 * 画好的图（新图）
	 */
	public Bitmap getBitmap() {
		return board.copy(Bitmap.Config.ARGB_8888, false);
	}

	void touch(int action, float x, float y) {
		if (paint == null) {
			return;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			lastX = x;
			lastY = y;
		}
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			canvas.drawLine(lastX, lastY, x, y, paint);
			lastX = x;
			lastY = y;
		}
		view.invalidate();
	}
}
