/*
 * Stand-in for the photo SDK's DrawMosaicView (com.js.photosdk, not served by any registry): shows a
 * picture; a finger paints the mosaic picture over it along its stroke. Until something is
 * painted, getMosaicBitmap() answers the picture unchanged.
 */
package com.js.photosdk.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.js.photosdk.operate.OperateUtils;

public class DrawMosaicView extends View {

	private Bitmap result;
	private Canvas canvas;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastX;
	private float lastY;

	public DrawMosaicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(30);
	}

	public void setMosaicBrushWidth(int width) {
		paint.setStrokeWidth(width);
	}

	/**
	 * 读取path的图片，等比缩小到能放进fitTo，作为底图；返回底图（画的时候用它的副本）
	 */
	public Bitmap setMosaicBackgroundResource(String path, DrawMosaicView fitTo) {
		Bitmap background = new OperateUtils(null).compressionFiller(path, fitTo);
		if (background == null) {
			return null;
		}
		result = background.copy(Bitmap.Config.ARGB_8888, true);
		canvas = new Canvas(result);
		invalidate();
		return background;
	}

	/**
	 * 马赛克图，和底图一样大
	 */
	public void setMosaicResource(Bitmap mosaic) {
		paint.setShader(new BitmapShader(mosaic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	}

	/**
	 * 打好马赛克的图（新图）；没打过时就是底图
	 */
	public Bitmap getMosaicBitmap() {
		return result == null ? null : result.copy(Bitmap.Config.ARGB_8888, false);
	}

	private float left() {
		return (getWidth() - result.getWidth()) / 2f;
	}

	private float top() {
		return (getHeight() - result.getHeight()) / 2f;
	}

	@Override
	protected void onDraw(Canvas viewCanvas) {
		if (result != null) {
			viewCanvas.drawBitmap(result, left(), top(), null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (result == null || paint.getShader() == null) {
			return false;
		}
		float x = event.getX() - left();
		float y = event.getY() - top();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = x;
			lastY = y;
		}
		canvas.drawLine(lastX, lastY, x, y, paint);
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}
}
