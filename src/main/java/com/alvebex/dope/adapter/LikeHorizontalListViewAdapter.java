/*
 * Shows the head images of users who liked a file as a horizontal strip. The adapter keeps the
 * list it was given, so the caller changes that list and calls notifyDataSetChanged to refresh. A
 * null list shows nothing.
 */
package com.alvebex.dope.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvebex.dope.R;
import com.alvebex.dope.entity.Like;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.view.CircleImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qq.e.v2.util.StringUtil;

/**
 * 文件详情里赞过的人的头像条。列表由文件持有，点赞时在原列表上增删再刷新
 */
public class LikeHorizontalListViewAdapter extends BaseAdapter {

	private Context context;
	private List<Like> likeList;

	public LikeHorizontalListViewAdapter(Context context, List<Like> likeList) {
		this.context = context;
		this.likeList = likeList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView and getItem are never reached for it.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_horizontal_list_like, parent, false);
		}
		CircleImageView headImg = (CircleImageView) convertView.findViewById(R.id.head_img);
		Like like = likeList.get(position);
		// A missing or empty image path shows the default photo. Otherwise the image comes from
		// the server's file/showFile URL, skipping the memory cache and caching the decoded result
		// on disk.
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
