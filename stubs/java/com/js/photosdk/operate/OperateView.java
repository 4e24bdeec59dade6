/*
 * Stand-in for the photo SDK's OperateView (com.js.photosdk, not served by any registry): shows a
 * picture with stickers and text laid on it; a touch picks the top one and drags it, a tap on a
 * text tells the listener.
 */
package com.js.photosdk.operate;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class OperateView extends View {

	public interface MyListener {
		void onClick(TextObject textObject);
	}

	private final Bitmap background;
	private final List<ImageObject> objects = new ArrayList<ImageObject>();
	private final Paint framePaint = new Paint();
	private boolean multiAdd;
	private MyListener listener;
	private ImageObject selected;
	private float lastX;
	private float lastY;
	private boolean moved;

	public OperateView(Context context, Bitmap background) {
		super(context);
		this.background = background;
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.WHITE);
		framePaint.setStrokeWidth(2);
	}

	/**
	 * true：可以放多个；false：新放的替换旧的
	 */
	public void setMultiAdd(boolean multiAdd) {
		this.multiAdd = multiAdd;
	}

	public void addItem(ImageObject object) {
		if (!multiAdd) {
			objects.clear();
		}
		objects.add(object);
		selected = object;
		invalidate();
	}

	/**
	 * 定稿：去掉选中框，之后画出来的就是成图
	 */
	public void save() {
		selected = null;
		invalidate();
	}

	public void setOnListener(MyListener listener) {
		this.listener = listener;
	}

	int backgroundWidth() {
		return background.getWidth();
	}

	int backgroundHeight() {
		return background.getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(background, 0, 0, null);
		for (ImageObject object : objects) {
			object.draw(canvas);
		}
		if (selected != null) {
			canvas.drawRect(selected.bounds(), framePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selected = null;
			for (int i = objects.size() - 1; i >= 0; i--) {
				if (objects.get(i).bounds().contains(x, y)) {
					selected = objects.get(i);
					break;
				}
			}
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (selected != null) {
				selected.moveTo(selected.centerX + x - lastX, selected.centerY + y - lastY);
				moved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved && selected instanceof TextObject && listener != null) {
				listener.onClick((TextObject) selected);
			}
			break;
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}
}
