package com.alvebex.dope.utils;

import android.graphics.Bitmap;

/**
 * 拍照或选图的结果
 */
public class PictureBean {

	private String pathName;

	private Bitmap bitmap;

	public PictureBean(String pathName, Bitmap bitmap) {
		this.pathName = pathName;
		this.bitmap = bitmap;
	}

	public String getPathName() {
		return pathName;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
