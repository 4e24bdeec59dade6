package com.alvebex.dope.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 评论列表：和首页列表一样，在顶部下拉刷新，在底部上拉（或点底部）加载更多
 */
public class CommentReplyListView extends MyListView {

	public interface CommentReplyListViewListener {
		void onRefreshComment();

		void onLoadMoreComment();
	}

	public CommentReplyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCommentReplyListViewListener(final CommentReplyListViewListener listener) {
		setMyListViewListener(new MyListViewListener() {
			@Override
			public void onRefresh() {
				listener.onRefreshComment();
			}

			@Override
			public void onLoadMore() {
				listener.onLoadMoreComment();
			}
		});
	}
}
