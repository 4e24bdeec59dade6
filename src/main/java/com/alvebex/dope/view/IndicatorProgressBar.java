package com.alvebex.dope.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 横向进度条，进度的位置上方有一个指示图标，图标上写着实际的数值（如积分）
 */
public class IndicatorProgressBar extends ProgressBar {

	private Drawable indicator;
	private int actualProgress;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndicatorProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * 指示图标，画之前要设置好bounds
	 */
	public void setProgressIndicator(Drawable indicator) {
		this.indicator = indicator;
		if (indicator != null) {
			setPadding(getPaddingLeft(), indicator.getBounds().height(), getPaddingRight(), getPaddingBottom());
		}
		invalidate();
	}

	/**
	 * 图标上显示的数值
	 */
	public void setActualProgress(int actualProgress) {
		this.actualProgress = actualProgress;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (indicator == null || getMax() <= 0) {
			return;
		}
		int barWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int x = getPaddingLeft() + barWidth * getProgress() / getMax();
		int w = indicator.getBounds().width();
		int h = indicator.getBounds().height();
		canvas.save();
		canvas.translate(x - w / 2f, 0);
		indicator.draw(canvas);
		canvas.drawText(String.valueOf(actualProgress), w / 2f, h * 0.6f, textPaint);
		canvas.restore();
	}
}
