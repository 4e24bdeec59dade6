/*
 * Lets the user place colored text on an image inside a dialog, then writes the result back to the
 * image. onCreate inflates the layout and starts a timer whose task posts REFRESH_DATA to
 * myHandler every second until content_layout has a nonzero width; only then does initData build
 * the background bitmap and the OperateView. Add-text opens an input dialog whose text, in the
 * picker's color, becomes a TextObject on operateView. OK renders operateView to a new bitmap,
 * overwrites the file at the image path, stores the bitmap in imageItem and posts REFRESH_DATA to
 * picEditorHandler. dismiss recycles the background bitmap and stops the timer.
 */
package com.alvebex.dope.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvebex.dope.R;
import com.alvebex.dope.photo.utils.ImageItem;
import com.alvebex.dope.view.ColorPickerView;
import com.js.photosdk.operate.OperateUtils;
import com.js.photosdk.operate.OperateView;
import com.js.photosdk.operate.TextObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @desc 图片加字弹出dialog
 * 
 */

@SuppressLint("HandlerLeak")
public class ImageTextDialog extends Dialog {

	private Context context;
	private ImageItem imageItem;
	private TextView tvBack;
	private TextView tvOk;
	private TextView tvAddText;
	private LinearLayout content_layout;
	private ColorPickerView picker;
	private Handler picEditorHandler;
	private OperateUtils operateUtils;
	private OperateView operateView;
	/**
	 * Background bitmap created in initData and drawn by operateView; dismiss recycles it, so it
	 * must not be used after the dialog closes.
	 */
	Bitmap resizeBmp = null;// 背景图片
	private AlertDialog inputAlertDialog;
	private EditText etInput;
	/**
	 * Current text color: set to Color.RED at the end of initView and then updated by the picker;
	 * inputOpen applies it both to the EditText and to the new TextObject.
	 */
	private int colors;

	private static final int REFRESH_DATA = 1;
	private String typeface;
	/**
	 * Created with the looper of the thread that constructs the dialog, so initData's view work
	 * runs there even though the timer task posts from the Timer thread.
	 */
	final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				// Width stays 0 until content_layout has been measured, and initData needs the
				// measured layout, so each earlier tick is ignored and the timer keeps polling.
				if (content_layout.getWidth() != 0) {
					// 取消这个计时器
					timer.cancel();
					initData();
				}

				break;
			}
		}
	};
	// 设置一个计时器，在页面初始化完成之后才执行
	Timer timer = new Timer();
	/**
	 * Runs on the Timer's own background thread, so it only posts a message and never touches
	 * views.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			Message message = new Message();
			// what 是用来标识消息的，arg1，arg2是携带的消息参数
			message.what = REFRESH_DATA;
			myHandler.sendMessage(message);
		}
	};

	public ImageTextDialog(Context context, int theme, ImageItem imageItem,
			Handler picEditorHandler) {
		super(context, theme);
		this.context = context;
		this.imageItem = imageItem;
		this.picEditorHandler = picEditorHandler;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_image_text);
		// The cast requires an Activity context; any other Context throws ClassCastException here.
		operateUtils = new OperateUtils((Activity) context);
		initView();
		// The first tick comes after 10 ms, then one every 1000 ms; for example, if layout
		// finishes at 300 ms, initData runs on the tick at about 1010 ms.
		timer.schedule(task, 10L, 1000L);
	}

	private void initView() {
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tvOk = (TextView) findViewById(R.id.tv_ok);
		tvOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// operateView.save() runs before the snapshot, so the captured bitmap comes after
				// it. Before initData there is no operateView and nothing to save yet.
				if (operateView == null) {
					return;
				}
				operateView.save();
				Bitmap bmp = getBitmapByView(operateView);
				if (bmp != null) {
					// Overwrites the original file at imageItem's path with the edited image as
					// JPEG.
					saveBitmap(bmp);
					imageItem.setBitmap(bmp);
					// picEditorHandler receives what = 1, the value of this class's REFRESH_DATA.
					picEditorHandler.sendEmptyMessage(REFRESH_DATA);
					dismiss();
				}
			}

		});
		tvAddText = (TextView) findViewById(R.id.tv_add_text);
		tvAddText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text lands on operateView, which initData creates.
				if (operateView == null) {
					return;
				}
				inputOpen();
			}
		});

		content_layout = (LinearLayout) findViewById(R.id.mainLayout);

		picker = (ColorPickerView) findViewById(R.id.colorPickerView);
		picker.setIndicatorColor(Color.RED);
		picker.setOrientation(ColorPickerView.Orientation.HORIZONTAL);
		picker.setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
			@Override
			public void onColorChanged(ColorPickerView picker, int color) {
				colors = color;
				picker.setIndicatorColor(color);
			}

			@Override
			public void onStartTrackingTouch(ColorPickerView picker) {
			}

			@Override
			public void onStopTrackingTouch(ColorPickerView picker) {
			}
		});
		colors = Color.RED;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// Reads content_layout's measured size, which is why this runs only from the timer once
		// the width is nonzero.
		resizeBmp = operateUtils.compressionFiller(
				imageItem.getImagePath(), content_layout);

		operateView = new OperateView(context, resizeBmp);
		// operateView is given exactly the background bitmap's size, so getBitmapByView later
		// captures an image with those dimensions.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				resizeBmp.getWidth(), resizeBmp.getHeight());
		operateView.setLayoutParams(layoutParams);
		content_layout.addView(operateView);
		operateView.setMultiAdd(true);
	}

	/**
	 * 输入框弹窗
	 */
	private void inputOpen() {
		inputAlertDialog = new AlertDialog.Builder(context).create();
		inputAlertDialog.setCanceledOnTouchOutside(false); // 点击Dialog外部不消失
		inputAlertDialog.setCancelable(true);// 可以用“返回键”取消输入
		// The window is adjusted only after show(); clearing FLAG_ALT_FOCUSABLE_IM lets the
		// EditText in the custom content bring up the soft keyboard.
		inputAlertDialog.show();
		inputAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		inputAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); // 默认显示软键盘
		View textEntryView = LayoutInflater.from(context).inflate(
				R.layout.dialog_input, null);
		// Minimum width is 80% of the screen width, e.g. 864 px on a 1080 px wide display.
		textEntryView.setMinimumWidth((int) (((Activity) context)
				.getWindowManager().getDefaultDisplay().getWidth() * 0.8)); // 设置对话框的宽度
		inputAlertDialog.setContentView(textEntryView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		inputAlertDialog.setContentView(textEntryView);
		etInput = (EditText) textEntryView.findViewById(R.id.et_input);
		etInput.setTextColor(colors);
		TextView tvDialogYes = (TextView) textEntryView.findViewById(R.id.tv_dialog_yes);
		tvDialogYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String etInputValue = etInput.getText().toString().trim();
				// Text of up to 9 characters is kept as is; longer text gets a newline after every
				// 9th character, so 20 characters a–t become "abcdefghi\njklmnopqr\nst", and 18
				// characters end with a trailing newline.
				if (etInputValue.length() > 9) {
					char[] strArray = etInputValue.toCharArray();
					String wrappedStr = "";
					for (int i = 0; i < strArray.length; i++) {
						if ((i + 1) % 9 == 0) {
							wrappedStr += strArray[i] + "\n";
						} else {
							wrappedStr += strArray[i];
						}
					}
					etInputValue = wrappedStr;
				}
				// Empty text, or a null object, adds nothing, but the input dialog still closes.
				TextObject textObj = operateUtils.getTextObject(etInputValue,
						operateView, 5, 150, 100);
				if (textObj != null && etInputValue.length() > 0) {
					textObj.setColor(colors);
					textObj.setTypeface(typeface);
					textObj.commit();
					operateView.addItem(textObj);
					operateView.setOnListener(new OperateView.MyListener() {

						@Override
						public void onClick(TextObject textObj) {
						}
					});
				}
				inputAlertDialog.dismiss();
			}
		});
	}

	/**
	 * 获取bitmap
	 * 
	 * @param v
	 * @return
	 */
	public Bitmap getBitmapByView(View v) {
		// Both dimensions must be positive; Bitmap.createBitmap throws IllegalArgumentException
		// for a view whose width or height is still 0.
		Bitmap bitmap = Bitmap
				.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Draws the view and everything it renders, including the added text items, into the
		// ARGB_8888 bitmap.
		v.draw(canvas);
		return bitmap;
	}

	/**
	 * 根据路径保存图片
	 * 
	 * @param bitmap
	 * @return
	 */
	public String saveBitmap(Bitmap bitmap) {
		// Writes only when external storage is mounted; otherwise it returns null and leaves the
		// file untouched.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(imageItem.getImagePath());
			try {
				FileOutputStream out = new FileOutputStream(file);
				// JPEG at quality 90; the returned path is the input path whether or not compress
				// reports success.
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
					out.flush();
					out.close();

				}
				return file.getAbsolutePath();

			} catch (IOException e) {
				// An IOException from opening or writing the stream makes the method return null.
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void dismiss() {
		// Guarded because dismiss can run before initData has created the bitmap, or after it was
		// already recycled.
		if (resizeBmp != null && !resizeBmp.isRecycled()) {
			resizeBmp.recycle();
		}
		// Stops polling so no further ticks post after the dialog closes; calling cancel again has
		// no effect.
		timer.cancel();
		super.dismiss();
	}

}
