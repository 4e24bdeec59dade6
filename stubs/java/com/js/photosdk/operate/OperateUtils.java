/*
 * Stand-in for the photo SDK's OperateUtils (com.js.photosdk, not served by any registry): loads a
 * picture scaled to fit a view, and makes the sticker and text objects that an OperateView holds.
 */
package com.js.photosdk.operate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

public class OperateUtils {

	/** 位置：图片中心 */
	private static final int CENTER = 5;

	public OperateUtils(Activity activity) {
	}

	/**
	 * 读取path的图片，等比缩小到能放进fitTo（不放大）；读不出返回null
	 */
	public Bitmap compressionFiller(String path, View fitTo) {
		return fit(path, fitTo);
	}

	static Bitmap fit(String path, View fitTo) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int height = fitTo.getHeight() > 0 ? fitTo.getHeight() : Integer.MAX_VALUE;
		float scale = Math.min(1f, Math.min((float) fitTo.getWidth() / options.outWidth, (float) height / options.outHeight));
		int width = Math.max(1, Math.round(options.outWidth * scale));
		height = Math.max(1, Math.round(options.outHeight * scale));
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (options.inSampleSize * 2 * scale <= 1f) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		bitmap.recycle();
		return scaled;
	}

	/**
	 * 贴图：quadrant为5时放在图片中心，否则放在离左上角(x, y)处
	 */
	public ImageObject getImageObject(Bitmap bitmap, OperateView operateView, int quadrant, int x, int y) {
		ImageObject object = new ImageObject(bitmap);
		place(object, operateView, quadrant, x, y);
		return object;
	}

	/**
	 * 文字（\n换行），位置同getImageObject；还要setColor、commit后才画出来
	 */
	public TextObject getTextObject(String text, OperateView operateView, int quadrant, int x, int y) {
		TextObject object = new TextObject(text, Math.max(24, operateView.backgroundWidth() / 12));
		place(object, operateView, quadrant, x, y);
		return object;
	}

	private void place(ImageObject object, OperateView operateView, int quadrant, int x, int y) {
		if (quadrant == CENTER) {
			object.moveTo(operateView.backgroundWidth() / 2f, operateView.backgroundHeight() / 2f);
		} else {
			object.moveTo(x, y);
		}
	}
}
