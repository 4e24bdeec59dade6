/*
 * Binds members to a contact-style list showing name, avatar and a friend-status label, and acts
 * as a SectionIndexer keyed on the first character of each member's sortLetters so a list can jump
 * to a letter. Taps are not handled here; they go to the supplied handler as ONCLICK_IMG or
 * ONCLICK_ADD with the row position in obj. updateListView and reload replace the list and
 * reloadOne appends one member.
 */
package com.alvebex.dope.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.view.CircleNetworkImage;
import com.qq.e.v2.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * The list is held by reference; the replacing methods store the caller's list without copying
	 * it.
	 */
	private List<Member> list = null;
	private Context mContext;
	/**
	 * Message codes sent to handler with the row position in obj.
	 */
	private static final int ONCLICK_ADD = 3;// 添加好友
	private static final int ONCLICK_IMG = 4;// 点击头像
	/**
	 * This handler receives every tap from this adapter.
	 */
	private Handler handler;

	public SortAdapter(Context mContext, List<Member> list, Handler handler) {
		this.mContext = mContext;
		this.list = list;
		this.handler = handler;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<Member> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {

		try {
			// All binding runs inside this try. Any exception is printed and the view is returned
			// as far as it was bound.
			final Member member = list.get(position);
			ViewHolder viewHolder = null;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_address, null);
				viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
				viewHolder.tvStatus = (TextView) view
						.findViewById(R.id.tv_status);
				viewHolder.headImg = (CircleNetworkImage) view
						.findViewById(R.id.head_img);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// Positions are kept in the tags so the listeners read the row a recycled view
			// currently shows.
			viewHolder.headImg.setTag(Integer.valueOf(position));
			viewHolder.tvStatus.setTag(Integer.valueOf(position));
            // Status is set only when relation is non-null. Otherwise the row shows no status, as
            // a new row does, not the recycled view's.
            if(member.getRelation()!=null){
            	
            	// Relation "1" gives the friends label in gainsboro. Any other non-null value
            	// gives the red add-friend label.
            	if(member.getRelation().equals("1")){
            		viewHolder.tvStatus.setText("已是好友");
            		viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.gainsboro));
            	}else{
            		 viewHolder.tvStatus.setText("添加好友");
            		 viewHolder.tvStatus.setTextColor(Color.RED);
            	}
            }else{
            	viewHolder.tvStatus.setText("");
            }
			viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 点击头像弹窗
					int position = (Integer) v.getTag();
					// Relation "1" means already friends, so an avatar tap asks for the profile
					// (ONCLICK_IMG). Any other value, null included, asks to add the member.
					if ("1".equals(list.get(position).getRelation())) {
						Message msg = Message.obtain();
						msg.what = ONCLICK_IMG;
						msg.obj = position;
						SortAdapter.this.handler.sendMessage(msg);
					} else {

						Message msg = Message.obtain();
						msg.what = ONCLICK_ADD;
						msg.obj = position;
						SortAdapter.this.handler.sendMessage(msg);
					}
				}
			});
			viewHolder.tvStatus.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 添加好友
					int position = (Integer) v.getTag();
					// Tapping the label only asks to add the member for non-friends. Tapping the
					// label of a friend does nothing.
					if (!"1".equals(list.get(position).getRelation())) {

						Message msg = Message.obtain();
						msg.what = ONCLICK_ADD;
						msg.obj = position;
						SortAdapter.this.handler.sendMessage(msg);
					}
				}
			});
			viewHolder.tvTitle.setText(member.getUsername());
			// The URL is built even for an empty head image, but it is used only in the branch
			// below.
			String picUrl = HttpUtil.url + "file/showFile?url="
					+ member.getHeadImg();
			// The image loads only for a non-empty head image. Otherwise the row shows the
			// default head, not the recycled view's picture.
			if (!StringUtil.isEmpty(member.getHeadImg())) {
				
			Glide.with(mContext)
						.load(picUrl)
						.asBitmap()
						.placeholder(R.drawable.empty_photo)
						.skipMemoryCache(true)
						.diskCacheStrategy(DiskCacheStrategy.RESULT)
						.error(R.drawable.empty_photo)
						.into(viewHolder.headImg);
			} else {
				Glide.clear(viewHolder.headImg);
				// The fallback here is the head_img drawable, while loading and error states use
				// empty_photo.
				viewHolder.headImg.setImageResource(R.drawable.head_img);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;

	}

	final static class ViewHolder {
		TextView tvTitle;
		TextView tvStatus;
		CircleNetworkImage headImg;
	}

	/**
	 * 
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the first character of sortLetters as its char code, for example "B" gives 66.
		// An empty or null sortLetters throws.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// A linear scan that returns the first row whose upper-cased first letter equals the
		// section, for example section 66 matches "b" or "B", or -1 if none does.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section labels are offered, so only the position and section lookups are usable.
		return null;
	}
	
	public List<Member> getList(){
		return list;
	}
	
	public void reloadOne(Member member){
		// A null list is created so the appended member becomes the only row.
		if(list == null){
			list = new ArrayList<Member>();
		}
		list.add(member);
		notifyDataSetChanged();

	}
	
	public void reload(List<Member> list){
		
		this.list = list;
		notifyDataSetChanged();
	}
}
