package com.alvebex.dope.photo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 选中的一张图片：文件路径和位图
 */
public class ImageItem {

	private String imagePath;

	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	/**
	 * 换了文件，位图也跟着换成新文件的
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
		this.bitmap = null;
	}

	public Bitmap getBitmap() {
		if (bitmap == null && imagePath != null) {
			bitmap = BitmapFactory.decodeFile(imagePath);
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
