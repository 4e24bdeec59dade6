/*
 * Binds FriendChildren rows to rows that show a group letter header, the friend's username, a head
 * image and a check box. The check box reflects the row's isChecked flag. A click only sends
 * CLICK_CHECKBOX with the row position to the caller's Handler, which is left to update the flag
 * and refresh. Rows with empty sort letters do not throw here; they simply get no header.
 */
package com.alvebex.dope.adapter;

import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvebex.dope.R;
import com.alvebex.dope.entity.FriendChildren;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.view.CircleImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qq.e.v2.util.StringUtil;

/**
 * @好友时的好友列表：按首字母分组，每组第一行显示字母；点勾选框发CLICK_CHECKBOX(1)，obj为行号
 */
public class CommentFriendListShowAdapter extends BaseAdapter {

	/**
	 * Message what for a check box click; obj is the row position as an Integer.
	 */
	private static final int CLICK_CHECKBOX = 1;

	private Context context;
	private List<FriendChildren> list;
	private Handler handler;

	public CommentFriendListShowAdapter(Context context, List<FriendChildren> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// There is no ViewHolder here: each bind looks the children up again with findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_friend_list_show, parent, false);
		}
		FriendChildren friendChildren = list.get(position);
		TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
		if (position == getPositionForSection(getSectionForPosition(position))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(friendChildren.getSortLetters());
		} else {
			catalog.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(friendChildren.getFriend().getUsername());
		CircleImageView headImg = (CircleImageView) convertView.findViewById(R.id.head_img);
		if (!StringUtil.isEmpty(friendChildren.getFriend().getHeadImg())) {
			// Head images are fetched through the server's file/showFile endpoint. The memory
			// cache is skipped and the decoded result is cached on disk.
			Glide.with(context).load(HttpUtil.url + "file/showFile?url=" + friendChildren.getFriend().getHeadImg())
					.asBitmap().placeholder(R.drawable.empty_photo).skipMemoryCache(true)
					.diskCacheStrategy(DiskCacheStrategy.RESULT).error(R.drawable.empty_photo).into(headImg);
		} else {
			// With no image path, the default photo is set directly.
			headImg.setImageResource(R.drawable.empty_photo);
		}
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.ckb_friend);
		// Set from the model on every bind, because a recycled view would otherwise keep another
		// row's checked state.
		checkBox.setChecked(friendChildren.isChecked());
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click does not change friendChildren. After the box toggles itself, the next
				// bind resets it to isChecked unless the handler updates the model.
				Message message = new Message();
				message.what = CLICK_CHECKBOX;
				message.obj = position;
				handler.sendMessage(message);
			}
		});
		return convertView;
	}

	/**
	 * 这一行的首字母（char值）
	 */
	private int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		// Empty letters map to '#'. getPositionForSection skips empty rows, so the lookup for such
		// a row finds only a row whose letters start with '#', never the row itself, and no header
		// is shown.
		return StringUtil.isEmpty(letters) ? '#' : letters.charAt(0);
	}

	/**
	 * 首字母为section的第一行，没有返回-1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String letters = list.get(i).getSortLetters();
			// Compares the uppercased first char with the raw section code, so a lowercase first
			// letter never matches and -1 is returned.
			if (!StringUtil.isEmpty(letters) && letters.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
