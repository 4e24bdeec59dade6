package com.alvebex.dope.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 搜索页列表：和首页列表一样，在顶部下拉刷新，在底部上拉（或点底部）加载更多
 */
public class SearchMyListView extends MyListView {

	public interface SearchMyListViewListener extends MyListViewListener {
	}

	public SearchMyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 藏起底部的加载更多，setPullLoadEnable(true)再显示 */
	public void hideFooter() {
		setPullLoadEnable(false);
	}
}
