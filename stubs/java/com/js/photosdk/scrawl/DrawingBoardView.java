/*
 * Stand-in for the photo SDK's DrawingBoardView (com.js.photosdk, not served by any registry): the
 * view a ScrawlTools draws on; it shows the board and hands touches to it.
 */
package com.js.photosdk.scrawl;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DrawingBoardView extends View {

	ScrawlTools tools;

	public DrawingBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (tools != null) {
			canvas.drawBitmap(tools.board, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (tools == null) {
			return false;
		}
		tools.touch(event.getAction(), event.getX(), event.getY());
		invalidate();
		return true;
	}
}
