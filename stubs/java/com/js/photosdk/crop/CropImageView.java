/*
 * Stand-in for the photo SDK's CropImageView (com.js.photosdk, not served by any registry): shows a
 * picture with a crop frame (a tenth of each side cut off at first); dragging a corner resizes the
 * frame, dragging inside moves it; getCroppedImage() cuts the framed part out as a new picture.
 */
package com.js.photosdk.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

	private static final int MIN_SIZE = 20;

	private Bitmap bitmap;
	private Bitmap cornerBitmap;
	private int guidelines = 1;
	private boolean fixedAspectRatio;
	/** 裁剪框，图片像素坐标 */
	private final RectF crop = new RectF();
	private final Paint framePaint = new Paint();
	private final Paint shadePaint = new Paint();
	/** 0 移动，1-4 左上、右上、左下、右下角，-1 没按住 */
	private int dragging = -1;
	private boolean touching;
	private float lastX;
	private float lastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.WHITE);
		framePaint.setStrokeWidth(2);
		shadePaint.setColor(0x99000000);
	}

	public void setCropOverlayCornerBitmap(Bitmap cornerBitmap) {
		this.cornerBitmap = cornerBitmap;
		invalidate();
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		float dx = bitmap.getWidth() / 10f;
		float dy = bitmap.getHeight() / 10f;
		crop.set(dx, dy, bitmap.getWidth() - dx, bitmap.getHeight() - dy);
		if (fixedAspectRatio) {
			square();
		}
		invalidate();
	}

	/**
	 * 参考线：0 不显示，1 拖动时显示，2 一直显示
	 */
	public void setGuidelines(int guidelines) {
		this.guidelines = guidelines;
		invalidate();
	}

	/**
	 * true：裁剪框保持正方形
	 */
	public void setFixedAspectRatio(boolean fixedAspectRatio) {
		this.fixedAspectRatio = fixedAspectRatio;
		if (fixedAspectRatio && bitmap != null) {
			square();
			invalidate();
		}
	}

	/**
	 * 裁剪框里的部分（新图）
	 */
	public Bitmap getCroppedImage() {
		Rect rect = new Rect();
		crop.round(rect);
		Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, Math.max(1, rect.width()), Math.max(1, rect.height()));
		return cropped == bitmap ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : cropped;
	}

	private void square() {
		float side = Math.min(crop.width(), crop.height());
		crop.set(crop.centerX() - side / 2, crop.centerY() - side / 2, crop.centerX() + side / 2, crop.centerY() + side / 2);
	}

	/** 图片在控件里的缩放比例 */
	private float scale() {
		return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
	}

	private float left() {
		return (getWidth() - bitmap.getWidth() * scale()) / 2;
	}

	private float top() {
		return (getHeight() - bitmap.getHeight() * scale()) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null || getWidth() == 0) {
			return;
		}
		float scale = scale();
		RectF image = new RectF(left(), top(), left() + bitmap.getWidth() * scale, top() + bitmap.getHeight() * scale);
		canvas.drawBitmap(bitmap, null, image, null);
		RectF frame = new RectF(left() + crop.left * scale, top() + crop.top * scale, left() + crop.right * scale,
				top() + crop.bottom * scale);
		canvas.drawRect(image.left, image.top, image.right, frame.top, shadePaint);
		canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, shadePaint);
		canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, shadePaint);
		canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, shadePaint);
		canvas.drawRect(frame, framePaint);
		if (guidelines == 2 || (guidelines == 1 && touching)) {
			for (int i = 1; i < 3; i++) {
				float x = frame.left + frame.width() * i / 3;
				float y = frame.top + frame.height() * i / 3;
				canvas.drawLine(x, frame.top, x, frame.bottom, framePaint);
				canvas.drawLine(frame.left, y, frame.right, y, framePaint);
			}
		}
		if (cornerBitmap != null) {
			float w = cornerBitmap.getWidth() / 2f;
			float h = cornerBitmap.getHeight() / 2f;
			canvas.drawBitmap(cornerBitmap, frame.left - w, frame.top - h, null);
			canvas.drawBitmap(cornerBitmap, frame.right - w, frame.top - h, null);
			canvas.drawBitmap(cornerBitmap, frame.left - w, frame.bottom - h, null);
			canvas.drawBitmap(cornerBitmap, frame.right - w, frame.bottom - h, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		float scale = scale();
		// 换成图片像素坐标
		float x = (event.getX() - left()) / scale;
		float y = (event.getY() - top()) / scale;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			float reach = 24 / scale;
			float[][] corners = { { crop.left, crop.top }, { crop.right, crop.top }, { crop.left, crop.bottom },
					{ crop.right, crop.bottom } };
			dragging = crop.contains(x, y) ? 0 : -1;
			for (int i = 0; i < 4; i++) {
				if (Math.abs(x - corners[i][0]) <= reach && Math.abs(y - corners[i][1]) <= reach) {
					dragging = i + 1;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			drag(x - lastX, y - lastY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			dragging = -1;
			break;
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}

	private void drag(float dx, float dy) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (dragging == 0) {
			dx = Math.max(-crop.left, Math.min(w - crop.right, dx));
			dy = Math.max(-crop.top, Math.min(h - crop.bottom, dy));
			crop.offset(dx, dy);
			return;
		}
		if (dragging == 1 || dragging == 3) {
			crop.left = Math.max(0, Math.min(crop.right - MIN_SIZE, crop.left + dx));
		}
		if (dragging == 2 || dragging == 4) {
			crop.right = Math.min(w, Math.max(crop.left + MIN_SIZE, crop.right + dx));
		}
		if (dragging == 1 || dragging == 2) {
			crop.top = Math.max(0, Math.min(crop.bottom - MIN_SIZE, crop.top + dy));
		}
		if (dragging == 3 || dragging == 4) {
			crop.bottom = Math.min(h, Math.max(crop.top + MIN_SIZE, crop.bottom + dy));
		}
		if (fixedAspectRatio && dragging > 0) {
			square();
		}
	}
}
