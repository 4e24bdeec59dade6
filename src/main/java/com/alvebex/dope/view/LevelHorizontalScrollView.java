package com.alvebex.dope.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.alvebex.dope.adapter.LevelHorizontalListViewAdapter;

/**
 * 横排的等级图标
 */
public class LevelHorizontalScrollView extends HorizontalScrollView {

	public interface OnItemClickListener {
		void onClick(View view, int pos);
	}

	private final LinearLayout container;

	private OnItemClickListener onItemClickListener;

	public LevelHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container);
	}

	/**
	 * 点一个图标时通知listener
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/**
	 * 换成适配器的前count项
	 */
	public void initDatas(LevelHorizontalListViewAdapter adapter, int count) {
		container.removeAllViews();
		for (int i = 0; i < count && i < adapter.getCount(); i++) {
			final int pos = i;
			View item = adapter.getView(i, null, container);
			if (onItemClickListener != null) {
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemClickListener.onClick(v, pos);
					}
				});
			}
			container.addView(item);
		}
	}
}
