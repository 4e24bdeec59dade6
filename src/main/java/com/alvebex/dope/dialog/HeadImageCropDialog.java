/*
 * Shows the first picked image in a clip view and turns the user's clip into a replacement file. A
 * timer posts to myHandler every second, and the picture loads only once imageView has a non-zero
 * width. OK clips the view and saves the clip as the new path of the first item in the shared
 * static Bimp.tempSelectBitmap list. It then registers the file with the media store and sends
 * what 1 to the caller's handler. Cancel deletes every picked file and clears Bimp, and both
 * buttons close the dialog.
 */
package com.alvebex.dope.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;

import com.alvebex.dope.R;
import com.alvebex.dope.photo.utils.Bimp;
import com.alvebex.dope.photo.utils.ImageItem;
import com.alvebex.dope.photo.view.ClipImageView;
import com.alvebex.dope.utils.FileUtils;
import com.alvebex.dope.utils.PictureUtil;
import com.qq.e.v2.util.StringUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class HeadImageCropDialog extends Dialog {

	private ClipImageView imageView;
	private ImageButton btnCancel;
	private ImageButton btnOk;
	private Context context;
	private Handler picEditorHandler;

	public HeadImageCropDialog(Context context, int theme, Handler picEditorHandler) {
		super(context, theme);
		this.context = context;
		this.picEditorHandler = picEditorHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_head_image_crop);

		initView();
		initListenter();
		timer.schedule(task, 10, 1000);
	}

	private void initView() {
		imageView = (ClipImageView) findViewById(R.id.src_pic);
		btnCancel = (ImageButton) findViewById(R.id.btn_cancel);
		btnOk = (ImageButton) findViewById(R.id.btn_ok);
		
	}

	private void initData() {

		// Requires at least one item in Bimp.tempSelectBitmap; get(0) on an empty list throws
		// IndexOutOfBoundsException.
		Bitmap bitmap = Bimp.tempSelectBitmap.get(0).getBitmap();
		if (bitmap != null) {
			Bitmap adjustedBitmap = PictureUtil.adjustmentBitmap(bitmap, imageView);
			imageView.setImageBitmap(adjustedBitmap);
		}
	}

	protected static final int TO_UPLOAD_FILE = 1;
	// 等控件宽度可用后再加载图片
	final Handler myHandler = new Handler() {  
	    @Override  
	   public void handleMessage(Message msg) {   
	     switch (msg.what) {   
	     case TO_UPLOAD_FILE:
		     // getWidth stays 0 until the first layout pass; until then the tick is ignored and
		     // the next one a second later retries.
		     if(imageView.getWidth()!=0){
		    	 timer.cancel();
				 initData();
		     }
	      break;
		}   
	}   
	};  

	Timer timer= new Timer();
	/**
	 * Runs on the Timer's own background thread, so it only posts a message instead of touching
	 * views.
	 */
	TimerTask task = new TimerTask(){  

		@Override  
		    public void run() {  
		          Message message = new Message();      
		          message.what = TO_UPLOAD_FILE;      
		          myHandler.sendMessage(message); 

		    }  

		};
		
	private void initListenter() {

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel drops the whole selection: each item's path goes to FileUtils.deleteImg
				// before Bimp.clearAll, and the dialog closes even when nothing was selected.
				if (Bimp.tempSelectBitmap != null && !Bimp.tempSelectBitmap.isEmpty()) {
					for (ImageItem imageItem : Bimp.tempSelectBitmap) {
						FileUtils.deleteImg(imageItem.getImagePath(), context);
					}
					Bimp.clearAll();
				}
				dismiss();
			}
		});
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Bitmap bitmap = imageView.clip();
				// If clipping yields null or saving returns an empty path, nothing is swapped or
				// reported, but the dialog still closes.
				if(bitmap!=null){
					String path = PictureUtil.saveBitmap(context, bitmap);
					if(!StringUtil.isEmpty(path)){
						
						// Overwrites the path of the first selected item so later steps use the
						// clipped file; the album's copy is no longer needed.
						FileUtils.deleteImg(Bimp.tempSelectBitmap.get(0).getImagePath(), context);
						Bimp.tempSelectBitmap.get(0).setImagePath(path);
						
						File file = new File(path);
						saveImgToGallery(file, context);
						picEditorHandler.sendEmptyMessage(1);
						
					}
				} 
				dismiss();
			}
		});
	}
	
	/**
	 * 把图片插入到系统图库
	 * @param file	主要获取文件的路径
	 * @param context 上下文对象
	 */
	public static void saveImgToGallery(File file,Context context){
		// Asks the media scanner to index this one file by its file URI, then notifies observers
		// of both the external and internal image tables.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
		Uri uri = Uri.fromFile(file);  
		intent.setData(uri);  
		context.sendBroadcast(intent);
        // 最后通知图库更新
        context.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        context.getContentResolver().notifyChange(MediaStore.Images.Media.INTERNAL_CONTENT_URI,null); 
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
