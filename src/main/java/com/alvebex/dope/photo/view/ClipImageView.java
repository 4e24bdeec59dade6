package com.alvebex.dope.photo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 头像裁剪：图片可以拖动，clip()取出中间方框里的部分
 */
public class ClipImageView extends ImageView {

	private final Paint border = new Paint();
	private final Matrix matrix = new Matrix();
	private float lastX, lastY;

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		border.setColor(Color.WHITE);
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeWidth(3);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		center();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 布局后控件才有高度：这时再居中
		center();
	}

	/**
	 * 图片居中
	 */
	private void center() {
		matrix.reset();
		if (getDrawable() instanceof BitmapDrawable && getWidth() > 0) {
			Bitmap bm = ((BitmapDrawable) getDrawable()).getBitmap();
			matrix.postTranslate((getWidth() - bm.getWidth()) / 2f, (getHeight() - bm.getHeight()) / 2f);
		}
		setImageMatrix(matrix);
	}

	/**
	 * 裁剪框：控件中间的正方形
	 */
	private RectF frame() {
		float side = Math.min(getWidth(), getHeight()) * 0.8f;
		float left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
		return new RectF(left, top, left + side, top + side);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			setImageMatrix(matrix);
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(frame(), border);
	}

	/**
	 * 裁剪框里的图片；没有图片返回null
	 */
	public Bitmap clip() {
		Drawable drawable = getDrawable();
		if (!(drawable instanceof BitmapDrawable)) {
			return null;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		RectF area = frame();
		inverse.mapRect(area);
		if (!area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
			return null;
		}
		return Bitmap.createBitmap(bitmap, (int) area.left, (int) area.top,
				Math.max(1, (int) area.width()), Math.max(1, (int) area.height()));
	}
}
