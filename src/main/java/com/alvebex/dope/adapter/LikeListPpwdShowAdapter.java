/*
 * Lists the users who liked a file, showing each user's name and head image. reload swaps in a new
 * list, which may be null, and redraws. A null list counts as zero rows.
 */
package com.alvebex.dope.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvebex.dope.R;
import com.alvebex.dope.entity.Like;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.view.CircleImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qq.e.v2.util.StringUtil;

/**
 * 赞过文件的人的列表：头像和昵称
 */
public class LikeListPpwdShowAdapter extends BaseAdapter {

	private Context context;
	private List<Like> likeList;

	public LikeListPpwdShowAdapter(Context context, List<Like> likeList) {
		this.context = context;
		this.likeList = likeList;
	}

	/**
	 * 换成新的列表，可以是null（没有人赞过）
	 */
	public void reload(List<Like> likeList) {
		// The reference is kept as given, so later changes to the passed list show after the next
		// notifyDataSetChanged.
		this.likeList = likeList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return likeList == null ? 0 : likeList.size();
	}

	@Override
	public Object getItem(int position) {
		return likeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_like_list_ppwd_show, parent, false);
		}
		// There is no ViewHolder: children are looked up again on each bind.
		Like like = likeList.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(like.getUsername());
		CircleImageView headImg = (CircleImageView) convertView.findViewById(R.id.head_img);
		// The head image comes from the server's file/showFile URL with the memory cache skipped.
		// With no path, the default photo is set directly, with no Glide call for the recycled
		// view.
		if (!StringUtil.isEmpty(like.getHeadImg())) {
			Glide.with(context).load(HttpUtil.url + "file/showFile?url=" + like.getHeadImg()).asBitmap()
					.placeholder(R.drawable.empty_photo).skipMemoryCache(true)
					.diskCacheStrategy(DiskCacheStrategy.RESULT).error(R.drawable.empty_photo).into(headImg);
		} else {
			headImg.setImageResource(R.drawable.empty_photo);
		}
		return convertView;
	}
}
