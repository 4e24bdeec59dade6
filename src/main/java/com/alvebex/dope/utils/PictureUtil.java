package com.alvebex.dope.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class PictureUtil {

	/**
	 * 下载网络图片
	 */
	public static Bitmap getURLimage(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		InputStream in = conn.getInputStream();
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		conn.disconnect();
		return bitmap;
	}

	/**
	 * 把头像存到handImg目录，返回文件路径；失败返回""
	 */
	public static String saveBitmap(Context context, Bitmap bitmap) {
		File file = new File(FileUtils.createDir("handImg"), System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 按控件宽度等比缩放图片
	 */
	public static Bitmap adjustmentBitmap(Bitmap bitmap, ImageView imageView) {
		int width = imageView.getWidth();
		if (width <= 0 || bitmap.getWidth() <= 0) {
			return bitmap;
		}
		int height = (int) ((long) bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, Math.max(1, height), true);
	}
}
