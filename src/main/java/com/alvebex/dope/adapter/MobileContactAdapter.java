/*
 * Binds phone contacts, as Member rows, to a list grouped by the first letter of getSortLetters.
 * Each row shows a header on its group's first row and the contact's name from getUsernameMobile.
 * It also shows a head image via FriendListAdapter.loadHeadImg and a status label chosen from
 * getRelation. There is no click handling; updateListView replaces the list and redraws.
 */
package com.alvebex.dope.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alvebex.dope.R;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.view.CircleImageView;

import java.util.List;

/**
 * 手机通讯录适配器：按首字母分组，显示通讯录里的名字和与我的关系
 */
public class MobileContactAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	/**
	 * Held by reference; updateListView swaps it.
	 */
	private List<Member> list;

	public MobileContactAdapter(Context mContext, List<Member> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void updateListView(List<Member> list) {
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

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			// Inflated once per new row; its child views are kept in the ViewHolder tag for reuse.
			view = LayoutInflater.from(mContext).inflate(R.layout.mobile_contact_itme, null);
			viewHolder.tvCatalog = (TextView) view.findViewById(R.id.catalog);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvStatus = (TextView) view.findViewById(R.id.tv_status);
			viewHolder.headImg = (CircleImageView) view.findViewById(R.id.head_img);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		Member member = list.get(position);
		// 每组第一行显示首字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			viewHolder.tvCatalog.setVisibility(View.VISIBLE);
			viewHolder.tvCatalog.setText(member.getSortLetters());
		} else {
			viewHolder.tvCatalog.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(member.getUsernameMobile());
		// "1"好友，"3"不是会员可邀请，其他是会员可加好友
		if ("1".equals(member.getRelation())) {
			viewHolder.tvStatus.setText("已是好友");
			// The text colour is set in every branch, because a recycled view keeps the last row's
			// colour.
			viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.gainsboro));
		} else if ("3".equals(member.getRelation())) {
			viewHolder.tvStatus.setText("邀请");
			viewHolder.tvStatus.setTextColor(Color.GRAY);
		} else {
			viewHolder.tvStatus.setText("添加好友");
			viewHolder.tvStatus.setTextColor(Color.RED);
		}
		// loadHeadImg clears Glide first, so recycled rows do not show each other's images.
		FriendListAdapter.loadHeadImg(mContext, viewHolder.headImg, member.getHeadImg());
		return view;
	}

	static final class ViewHolder {
		TextView tvCatalog;
		TextView tvTitle;
		TextView tvStatus;
		CircleImageView headImg;
	}

	public int getSectionForPosition(int position) {
		// Needs a non-empty sort string; an empty one makes charAt(0) throw.
		return list.get(position).getSortLetters().charAt(0);
	}

	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			// Only the list side is uppercased, so a lowercase first letter never matches and such
			// rows show no header.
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
