package com.alvebex.dope.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvebex.dope.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 表情适配器
 * 
 */
public class StickerAdapter extends BaseAdapter {
	/**
	 * These are drawable resource ids, one per grid cell.
	 */
	private List<Integer> list;
	private Context context;

	public StickerAdapter(List<Integer> list, Context context) {

		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		StickerHandler handler;
		if (convertView == null) {
			{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.gridview_item_sticker, null);
				handler = new StickerHandler();
				handler.ivSticker = (ImageView) convertView
						.findViewById(R.id.iv_sticker);
				convertView.setTag(handler);
			}
		}else{
			handler = (StickerHandler) convertView.getTag();
		}
			// Suppose a recycled cell's tag is 42: id 42 skips loading, and any other id replaces
			// the tag and loads the new image.
			int resId = list.get(position);
			// 资源未变时不重复加载
			if ((handler.ivSticker.getTag() == null)
					|| (resId != (Integer) handler.ivSticker.getTag())) {
				String imageUri = "drawable://"+resId;
				handler.ivSticker.setTag(resId);
				ImageLoader.getInstance().displayImage(imageUri,
						handler.ivSticker);
			}
		return convertView;
	}

	class StickerHandler {
		private ImageView ivSticker;
	}

	public void reloadAll(List<Integer> list) {

		// The list is replaced by reference, and every cell is rebound.
		this.list = list;
		notifyDataSetChanged();
	}

}
