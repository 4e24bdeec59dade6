/*
 * Lets the user paint over one ImageItem's picture with a colored marker or an eraser and saves
 * the result over the same file. A timer posts to myHandler every second until drawLayout has a
 * width. initData then compresses the image to fit drawView, builds ScrawlTools over it, sizes
 * drawView to the bitmap and starts the pen painter. paintBrush, colors, progresss and isEraser
 * are shared by the picker, size bar and eraser toggle. Each of these updates the brush and
 * recreates the painter in the current mode. OK stores the painted bitmap on the item and file and
 * sends what 1 to the caller's handler.
 */
package com.alvebex.dope.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvebex.dope.R;
import com.alvebex.dope.photo.utils.ImageItem;
import com.alvebex.dope.view.ColorPickerView;
import com.alvebex.dope.view.CustomProgressBarWidthNew;
import com.js.photosdk.operate.OperateUtils;
import com.js.photosdk.scrawl.DrawAttribute;
import com.js.photosdk.scrawl.DrawingBoardView;
import com.js.photosdk.scrawl.PaintBrush;
import com.js.photosdk.scrawl.ScrawlTools;
import com.js.photosdk.utils.FileUtils;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class ImageDrawDialog extends Dialog {

	ScrawlTools casualWaterUtil = null;
	private DrawingBoardView drawView;
	private PaintBrush paintBrush;
	private Bitmap paintBitmap;
	private ColorPickerView picker;
	private CustomProgressBarWidthNew progressBar;
	private TextView tvBack;
	private TextView tvOk;
	private TextView tvEraser1;
	private TextView tvEraser2;
	private boolean isEraser = false;
	private LinearLayout drawLayout;
	private BitmapFactory.Options option;
	private Context context;
	private ImageItem imageItem;
	private Handler picEditorHandler;

	public ImageDrawDialog(Context context, int theme, ImageItem imageItem, Handler picEditorHandler) {
		super(context, theme);
		this.context = context;
		this.imageItem = imageItem;
		this.picEditorHandler = picEditorHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_image_draw);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Screen width feeds the size bar's length in initView.
		widthWindow = wm.getDefaultDisplay().getWidth();
		hightWindow = wm.getDefaultDisplay().getHeight();
		// The context must be an Activity; any other Context fails this cast.
		operateUtils = new OperateUtils((Activity) context);
		initView();
		// Started after initView so drawLayout and paintBrush exist when the first tick arrives.
		timer.schedule(task, 10, 1000);

	}

	private int widthWindow;
	private int hightWindow;

	private int colors;
	private int progresss;

	private void initView() {
		option = new BitmapFactory.Options();
		option.inSampleSize = 2;
		// Starting pen is red at size 50, matching the picker indicator and the bar's initial
		// progress below.
		colors = Color.RED;
		progresss = 50;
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
				// casualWaterUtil is created in initData; before the first layout tick there is
				// nothing to save yet.
				if (casualWaterUtil == null) {
					return;
				}
				Bitmap bit = casualWaterUtil.getBitmap();
				// Overwrites the item's own file with the painted bitmap at quality 100 and hands
				// the same bitmap to the item.
				FileUtils.writeImage(bit, imageItem.getImagePath(), 100);
				imageItem.setBitmap(bit);
				picEditorHandler.sendEmptyMessage(1);
				dismiss();
			}
		});

		tvEraser1 = (TextView) findViewById(R.id.tv_eraser1);
		tvEraser2 = (TextView) findViewById(R.id.tv_eraser2);

		// The two eraser views act as one toggle: tvEraser1 shows in pen mode and switches to
		// eraser, tvEraser2 shows in eraser mode and switches back.
		tvEraser1.setVisibility(View.VISIBLE);
		tvEraser2.setVisibility(View.GONE);

		tvEraser1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before initData there is no board to draw on yet, so the eraser waits too.
				if (casualWaterUtil == null) {
					return;
				}
				tvEraser1.setVisibility(View.GONE);
				tvEraser2.setVisibility(View.VISIBLE);
				isEraser = true;
				// Eraser mode keeps the current size but swaps in a fixed color and the erasers
				// drawable, leaving colors untouched so the pen color survives.
				paintBrush.setPaintColor(0xffadb8bd);
				paintBrush.setPaintSize(progresss);
				Bitmap eraserBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.erasers);
				paintBrush.setPaintBitmap(eraserBitmap);
				// Eraser and pen clicks, color changes and size changes all dereference
				// casualWaterUtil; a color or size chosen before initData stays in paintBrush,
				// which initData hands to the painter.
				casualWaterUtil.creatDrawPainter(DrawAttribute.DrawStatus.PEN_ERASER, paintBrush);
			}
		});

		tvEraser2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back to pen: restores the last picked color and the current size with a fresh
				// marker bitmap.
				tvEraser1.setVisibility(View.VISIBLE);
				tvEraser2.setVisibility(View.GONE);
				isEraser = false;
				paintBrush.setPaintColor(colors);
				// A new marker bitmap is decoded on each change; only the latest one stays in
				// paintBitmap for dismiss to recycle.
				paintBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker);
				paintBrush.setPaintBitmap(paintBitmap);
				paintBrush.setPaintSize(progresss);
				casualWaterUtil.creatDrawPainter(DrawAttribute.DrawStatus.PEN_WATER, paintBrush);
			}
		});

		drawView = (DrawingBoardView) findViewById(R.id.drawView);

		paintBrush = new PaintBrush();
		paintBrush.setPaintColor(colors);
		paintBrush.setPaintSize(progresss);
		paintBrush.setPaintSizeTypeNo(0);
		drawLayout = (LinearLayout) findViewById(R.id.drawLayout);

		picker = (ColorPickerView) findViewById(R.id.colorPickerView);
		picker.setIndicatorColor(Color.RED);
		picker.setPosition(10, 1);
		picker.setOrientation(ColorPickerView.Orientation.HORIZONTAL);
		picker.setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {

			@Override
			public void onStartTrackingTouch(ColorPickerView picker) {
			}

			@Override
			public void onStopTrackingTouch(ColorPickerView picker) {

			}

			@Override
			public void onColorChanged(ColorPickerView picker, int color) {
				// colors is stored in both modes, but the brush changes only in pen mode; a color
				// picked while erasing applies when the pen comes back.
				colors = color;
				picker.setIndicatorColor(color);
				if (!isEraser) {
					paintBrush.setPaintColor(colors);
					paintBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker);
					paintBrush.setPaintBitmap(paintBitmap);
					if (casualWaterUtil != null) {
						casualWaterUtil.creatDrawPainter(DrawAttribute.DrawStatus.PEN_WATER, paintBrush);
					}
				}
			}
		});

		progressBar = (CustomProgressBarWidthNew) findViewById(R.id.paint_progress_bar);
		// Bar length is 85% of the screen width rounded up, e.g. 1080 px gives 918.
		widthWindow = (int) Math.ceil(widthWindow * 0.85);
		progressBar.show(90, widthWindow, 5, 100);
		progressBar.setProgress(50);

		progressBar.setOnProgressChangedListener(new CustomProgressBarWidthNew.CustomProgressBarPickerListener() {

			@Override
			public void onCustomProgressBarPicker(int progress) {
				// The size is stored in both modes; in pen mode the bar and brush follow it, in
				// eraser mode the eraser brush is rebuilt at the new size.
				progresss = progress;
				if (!isEraser) {
					progressBar.setProgress(progresss);
					paintBrush.setPaintSize(progresss);
					paintBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker);
					paintBrush.setPaintBitmap(paintBitmap);
					if (casualWaterUtil != null) {
						casualWaterUtil.creatDrawPainter(DrawAttribute.DrawStatus.PEN_WATER, paintBrush);
					}
				} else {
					paintBrush.setPaintColor(0xffadb8bd);
					paintBrush.setPaintSize(progresss);
					Bitmap eraserBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.erasers);
					paintBrush.setPaintBitmap(eraserBitmap);
					casualWaterUtil.creatDrawPainter(DrawAttribute.DrawStatus.PEN_ERASER, paintBrush);
				}
			}
		});

	}


	Bitmap resizeBmp = null;

	private static final int REFRESH_DATA = 1;
	// 等布局宽度可用后再加载图片
	final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				// drawLayout width is 0 before layout; ticks until then do nothing.
				if (drawLayout.getWidth() != 0) {
					timer.cancel();
					initData();
				}
				break;
			}
		}
	};
	OperateUtils operateUtils;

	Timer timer = new Timer();
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			Message message = new Message();
			message.what = REFRESH_DATA;
			myHandler.sendMessage(message);

		}

	};

	private void initData() {

		// 计算图片缩放比例
		resizeBmp = operateUtils.compressionFiller(imageItem.getImagePath(), drawView);
		// The scrawl tool draws over the compressed bitmap, not the full-size file.
		casualWaterUtil = new ScrawlTools(context, drawView, resizeBmp);
		// drawView takes the compressed bitmap's exact pixel size, e.g. a 900×600 result gives a
		// 900×600 view.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(resizeBmp.getWidth(), resizeBmp.getHeight());
		drawView.setLayoutParams(layoutParams);
		paintBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker);
		paintBrush.setPaintBitmap(paintBitmap);
		// Starts in pen mode, matching isEraser, which is still false because the eraser click
		// returns early until casualWaterUtil exists.
		casualWaterUtil.creatDrawPainter(DrawAttribute.DrawStatus.PEN_WATER, paintBrush);
	}

	@Override
	public void dismiss() {
		// Frees the compressed picture and the latest marker bitmap, then stops polling in case
		// the dialog closes before layout.
		if (resizeBmp != null && !resizeBmp.isRecycled()) {
			resizeBmp.recycle();
		}
		if (paintBitmap != null && !paintBitmap.isRecycled()) {
			paintBitmap.recycle();
		}
		timer.cancel();
		super.dismiss();
	}

}
