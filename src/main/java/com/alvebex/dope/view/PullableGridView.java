package com.alvebex.dope.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 我的作品格子：和会员主页的格子一样，在顶部可以下拉刷新，在底部可以上拉加载
 */
public class PullableGridView extends FriendHomePullableGridView implements Pullable {

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
