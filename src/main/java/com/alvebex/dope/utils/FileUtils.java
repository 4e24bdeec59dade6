package com.alvebex.dope.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

/**
 * 本地文件：缓存目录、图片保存和删除
 */
public class FileUtils {

	/**
	 * app在存储卡上的目录，以/结尾
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/alvebex_dope/";

	/**
	 * 在SDPATH下建目录
	 */
	public static File createDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		dir.mkdirs();
		return dir;
	}

	/**
	 * 删除图片文件，并通知图库
	 */
	public static void deleteImg(String path, Context context) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.delete()) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(file));
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 把图片存到SDPATH的dope目录，返回文件路径；失败返回null
	 */
	public static String saveBitmap(Bitmap bitmap, Context context, String fileName) {
		File file = new File(createDir("dope"), fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		saveImgToGallery(file, context);
		return file.getAbsolutePath();
	}

	/**
	 * 通知图库收录这个文件
	 */
	public static void saveImgToGallery(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(file));
		context.sendBroadcast(intent);
	}

	/**
	 * 文件后缀，不带点，如"gif"；没有后缀返回""
	 */
	public static String getFileSuffix(String name) {
		if (name == null || name.lastIndexOf('.') < 0) {
			return "";
		}
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/**
	 * 文件扩展名，带点，如".gif"；没有扩展名返回null
	 */
	public static String getFileExtension(String name) {
		if (name == null || name.lastIndexOf('.') < 0) {
			return null;
		}
		return name.substring(name.lastIndexOf('.'));
	}

	/**
	 * 删除目录下的所有文件，目录本身保留
	 */
	public static void deleteAllFiles(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteAllFiles(file);
			}
			file.delete();
		}
	}
}
