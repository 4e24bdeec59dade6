package com.alvebex.dope.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.alvebex.dope.adapter.HorizontalScrollViewAdapter;

/**
 * 首页一篇逗噗的文件横条：停止滚动时告诉监听者停在了左边、中间还是右边
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public interface OnScrollStopListner {
		void onScrollToRightEdge(int position);

		void onScrollToMiddle(int position);

		void onScrollToLeftEdge(int position);

		void onScrollStoped(int position);
	}

	private static final int CHECK_DELAY = 100;

	private final LinearLayout container;
	private OnScrollStopListner listener;
	private int position;
	private int lastScrollX;

	private final Runnable scrollerTask = new Runnable() {
		@Override
		public void run() {
			if (lastScrollX != getScrollX()) {
				// 还在滚动，稍后再看
				startScrollerTask();
				return;
			}
			if (listener == null) {
				return;
			}
			listener.onScrollStoped(position);
			if (getScrollX() == 0) {
				listener.onScrollToLeftEdge(position);
			} else if (getScrollX() + getWidth() >= container.getWidth()) {
				listener.onScrollToRightEdge(position);
			} else {
				listener.onScrollToMiddle(position);
			}
		}
	};

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container);
	}

	/**
	 * 换成适配器的前count项
	 */
	public void initDatas(HorizontalScrollViewAdapter adapter, int count) {
		container.removeAllViews();
		for (int i = 0; i < count && i < adapter.getCount(); i++) {
			container.addView(adapter.getView(i, null, container));
		}
	}

	/**
	 * 手指抬起后开始看滚动什么时候停下
	 */
	public void startScrollerTask() {
		lastScrollX = getScrollX();
		removeCallbacks(scrollerTask);
		postDelayed(scrollerTask, CHECK_DELAY);
	}

	/**
	 * position：这一条在列表里的位置，回调时带回
	 */
	public void setOnScrollStopListner(int position, OnScrollStopListner listener) {
		this.position = position;
		this.listener = listener;
	}
}
