/*
 * Stand-in for the photo SDK's TextObject (com.js.photosdk, not served by any registry): text laid
 * on an OperateView; commit() draws it in its colour and typeface.
 */
package com.js.photosdk.operate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TextObject extends ImageObject {

	private final String text;
	private final float textSize;
	private int color = Color.BLACK;
	private Typeface typeface = Typeface.DEFAULT;

	TextObject(String text, float textSize) {
		super(null);
		this.text = text;
		this.textSize = textSize;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * 字体名，null为默认字体
	 */
	public void setTypeface(String typeface) {
		this.typeface = typeface == null ? Typeface.DEFAULT : Typeface.create(typeface, Typeface.NORMAL);
	}

	/**
	 * 按文字、颜色、字体画出文字图
	 */
	public void commit() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTextSize(textSize);
		paint.setTypeface(typeface);
		String[] lines = text.split("\n");
		float width = 1;
		for (String line : lines) {
			width = Math.max(width, paint.measureText(line));
		}
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float lineHeight = metrics.descent - metrics.ascent;
		bitmap = Bitmap.createBitmap((int) Math.ceil(width), (int) Math.ceil(lineHeight * lines.length),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], 0, i * lineHeight - metrics.ascent, paint);
		}
	}
}
