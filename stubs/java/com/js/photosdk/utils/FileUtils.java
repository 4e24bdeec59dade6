/*
 * Stand-in for the photo SDK's FileUtils (com.js.photosdk, not served by any registry): the one
 * member the app calls, writeImage.
 */
package com.js.photosdk.utils;

import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;

public class FileUtils {

	/**
	 * 把图片写到destPath（覆盖原文件）：.png写PNG，其余写JPEG，quality为压缩质量
	 */
	public static void writeImage(Bitmap bitmap, String destPath, int quality) {
		Bitmap.CompressFormat format = destPath.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try {
			FileOutputStream out = new FileOutputStream(destPath);
			bitmap.compress(format, quality, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
