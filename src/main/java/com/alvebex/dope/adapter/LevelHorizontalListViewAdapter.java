/*
 * Shows a strip of level icons, one ImageView per drawable resource id in levelPicList, with no
 * click handling.
 */
package com.alvebex.dope.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvebex.dope.R;

/**
 * 等级图标（level_0到level_5），一项一个图标
 */
public class LevelHorizontalListViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Drawable resource ids, used as given; getItem returns the boxed id.
	 */
	private List<Integer> levelPicList;

	public LevelHorizontalListViewAdapter(Context context, List<Integer> levelPicList) {
		this.context = context;
		this.levelPicList = levelPicList;
	}

	@Override
	public int getCount() {
		return levelPicList.size();
	}

	@Override
	public Object getItem(int position) {
		return levelPicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with the parent but not attached, so the item keeps its root layout params
			// while the list view adds it.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_horizontal_list_level, parent, false);
		}
		ImageView levelImg = (ImageView) convertView.findViewById(R.id.level_img);
		// Set on every bind, because a recycled view still shows the previous icon.
		levelImg.setImageResource(levelPicList.get(position));
		return convertView;
	}
}
