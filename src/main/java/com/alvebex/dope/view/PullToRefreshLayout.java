package com.alvebex.dope.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 我的作品的下拉刷新、上拉加载：就是会员主页的FriendHomePullToRefreshLayout，只是监听器收到的是这个类。
 * 内容是PullableGridView（Pullable，也是FriendHomePullable）
 */
public class PullToRefreshLayout extends FriendHomePullToRefreshLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		super.setOnRefreshListener(new FriendHomePullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(FriendHomePullToRefreshLayout layout) {
				listener.onRefresh(PullToRefreshLayout.this);
			}

			@Override
			public void onLoadMore(FriendHomePullToRefreshLayout layout) {
				listener.onLoadMore(PullToRefreshLayout.this);
			}
		});
	}
}
