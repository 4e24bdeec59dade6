package com.alvebex.dope.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * 可左滑的列表行：第一个子view是内容，第二个是藏在右边的菜单（如删除），左滑露出菜单。
 * 没有滑动也没有子view接手的点击，交给所在的列表当作点了这一行。
 */
public class SwipeView extends ViewGroup {

	public interface OnSwipeChangeListener {
		void onOpen(SwipeView swipeView);

		void onDown(SwipeView swipeView);

		void onClose(SwipeView swipeView);
	}

	private OnSwipeChangeListener listener;
	private final int touchSlop;
	private float downX;
	private int downScroll;
	private boolean dragging;
	private boolean childTook;

	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSwipeChangeListener(OnSwipeChangeListener listener) {
		this.listener = listener;
	}

	private int menuWidth() {
		return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View content = getChildAt(0);
		measureChild(content, widthMeasureSpec, heightMeasureSpec);
		if (getChildCount() > 1) {
			measureChild(getChildAt(1), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(content.getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(content.getMeasuredWidth(), content.getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View content = getChildAt(0);
		content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
		if (getChildCount() > 1) {
			getChildAt(1).layout(content.getMeasuredWidth(), 0, content.getMeasuredWidth() + menuWidth(),
					content.getMeasuredHeight());
		}
	}

	public void open() {
		scrollTo(menuWidth(), 0);
		if (listener != null) {
			listener.onOpen(this);
		}
	}

	public void close() {
		scrollTo(0, 0);
		if (listener != null) {
			listener.onClose(this);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downScroll = getScrollX();
			dragging = false;
			if (listener != null) {
				listener.onDown(this);
			}
			childTook = super.dispatchTouchEvent(ev);
			return true;
		}
		if (!dragging && action == MotionEvent.ACTION_MOVE && Math.abs(downX - ev.getX()) > touchSlop) {
			// 开始横向滑动：列表不再拦截，子view的按下取消
			dragging = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		}
		if (dragging) {
			int x = Math.max(0, Math.min(menuWidth(), (int) (downScroll + downX - ev.getX())));
			if (action == MotionEvent.ACTION_MOVE) {
				scrollTo(x, 0);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				if (x > menuWidth() / 2) {
					open();
				} else {
					close();
				}
			}
			return true;
		}
		super.dispatchTouchEvent(ev);
		if (action == MotionEvent.ACTION_UP && !childTook) {
			if (getScrollX() != 0) {
				close();
			} else if (getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) getParent();
				int position = list.getPositionForView(this);
				if (position != AdapterView.INVALID_POSITION) {
					list.performItemClick(this, position, list.getItemIdAtPosition(position));
				}
			}
		}
		return true;
	}
}
