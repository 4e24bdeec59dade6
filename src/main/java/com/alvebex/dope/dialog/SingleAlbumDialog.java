/*
 * Lets the user pick one picture from the device's image store. onCreate loads every image path
 * into a grid, and a tap marks one. The OK button saves a copy into Bimp.tempSelectBitmap, closes
 * the dialog, and then either starts head-image cropping on the context or sends TO_UPLOAD_FILE to
 * the handler.
 */
package com.alvebex.dope.dialog;

import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.alvebex.dope.BaseActivity.PhotoInterface;
import com.alvebex.dope.R;
import com.alvebex.dope.photo.utils.Bimp;
import com.alvebex.dope.photo.utils.ImageItem;
import com.alvebex.dope.utils.PictureUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 相册单选：选中的一张复制一份放在Bimp的第一个（之后删掉的是副本，不是相册里的原图），然后裁剪（PhotoInterface）或通知handler（what=1）
 */
public class SingleAlbumDialog extends Dialog {

	protected static final int TO_UPLOAD_FILE = 1;

	private Context context;
	private Handler handler;
	private List<String> paths = new ArrayList<String>();
	/**
	 * Grid position of the picked picture; -1 means none, and the OK button then does nothing.
	 */
	private int selected = -1;

	public SingleAlbumDialog(Context context, int theme, Handler handler) {
		super(context, theme);
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_camera_single_album);
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		// The hint view is shown only when no picture was found.
		findViewById(R.id.myText).setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
		final GridView grid = (GridView) findViewById(R.id.myGrid);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public Object getItem(int position) {
				return paths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = (ImageView) convertView;
				if (image == null) {
					image = new ImageView(context);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// Each cell has a fixed height of 240 px and the full column width; the 6 px
					// padding leaves a frame where the background color shows.
					image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 240));
					image.setPadding(6, 6, 6, 6);
				}
				// The background is set for every position because recycled views keep the color
				// of the cell they showed before.
				image.setBackgroundColor(position == selected ? Color.parseColor("#f5a623") : Color.TRANSPARENT);
				ImageLoader.getInstance().displayImage("file://" + paths.get(position), image);
				return image;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selected = position;
				((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected < 0) {
					return;
				}
				ImageItem item = new ImageItem();
				// The full picture is decoded and written out through PictureUtil, and the item
				// points at the saved copy rather than the album file.
				item.setImagePath(PictureUtil.saveBitmap(context, BitmapFactory.decodeFile(paths.get(selected))));
				Bimp.tempSelectBitmap.add(0, item);
				dismiss();
				// When the context implements PhotoInterface, the handler is not used at all.
				if (context instanceof PhotoInterface) {
					((PhotoInterface) context).jumpHeadImageCrop();
				} else {
					handler.sendEmptyMessage(TO_UPLOAD_FILE);
				}
			}
		});
	}
}
