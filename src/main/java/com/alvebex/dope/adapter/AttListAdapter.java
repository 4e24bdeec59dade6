/*
 * Binds followed users (Attention rows wrapping a Member) to list rows grouped by the first letter
 * of getSortLetters. A row shows a letter header only when it is the first row of its group. Each
 * row also shows the username and the head image, loaded through FriendListAdapter.loadHeadImg.
 * Taps on the image are reported to the caller's Handler rather than handled here. The whole list
 * is replaced by updateListView or reload.
 */
package com.alvebex.dope.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alvebex.dope.R;
import com.alvebex.dope.entity.Attention;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.view.CircleImageView;

import java.util.List;

/**
 * 我的关注适配器：按首字母分组；点头像发ONCLICK_IMG，obj是行号
 */
public class AttListAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Message what for a head-image tap; obj is the row position as an Integer.
	 */
	private static final int ONCLICK_IMG = 4;// 点击头像

	private Context mContext;
	private List<Attention> list;
	private Handler handler;

	public AttListAdapter(Context mContext, List<Attention> list, Handler handler) {
		this.mContext = mContext;
		this.list = list;
		this.handler = handler;
	}

	/**
	 * updateListView and reload do the same thing: they swap the list reference and redraw.
	 */
	public void updateListView(List<Attention> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void reload(List<Attention> list) {
		this.list = list;
		notifyDataSetChanged();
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
		// Views are inflated once and their children are cached in a ViewHolder tag, so recycled
		// rows skip findViewById.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_att_list, null);
			viewHolder.tvCatalog = (TextView) view.findViewById(R.id.catalog);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.headImg = (CircleImageView) view.findViewById(R.id.head_img);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		Member attention = list.get(position).getAttention();
		// 每组第一行显示首字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			viewHolder.tvCatalog.setVisibility(View.VISIBLE);
			viewHolder.tvCatalog.setText(list.get(position).getSortLetters());
		} else {
			viewHolder.tvCatalog.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(attention.getUsername());
		// The listener is set on every bind so that the captured position matches the row the
		// recycled view now shows.
		viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(ONCLICK_IMG, position));
			}
		});
		FriendListAdapter.loadHeadImg(mContext, viewHolder.headImg, attention.getHeadImg());
		return view;
	}

	static final class ViewHolder {
		TextView tvCatalog;
		TextView tvTitle;
		CircleImageView headImg;
	}

	public int getSectionForPosition(int position) {
		// Returns the raw char code of the first sort letter. An empty string would throw, so
		// every row needs a non-empty value.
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
		// No section array is supplied; getView relies only on the two position lookups.
		return null;
	}
}
