package com.alvebex.dope.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alvebex.dope.view.PullToRefreshLayout;

/**
 * 我的作品的下拉刷新和上拉加载：上拉交给界面的handler（1加载下一页）；下拉发"userRefreshData"广播，
 * 界面重新加载第一页和等级（不带isUserMessage，红点不变），收到数据后关上下拉框
 */
public class LoadingListener implements PullToRefreshLayout.OnRefreshListener {

	private static final int LOADING_DATA_FINISH = 1;

	private Context context;
	private Handler handler;

	public LoadingListener(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		context.sendBroadcast(new Intent("userRefreshData"));
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		handler.sendEmptyMessage(LOADING_DATA_FINISH);
	}
}
