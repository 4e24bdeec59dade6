/*
 * Lets the user place emoji and sticker images on the picture and save the composite back over its
 * file. Once content_layout has a width, the image is scaled to it and wrapped in an OperateView
 * added to that layout. The emoji and sticker buttons open a bottom popup grid filled from the
 * matching list; tapping a cell decodes that drawable and adds it to the OperateView. OK draws the
 * view into a new bitmap, writes it as JPEG to imageItem's path, stores it on imageItem, sends
 * message 1 to the editor's handler and closes.
 */
package com.alvebex.dope.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvebex.dope.R;
import com.alvebex.dope.adapter.StickerAdapter;
import com.alvebex.dope.photo.utils.ImageItem;
import com.alvebex.dope.utils.StickerUtil;
import com.js.photosdk.operate.ImageObject;
import com.js.photosdk.operate.OperateUtils;
import com.js.photosdk.operate.OperateView;
import com.qq.e.v2.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class ImageStickerDialog extends Dialog {

	private static final int REFRESH_DATA = 1;
	private Context context;
	private TextView tvBack;
	private TextView tvOk;
	private LinearLayout llEmoji;
	private LinearLayout llSticker;
	private LinearLayout content_layout;
	private PopupWindow popSticker = null;
	private View parentStickerView;
	private GridView gridView;
	private RelativeLayout ll_popupSticker;
	private ImageItem imageItem;
	private Handler picEditorHandler;
	/**
	 * Which list the grid shows: "emoji" or "sticker". It stays null until a button is tapped, and
	 * any value other than "emoji" reads stickerList.
	 */
	private String type;
	private List<Integer> emojiList;
	private List<Integer> showEmojiList;
	private List<Integer> stickerList;
	/**
	 * One adapter serves both lists; the first tap creates it and later taps swap its data with
	 * reloadAll.
	 */
	private StickerAdapter stickerAdapter;
	
	OperateUtils operateUtils;
	Bitmap resizeBmp = null;
	private OperateView operateView;
	
	// Polls until the layout has been measured, then loads the image
	final Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {   
			switch (msg.what) {   
			case REFRESH_DATA:
				if(content_layout.getWidth() != 0) {
					timer.cancel();
					initData();
				}
				break;   
			}   
		}   
	}; 

	public ImageStickerDialog(Context context, int theme, ImageItem imageItem,Handler picEditorHandler) {
		super(context, theme);
		this.context = context;
		this.imageItem = imageItem;
		this.picEditorHandler = picEditorHandler;
		
	}


	@Override  
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);   
		setContentView(R.layout.dialog_image_sticker);   
		// The cast needs an Activity context; any other Context throws ClassCastException.
		operateUtils = new OperateUtils((Activity) context);
		initView();
		timer.schedule(task, 10, 1000);
	} 

	private void initView() {
		emojiList = StickerUtil.getList("emoji");
		// The emoji list must hold at least ten entries, or get(i) throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < 10; i++) {
			if(showEmojiList == null) {
			      showEmojiList = new ArrayList<Integer>();
			  }
			showEmojiList.add(emojiList.get(i));
		}
		stickerList = StickerUtil.getList("sticker");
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
				// operateView is created only in initData, after the layout has been measured;
				// before that there is nothing to save yet.
				if (operateView == null) {
					return;
				}
				operateView.save();
				Bitmap bmp = getBitmapByView(operateView);
				if (bmp != null) {
					saveBitmap(bmp);
					imageItem.setBitmap(bmp);
					picEditorHandler.sendEmptyMessage(1);
					dismiss();
				}
			}
		});

		content_layout = (LinearLayout) findViewById(R.id.mainLayout);
		llEmoji = (LinearLayout) findViewById(R.id.ll_emoji);
		llSticker = (LinearLayout) findViewById(R.id.ll_sticker);

		llEmoji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup slides in first; then the grid gets the emoji list, which is read
				// again if it is null or empty.
				ll_popupSticker.startAnimation(AnimationUtils.loadAnimation(context,R.anim.activity_translate_in));
				popSticker.showAtLocation(parentStickerView, Gravity.BOTTOM, 0, 0);
				if(emojiList == null || emojiList.isEmpty()) {
					emojiList = StickerUtil.getList("emoji");
			    }
				type = "emoji";
				if(stickerAdapter != null){
					stickerAdapter.reloadAll(emojiList);
				}else{
					stickerAdapter = new StickerAdapter(emojiList, context);
					gridView.setAdapter(stickerAdapter);
				}
			}
		});
		llSticker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_popupSticker.startAnimation(AnimationUtils.loadAnimation(context,R.anim.activity_translate_in));
				popSticker.showAtLocation(parentStickerView, Gravity.BOTTOM, 0, 0);
				if(stickerList == null || stickerList.isEmpty()) {
					stickerList = StickerUtil.getList("sticker");
			    }
				type = "sticker";
				if(stickerAdapter != null){
					stickerAdapter.reloadAll(stickerList);
				}else{
					stickerAdapter = new StickerAdapter(stickerList, context);
					gridView.setAdapter(stickerAdapter);
				}
			}
		});

		// The popup opens at the bottom of the dialog's decor view.
		parentStickerView = getWindow().getDecorView(); 
		popSticker = new PopupWindow(context);

		View viewSticker = getLayoutInflater().inflate(R.layout.popupwindow_sticker, null);
		ll_popupSticker = (RelativeLayout) viewSticker.findViewById(R.id.parent_sticker);

		popSticker.setWidth(LayoutParams.FILL_PARENT);
		popSticker.setHeight(LayoutParams.WRAP_CONTENT);
		// Together with setOutsideTouchable, a set background lets a touch outside the popup close
		// it.
		popSticker.setBackgroundDrawable(new BitmapDrawable());
		popSticker.setFocusable(true);
		popSticker.setOutsideTouchable(true);
		popSticker.setContentView(viewSticker);

		gridView = (GridView) viewSticker.findViewById(R.id.gv_sticker);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int postion, long arg3) {
				// The position indexes the list named by type, which is the list the adapter was
				// last loaded with. Example: after a tap on sticker, cell 3 adds
				// stickerList.get(3). With type still null, a tap adds nothing.
				if(!StringUtil.isEmpty(type)){
					if(type.equals("emoji")){
						addpic(emojiList.get(postion));
					}else{
						addpic(stickerList.get(postion));
					}
				}

			}
		});
	}

	private void initData() {
		// Scaled to the measured content_layout; the OperateView below uses this bitmap's width
		// and height as its layout size.
		resizeBmp = operateUtils.compressionFiller(imageItem.getImagePath(),content_layout);
		operateView = new OperateView(context, resizeBmp);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(resizeBmp.getWidth(),resizeBmp.getHeight());
		operateView.setLayoutParams(layoutParams);
		content_layout.addView(operateView);
		operateView.setMultiAdd(true);
	}

	private void addpic(int resources) {
		// operateView exists only after initData; a pick before that adds nothing.
		if (operateView == null) {
			return;
		}
		// Each pick decodes a new bitmap from the drawable resource id.
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resources);
		
		ImageObject imgObject = operateUtils.getImageObject(bmp, operateView, 5, 150, 100);
		operateView.addItem(imgObject);

	}

	public Bitmap getBitmapByView(View v) {
		// Draws the view at its current size into a new ARGB_8888 bitmap. A width or height of
		// zero makes createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		v.draw(canvas);
		return bitmap;
	}

	/**
	 * Writes JPEG at quality 90 to imageItem's path only when external storage is mounted;
	 * otherwise returns null. The path is returned whether or not compress succeeds, and an
	 * IOException also yields null.
	 */
	public String saveBitmap(Bitmap bitmap) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(imageItem.getImagePath());
			try {
				FileOutputStream out = new FileOutputStream(file);
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
					out.flush();
					out.close();
				}
				return file.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void dismiss() {
		// Only the scaled background is recycled; the rendered bitmap given to imageItem on OK is
		// left alone.
		if (resizeBmp != null && !resizeBmp.isRecycled()) {
			resizeBmp.recycle();
		}
		// Stops the timer if the dialog closes before content_layout was measured.
		timer.cancel();
		super.dismiss();
	}


	Timer timer = new Timer();
	TimerTask task = new TimerTask() {   
		@Override   
		public void run() {   
			// Runs on the Timer's thread, so it only posts; the view work happens in myHandler.
			Message message = new Message();      
			message.what = REFRESH_DATA;   
			myHandler.sendMessage(message);    
		}   
	};

}
