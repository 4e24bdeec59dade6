/*
 * Shows an image in a dialog and opens five editing tools from it; each tool is a full-width
 * dialog at the bottom of the screen that shares imageItem and reports back through
 * picEditorHandler. onCreate binds the views and click listeners, then starts a timer that ticks
 * every second. Once mainLayout has a nonzero width, the image at imageItem's path is scaled into
 * pictureShow and CLOSE_DIALOG goes to the caller's handler. A message 1 from a tool reloads the
 * image and refreshes the gallery. Back and OK then use type and isEdit to decide whether the file
 * is deleted or the item is added to Bimp.tempSelectBitmap before the dialog closes.
 */
package com.alvebex.dope.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvebex.dope.R;
import com.alvebex.dope.photo.utils.Bimp;
import com.alvebex.dope.photo.utils.ImageItem;
import com.alvebex.dope.utils.FileUtils;
import com.js.photosdk.operate.OperateUtils;
import com.qq.e.v2.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ImageEditorDialog extends Dialog {

	/**
	 * The what value the timer task posts to myHandler on each tick.
	 */
	private static final int REFRESH_DATA = 1;
	/**
	 * Sent to the caller-supplied handler right after the scaled bitmap is set on pictureShow.
	 */
	private static final int CLOSE_DIALOG = 9;

	private Context context;
	private LinearLayout mainLayout;
	private ImageView pictureShow;
	private LinearLayout llDraw;
	private LinearLayout llMosai;
	private LinearLayout llSticker;
	private LinearLayout llCrop;
	private LinearLayout llText;
	private TextView tvBack;
	private TextView tvOk;

	private ImageItem imageItem;
	private Handler picEditorHandler;
	private Handler handler;
    /**
     * 2 picks the branch in backClick and okClick that always acts; any other value defers to
     * isEdit. It must not be null, because comparing it with 2 unboxes it.
     */
    private Integer type = 1;
    /**
     * When true, Bimp's selection is cleared while the views are bound, Back deletes the file and
     * OK adds the item to the list.
     */
    private boolean isEdit;
	OperateUtils operateUtils;
	/**
	 * Scaled bitmap shown in pictureShow; it is recycled in dismiss, so it must not be handed on
	 * elsewhere.
	 */
	Bitmap resizeBmp = null;

	// Polls until the layout has been measured, then loads the image
	final Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				// A zero width means layout has not run yet; mainLayout is what initData scales
				// to, so loading now would have no size to fit.
				if (mainLayout.getWidth() != 0) {
					// Cancelling here stops further ticks, so the first tick with a real width is
					// the only one that loads.
					timer.cancel();
					initData();
				}
				break;
			}
		}
	};

	public ImageEditorDialog(Context context, int theme, ImageItem imageItem,Integer type,Handler handler,boolean isEdit) {
		super(context, theme);
		this.context = context;
		this.imageItem = imageItem;
		this.type = type;
		this.handler = handler;
		this.isEdit = isEdit;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_image_editor);

		// The cast needs the dialog to be built with an Activity; any other Context throws
		// ClassCastException.
		operateUtils = new OperateUtils((Activity) context);

		initHandler();
		initView();
		initListenter();

		// First tick after 10 ms, then every 1000 ms, until mainLayout is measured or dismiss
		// cancels the timer.
		timer.schedule(task, 10, 1000);
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Passed to every tool dialog. A message 1 means the file at imageItem's path may have
		// been rewritten, so it is read and scaled again and a gallery refresh is sent.
		picEditorHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					initData();
					saveImgToGallery(imageItem);
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void initView() {
		if (isEdit) {
			Bimp.clearAll();
		}
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		pictureShow = (ImageView) findViewById(R.id.pictureShow);
		llDraw = (LinearLayout) findViewById(R.id.ll_draw);
		llMosai = (LinearLayout) findViewById(R.id.ll_mosai);
		llSticker = (LinearLayout) findViewById(R.id.ll_sticker);
		llCrop = (LinearLayout) findViewById(R.id.ll_crop);
		llText = (LinearLayout) findViewById(R.id.ll_text);
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvOk = (TextView) findViewById(R.id.tv_ok);
	}

	private void initListenter() {
		llDraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDraw();
			}
		});
		llMosai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMosai();
			}
		});
		llSticker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSticker();
			}
		});
		llCrop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCrop();
			}
		});

		llText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openText();
			}
		});

		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okClick();
			}
		});

		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backClick();

			}
		});
	}

    /**
     * With type 2, the file at the path is deleted and both image URIs are notified. In edit mode
     * the file is deleted (the list was already cleared when the dialog opened). In every case
     * the dialog closes.
     */
    private void backClick() {
		if(type == 2) {
			if(imageItem!=null && !StringUtil.isEmpty(imageItem.getImagePath())){
		    	FileUtils.deleteImg(imageItem.getImagePath(), context);
		    }
			// The scan still runs after the delete; if the file is gone, saveImgToGallery only
			// notifies the two image URIs.
			saveImgToGallery(imageItem);
		} else if(isEdit){
			 // Unlike the type 2 branch, this does not check the item or its path, so in edit mode
			 // imageItem must be non-null.
			 FileUtils.deleteImg(imageItem.getImagePath(), context);
		}
		dismiss();
	}

	/**
	 * With type 2, or in edit mode, the item is added to the list once and scanned.
	 */
	private void okClick() {
		if(type == 2){
			if(Bimp.tempSelectBitmap == null){
				Bimp.tempSelectBitmap = new ArrayList<ImageItem>();
			}
			Bimp.tempSelectBitmap.add(imageItem);
			saveImgToGallery(imageItem);
		} else if (isEdit){
			// Unlike the type 2 branch, the list is not created here, so in edit mode
			// Bimp.tempSelectBitmap must already exist.
			Bimp.tempSelectBitmap.add(imageItem);
			saveImgToGallery(imageItem);
		}

		dismiss();
	}

	/**
	 * Sets the new dialog's window to the display width, anchored to the bottom edge with no y
	 * offset, after show(); the other four open methods do the same for their tool.
	 */
	private void openSticker() {
		ImageStickerDialog imageStickerDialog = new ImageStickerDialog(context,R.style.dialog_untran,imageItem,picEditorHandler);
		imageStickerDialog.show();
		Window window = imageStickerDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay();
		wlp.width = d.getWidth();
		wlp.gravity=Gravity.BOTTOM;
		if(wlp.gravity==Gravity.BOTTOM){
			wlp.y = 0;
		}
		window.setAttributes(wlp);
	}

	private void openText() {
		ImageTextDialog imageTextDialog = new ImageTextDialog(context,R.style.dialog_untran,imageItem,picEditorHandler);
		imageTextDialog.show();
		Window window = imageTextDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay();
		wlp.width = d.getWidth();
		wlp.gravity=Gravity.BOTTOM;
		if(wlp.gravity==Gravity.BOTTOM){
			wlp.y = 0;
		}
		window.setAttributes(wlp);
	}

	private void openMosai() {
		ImageMosaiDialog imageMosaiDialog = new ImageMosaiDialog(context,R.style.dialog_untran,imageItem,picEditorHandler);
		imageMosaiDialog.show();
		Window window = imageMosaiDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay();
		wlp.width = d.getWidth();
		wlp.gravity=Gravity.BOTTOM;
		if(wlp.gravity==Gravity.BOTTOM){
			wlp.y = 0;
		}
		window.setAttributes(wlp);
	}

	private void openCrop() {
		ImageCropDialog imageCropDialog = new ImageCropDialog(context,R.style.dialog_untran,imageItem,picEditorHandler);
		imageCropDialog.show();
		Window window = imageCropDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay();
		wlp.width = d.getWidth();
		wlp.gravity=Gravity.BOTTOM;
		if(wlp.gravity==Gravity.BOTTOM){
			wlp.y = 0;
		}
		window.setAttributes(wlp);

	}

	private void openDraw() {
		ImageDrawDialog imageDrawDialog = new ImageDrawDialog(context,R.style.dialog_untran,imageItem,picEditorHandler);
		imageDrawDialog.show();
		Window window = imageDrawDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay();
		wlp.width = d.getWidth();
		wlp.gravity=Gravity.BOTTOM;
		if(wlp.gravity==Gravity.BOTTOM){
			wlp.y = 0;
		}
		window.setAttributes(wlp);
	}

	private void initData() {
		// With an empty path nothing is shown and CLOSE_DIALOG is never sent, so the caller's
		// handler gets no signal.
		if (!StringUtil.isEmpty(imageItem.getImagePath())) {
			// The measured layout goes in along with the path; a reload from picEditorHandler
			// replaces the reference to the earlier bitmap.
			resizeBmp = operateUtils.compressionFiller(imageItem.getImagePath(),mainLayout);
			pictureShow.setImageBitmap(resizeBmp);
			handler.sendEmptyMessage(CLOSE_DIALOG);
		}
	}

	/**
	 * With a non-empty path, a scan broadcast goes out only if the file exists, while both image
	 * URIs are always notified. An empty path does nothing. Example: after backClick deletes the
	 * file, only the two notifyChange calls run. imageItem must be non-null.
	 */
	public void saveImgToGallery(ImageItem imageItem) {
		if (!StringUtil.isEmpty(imageItem.getImagePath())) {
			File file = new File(imageItem.getImagePath());
			if (file.exists()) {
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(file);
				intent.setData(uri);
				context.sendBroadcast(intent);
			}
			context.getContentResolver().notifyChange(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
			context.getContentResolver().notifyChange(
					MediaStore.Images.Media.INTERNAL_CONTENT_URI, null);
		}
	}

	@Override
	public void dismiss() {
		// The checks allow dismiss before any image has loaded, and a repeated dismiss, without
		// recycling twice.
		if (resizeBmp != null && !resizeBmp.isRecycled()) {
			resizeBmp.recycle();
		}
		// Stops the timer if the dialog closes before layout, so no further ticks are posted.
		timer.cancel();
		super.dismiss();
	}

	/**
	 * The timer and task are field initializers, so both exist before onCreate schedules the task.
	 */
	Timer timer = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// run executes on the Timer's own thread, so it only posts a message; the view checks
			// and loading run in myHandler on the thread that created the dialog.
			Message message = new Message();
			message.what = REFRESH_DATA;
			myHandler.sendMessage(message);
		}
	};

}
