/*
 * Crops the picture of one ImageItem and writes the result back to the same path. A timer posts to
 * myHandler every second until rlCrop has a width. initData then loads a compressed copy sized to
 * rlCrop into the crop view with a free aspect ratio. OK saves the crop at quality 100, puts it on
 * the item and sends what 1 to the caller's handler; back only closes. dismiss recycles the
 * display bitmap and stops the timer.
 */
package com.alvebex.dope.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvebex.dope.R;
import com.alvebex.dope.photo.utils.ImageItem;
import com.js.photosdk.crop.CropImageView;
import com.js.photosdk.operate.OperateUtils;
import com.js.photosdk.utils.FileUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ImageCropDialog extends Dialog implements View.OnClickListener {

	private RelativeLayout rlCrop;
	private CropImageView cropImage;
	private TextView tvBack;
	private TextView tvOk;
	private Context context;
	private ImageItem imageItem;
	private Handler picEditorHandler;

	private OperateUtils operateUtils;

	public ImageCropDialog(Context context, int theme, ImageItem imageItem, Handler picEditorHandler) {
		super(context, theme);
		this.context = context;
		this.imageItem = imageItem;
		this.picEditorHandler = picEditorHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_image_crop);
		// The context must be an Activity; any other Context fails this cast with
		// ClassCastException.
		operateUtils = new OperateUtils((Activity) context);
		initView();
		initListenter();
		timer.schedule(task, 10, 1000);

	}

	private void initView() {
		cropImage = (CropImageView) findViewById(R.id.cropmageView);
		rlCrop = (RelativeLayout) findViewById(R.id.rl_crop);
	}

	/**
	 * Null until initData runs, which is why OK checks it; recycled in dismiss.
	 */
	Bitmap resizeBmp = null;

	private void initData() {
		// 计算图片缩放比例
		resizeBmp = operateUtils.compressionFiller(imageItem.getImagePath(), rlCrop);

		Bitmap cornerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.crop_button);
		cropImage.setCropOverlayCornerBitmap(cornerBitmap);
		cropImage.setImageBitmap(resizeBmp);
		cropImage.setGuidelines(1);
		// Free-form crop: the selection rectangle is not locked to a ratio.
		cropImage.setFixedAspectRatio(false);
	}

	private static final int REFRESH_DATA = 1;
	// 等布局宽度可用后再加载图片
	final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				// Stays 0 until rlCrop is laid out; the timer keeps ticking until then.
				if (rlCrop.getWidth() != 0) {
					timer.cancel();
					initData();
				}
				break;
			}
		}
	};

	Timer timer = new Timer();
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			Message message = new Message();
			message.what = REFRESH_DATA;
			myHandler.sendMessage(message);

		}

	};

	private void initListenter() {
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvOk = (TextView) findViewById(R.id.tv_ok);

		tvOk.setOnClickListener(this);
		tvBack.setOnClickListener(this);
	}

	@Override
	public void dismiss() {
		if (resizeBmp != null && !resizeBmp.isRecycled()) {
			resizeBmp.recycle();
		}
		// Also stops the polling when the dialog closes before rlCrop ever got a width.
		timer.cancel();
		super.dismiss();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_back:
			dismiss();
			break;
		case R.id.tv_ok:
			// Before initData there is no picture to crop yet.
			if (resizeBmp == null) {
				break;
			}
			Bitmap bit = cropImage.getCroppedImage();
			// Quality 100 overwrites the item's own file, so the uncropped picture on disk is
			// replaced.
			FileUtils.writeImage(bit, imageItem.getImagePath(), 100);
			imageItem.setBitmap(bit);
			picEditorHandler.sendEmptyMessage(1);
			dismiss();
			break;
		}

	}
}
