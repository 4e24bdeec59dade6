package com.alvebex.dope.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.alvebex.dope.adapter.LevelHorizontalListViewAdapter;

/**
 * 横排的等级图标
 */
public class LevelHorizontalScrollView extends HorizontalScrollView {

	private final LinearLayout container;

	public LevelHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container);
	}

	/**
	 * 换成适配器的前count项
	 */
	public void initDatas(LevelHorizontalListViewAdapter adapter, int count) {
		container.removeAllViews();
		for (int i = 0; i < count && i < adapter.getCount(); i++) {
			container.addView(adapter.getView(i, null, container));
		}
	}
}
