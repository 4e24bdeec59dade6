/*
 * Stand-in for the photo SDK's PaintBrush (com.js.photosdk, not served by any registry): colour and
 * size of the brush. The brush is drawn as a round stroke; its picture is kept but not stamped.
 */
package com.js.photosdk.scrawl;

import android.graphics.Bitmap;

public class PaintBrush {

	int color;
	int size;
	int sizeTypeNo;
	Bitmap bitmap;

	public void setPaintColor(int color) {
		this.color = color;
	}

	/**
	 * 笔的粗细（像素）
	 */
	public void setPaintSize(int size) {
		this.size = size;
	}

	public void setPaintSizeTypeNo(int sizeTypeNo) {
		this.sizeTypeNo = sizeTypeNo;
	}

	public void setPaintBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
