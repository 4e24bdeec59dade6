package com.alvebex.dope.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 会员主页的作品格子：在顶部可以下拉刷新，在底部可以上拉加载
 */
public class FriendHomePullableGridView extends GridView implements FriendHomePullable {

	public FriendHomePullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return getCount() == 0 || (getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean canPullUp() {
		return getCount() == 0 || (getLastVisiblePosition() == getCount() - 1 && getChildCount() > 0
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight());
	}
}
