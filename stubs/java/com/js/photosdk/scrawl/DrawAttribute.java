/*
 * Stand-in for the photo SDK's DrawAttribute (com.js.photosdk, not served by any registry): the two
 * drawing modes the app uses.
 */
package com.js.photosdk.scrawl;

public class DrawAttribute {

	public enum DrawStatus {
		/** 画笔 */
		PEN_WATER,
		/** 橡皮：擦回原图 */
		PEN_ERASER
	}
}
