/*
 * Shows a friend's media files in an Android adapter view, loading each item's picture from the
 * server through Glide into a recycled row layout. getView builds the request URL from
 * HttpUtil.url plus the item's resource or screenshot path. It uses a GIF or bitmap load for type
 * "1" and a screenshot with a visible video marker for type "2". refresh appends items to the
 * backing list and reload swaps the list out; both redraw the view.
 */
package com.alvebex.dope.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvebex.dope.R;
import com.alvebex.dope.entity.Files;
import com.alvebex.dope.utils.FileUtils;
import com.alvebex.dope.utils.HttpUtil;
import com.qq.e.v2.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendHomeAdapter extends BaseAdapter {

	private Context context;

	private List<Files> list;

	/**
	 * Holder for the row being bound; it is reassigned on every getView call, so it only refers to
	 * the most recent row.
	 */
	private FileHandler fileHandler = null;

	public FriendHomeAdapter(List<Files> list, Context context) {
		super();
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
		try {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_friend_home, null);
				fileHandler = new FileHandler();
				fileHandler.img = (ImageView) convertView
						.findViewById(R.id.album_image);
				fileHandler.video = (ImageView) convertView
						.findViewById(R.id.video);
				convertView.setTag(fileHandler);
			} else {
				fileHandler = (FileHandler) convertView.getTag();
			}
			Files file = list.get(position);
			String picUrl = HttpUtil.url + "file/showFile?url=";
			RequestManager requestManager = Glide.with(context);
			// The image view's tag remembers which resource it last showed, so a recycled row
			// already showing this item's resource skips the reload; on a fresh row the tag is
			// null, the comparison fails and a load starts.
			String resource = (String) fileHandler.img.getTag();
			if (!file.getResource().equals(resource)) {
				fileHandler.img.setTag(file.getResource());
				// Only types "1" and "2" load anything; for any other type the tag is still
				// updated but the image keeps whatever it showed before.
				if ("1".equals(file.getType())) {
					String suffixStr = FileUtils.getFileExtension(file
							.getResource());
					fileHandler.video.setVisibility(View.GONE);
					// The comparison is case-sensitive, so only an extension returned exactly as
					// ".gif" takes the animated branch.
					if (!StringUtil.isEmpty(suffixStr)
							&& suffixStr.equals(".gif")) {
						picUrl += file.getResource();
						requestManager.load(picUrl).asGif()
								.placeholder(R.drawable.empty_photo)
								.skipMemoryCache(true)
								.diskCacheStrategy(DiskCacheStrategy.RESULT)
								.error(R.drawable.empty_photo)
								.into(fileHandler.img);
					} else {
						picUrl += file.getResource();
						requestManager.load(picUrl).asBitmap()
								.placeholder(R.drawable.empty_photo)
								.skipMemoryCache(true)
								.diskCacheStrategy(DiskCacheStrategy.RESULT)
								.error(R.drawable.empty_photo)
								.into(fileHandler.img);
					}
				} else if ("2".equals(file.getType())) {
					picUrl += file.getScreenshot();
					fileHandler.video.setVisibility(View.VISIBLE);
					requestManager.load(picUrl).asBitmap()
							.placeholder(R.drawable.empty_photo)
							.skipMemoryCache(true)
							.diskCacheStrategy(DiskCacheStrategy.RESULT)
							.error(R.drawable.empty_photo).into(fileHandler.img);
				}
			}
		} catch (Exception e) {
			// Any exception while binding is printed, and the row is still returned in whatever
			// state it reached.
			e.printStackTrace();
		}
		return convertView;
	}

	public List<Files> getList() {
		return list;
	}

	/**
	 * Appends to the current list, creating one if none exists; a null argument throws from
	 * addAll.
	 */
	public void refresh(List<Files> list) {
		if (this.list == null) {
			this.list = new ArrayList<>();
		}
		this.list.addAll(list);
		notifyDataSetChanged();

	}

	/**
	 * Replaces the list reference outright, so later refresh calls append to the caller's list
	 * object.
	 */
	public void reload(List<Files> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class FileHandler {
		public ImageView img;
		public ImageView video;
	}
}
