/*
 * Binds the user's friends to swipeable rows grouped by the first letter of getSortLetters. Each
 * row has a header on its group's first row, the username, a head image, and a delete button
 * revealed by swiping. Taps on the image or on delete are forwarded to the caller's Handler with
 * the row position. Every row's SwipeView reports to one shared listener that tracks
 * openedSwipeView, so pressing another row closes the open one. loadHeadImg is also used by the
 * other contact adapters.
 */
package com.alvebex.dope.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvebex.dope.R;
import com.alvebex.dope.entity.FriendChildren;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.view.CircleImageView;
import com.alvebex.dope.view.SwipeView;
import com.qq.e.v2.util.StringUtil;

import java.util.List;

/**
 * 我的好友适配器：按首字母分组；点头像发ONCLICK_IMG，左滑点删除发ONCLICK_DELETE，obj是行号
 */
public class FriendListAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Message what codes sent to the handler. obj is the row position as an Integer, an index into
	 * the list currently shown.
	 */
	private static final int ONCLICK_IMG = 4;// 点击头像
	private static final int ONCLICK_DELETE = 5;// 删除好友

	private Context mContext;
	private List<FriendChildren> list;
	private Handler handler;
	/**
	 * The row left open by the last swipe, or null. It is set in onOpen and cleared in onClose
	 * only when it is that same row.
	 */
	private SwipeView openedSwipeView;

	/**
	 * 同时只开一行：按下别的行时关上已打开的
	 */
	private SwipeView.OnSwipeChangeListener mOnSwipe = new SwipeView.OnSwipeChangeListener() {
		@Override
		public void onOpen(SwipeView swipeView) {
			openedSwipeView = swipeView;
		}

		@Override
		public void onDown(SwipeView swipeView) {
			// Pressing the row that is already open leaves it open; pressing any other row closes
			// the open one first.
			if (openedSwipeView != null && openedSwipeView != swipeView) {
				openedSwipeView.close();
			}
		}

		@Override
		public void onClose(SwipeView swipeView) {
			// The identity check stops a late close of an older row from clearing a newer open
			// one.
			if (openedSwipeView == swipeView) {
				openedSwipeView = null;
			}
		}
	};

	public FriendListAdapter(Context mContext, List<FriendChildren> list, Handler handler) {
		this.mContext = mContext;
		this.list = list;
		this.handler = handler;
	}

	/**
	 * Both methods swap the list reference and redraw. getList then returns that same list, so
	 * positions sent to the handler index into it.
	 */
	public void updateListView(List<FriendChildren> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void reload(List<FriendChildren> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * 正在显示的列表（过滤时是过滤后的）
	 */
	public List<FriendChildren> getList() {
		return list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_friend_list, null);
			viewHolder.tvCatalog = (TextView) view.findViewById(R.id.catalog);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.headImg = (CircleImageView) view.findViewById(R.id.head_img);
			viewHolder.delete = (TextView) view.findViewById(R.id.delete);
			((SwipeView) view).setOnSwipeChangeListener(mOnSwipe);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		Member friend = list.get(position).getFriend();
		// 每组第一行显示首字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			viewHolder.tvCatalog.setVisibility(View.VISIBLE);
			viewHolder.tvCatalog.setText(list.get(position).getSortLetters());
		} else {
			viewHolder.tvCatalog.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(friend.getUsername());
		viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(ONCLICK_IMG, position));
			}
		});
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Delete sends only the position; removing the friend and refreshing the list is
				// left to the handler.
				handler.sendMessage(handler.obtainMessage(ONCLICK_DELETE, position));
			}
		});
		loadHeadImg(mContext, viewHolder.headImg, friend.getHeadImg());
		return view;
	}

	/**
	 * 头像：有地址时从服务端加载，没有时显示默认头像
	 */
	static void loadHeadImg(Context context, CircleImageView view, String headImg) {
		// Cancels any load still aimed at this recycled view, so an earlier row's image cannot
		// arrive after the new one is set.
		Glide.clear(view);
		if (StringUtil.isEmpty(headImg)) {
			view.setImageResource(R.drawable.head_img);
		} else {
			// The stored path is appended to the server's file/showFile URL. The placeholder and
			// the error image are the same default head.
			Glide.with(context).load(HttpUtil.url + "file/showFile?url=" + headImg).asBitmap()
					.placeholder(R.drawable.head_img).skipMemoryCache(true)
					.diskCacheStrategy(DiskCacheStrategy.RESULT).error(R.drawable.head_img).into(view);
		}
	}

	static final class ViewHolder {
		TextView tvCatalog;
		TextView tvTitle;
		CircleImageView headImg;
		TextView delete;
	}

	public int getSectionForPosition(int position) {
		// Raw char code of the first sort letter. An empty string throws, so every row needs at
		// least one character.
		return list.get(position).getSortLetters().charAt(0);
	}

	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	public Object[] getSections() {
		// No section array is supplied.
		return null;
	}
}
