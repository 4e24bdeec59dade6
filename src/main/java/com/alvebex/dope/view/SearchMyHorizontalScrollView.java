package com.alvebex.dope.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alvebex.dope.adapter.SearchHorizontalListViewAdapter;

/**
 * 搜索页一篇侃啥的文件横条：和首页的一样，停止滚动时告诉监听者停在了左边、中间还是右边
 */
public class SearchMyHorizontalScrollView extends MyHorizontalScrollView {

	public interface SearOnScrollStopListner extends OnScrollStopListner {
	}

	public SearchMyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 换成适配器的前count项
	 */
	public void initDatas(SearchHorizontalListViewAdapter adapter, int count) {
		LinearLayout container = (LinearLayout) getChildAt(0);
		container.removeAllViews();
		for (int i = 0; i < count && i < adapter.getCount(); i++) {
			container.addView(adapter.getView(i, null, container));
		}
	}
}
