package com.alvebex.dope.listener;

import android.content.Context;
import android.os.Handler;

import com.alvebex.dope.view.FriendHomePullToRefreshLayout;

/**
 * 会员主页的下拉刷新和上拉加载：交给界面的handler，2刷新，1加载下一页
 */
public class FriendHomeLoadingListener implements FriendHomePullToRefreshLayout.OnRefreshListener {

	private static final int REFRESH_DATA_FINISH = 2;
	private static final int LOADING_DATA_FINISH = 1;

	private Handler handler;

	public FriendHomeLoadingListener(Context context, Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onRefresh(FriendHomePullToRefreshLayout pullToRefreshLayout) {
		handler.sendEmptyMessage(REFRESH_DATA_FINISH);
	}

	@Override
	public void onLoadMore(FriendHomePullToRefreshLayout pullToRefreshLayout) {
		handler.sendEmptyMessage(LOADING_DATA_FINISH);
	}
}
