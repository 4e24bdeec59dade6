/*
 * Stand-in for the photo SDK's ImageObject (com.js.photosdk, not served by any registry): one
 * picture laid on an OperateView, placed by its centre.
 */
package com.js.photosdk.operate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public class ImageObject {

	protected Bitmap bitmap;
	protected float centerX;
	protected float centerY;

	ImageObject(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	void moveTo(float x, float y) {
		centerX = x;
		centerY = y;
	}

	RectF bounds() {
		if (bitmap == null) {
			return new RectF(centerX, centerY, centerX, centerY);
		}
		return new RectF(centerX - bitmap.getWidth() / 2f, centerY - bitmap.getHeight() / 2f,
				centerX + bitmap.getWidth() / 2f, centerY + bitmap.getHeight() / 2f);
	}

	void draw(Canvas canvas) {
		if (bitmap != null) {
			RectF bounds = bounds();
			canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
		}
	}
}
