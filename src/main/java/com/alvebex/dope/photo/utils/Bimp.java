package com.alvebex.dope.photo.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前选中、待处理的图片
 */
public class Bimp {

	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	public static void clearAll() {
		tempSelectBitmap.clear();
	}
}
