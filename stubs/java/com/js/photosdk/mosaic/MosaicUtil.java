/*
 * Stand-in for the photo SDK's MosaicUtil (com.js.photosdk, not served by any registry): the
 * pixelated copy of a picture that DrawMosaicView paints with.
 */
package com.js.photosdk.mosaic;

import android.graphics.Bitmap;

public class MosaicUtil {

	/**
	 * 马赛克图（新图）：每格取格中心的颜色，格宽为短边的1/20（至少4像素）
	 */
	public static Bitmap getMosaic(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int block = Math.max(4, Math.min(width, height) / 20);
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int top = 0; top < height; top += block) {
			for (int left = 0; left < width; left += block) {
				int color = pixels[Math.min(height - 1, top + block / 2) * width + Math.min(width - 1, left + block / 2)];
				for (int y = top; y < Math.min(height, top + block); y++) {
					for (int x = left; x < Math.min(width, left + block); x++) {
						pixels[y * width + x] = color;
					}
				}
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
