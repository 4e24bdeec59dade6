/*
 * Lets the user paint a mosaic over the image in a DrawMosaicView and write the result back to the
 * same file. A timer ticks every second until the view has a width, then loads the image as the
 * background and derives a mosaic copy from it as the brush source. OK writes the painted bitmap
 * over imageItem's path at quality 100, stores it on imageItem and sends message 1 to the editor's
 * handler, which reloads the file.
 */
package com.alvebex.dope.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alvebex.dope.R;
import com.alvebex.dope.photo.utils.ImageItem;
import com.js.photosdk.mosaic.DrawMosaicView;
import com.js.photosdk.mosaic.MosaicUtil;
import com.js.photosdk.utils.FileUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ImageMosaiDialog extends Dialog {
	
	

	private static final int REFRESH_DATA= 1;
	private Context context;
	private TextView tvBack;
	private TextView tvOk;
	private DrawMosaicView mosaic;
	private ImageItem imageItem;
	Bitmap resourceBmp = null;
	Bitmap bitmapMosaic = null;
	private Handler picEditorHandler;
	
	
	// Polls until the mosaic view has been measured, then loads the image
	final Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {   
			switch (msg.what) {   
			case REFRESH_DATA:
				if(mosaic.getWidth() != 0) {
					timer.cancel();
					initData();
				}
				break;   
			}   
		}   
	}; 
	private int heightWindow;
	private int widthWindow;
	
	
	public ImageMosaiDialog(Context context, int theme, ImageItem imageItem,Handler picEditorHandler) {
		super(context, theme);
		this.context = context;
	    this.imageItem = imageItem;
	    this.picEditorHandler = picEditorHandler;
	}
	
	
	  @Override  
	    protected void onCreate(Bundle savedInstanceState) { 
	        super.onCreate(savedInstanceState);   
	        setContentView(R.layout.dialog_image_mosai);   
	        initView();
	    	// First tick after 10 ms, then once a second, until the mosaic view has a width or
	    	// dismiss cancels the timer.
	    	timer.schedule(task, 10, 1000);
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
					// Before the background has loaded there is nothing to save yet.
					if (resourceBmp == null) {
						return;
					}
					Bitmap bit = mosaic.getMosaicBitmap();
					// This overwrites the original file in place; the editor rereads this path
					// when it receives message 1.
					FileUtils.writeImage(bit, imageItem.getImagePath(), 100);
					imageItem.setBitmap(bit);
					// bit now belongs to imageItem, so it is not recycled here.
					picEditorHandler.sendEmptyMessage(1);
					dismiss();
				}
			});
	    	mosaic = (DrawMosaicView) findViewById(R.id.mosaic);
		}
	    
	    private void initData() {
	    	mosaic.setMosaicBrushWidth(30);
			// The mosaic layer is made from this background, so this call must come first;
			// resourceBmp is also the value OK checks before it saves.
			resourceBmp = mosaic.setMosaicBackgroundResource(imageItem.getImagePath(),mosaic);
			bitmapMosaic = MosaicUtil.getMosaic(resourceBmp);
			mosaic.setMosaicResource(bitmapMosaic);
		}


		@Override
		public void dismiss() {
			// Only the two bitmaps made in initData are recycled; both stay null until loading,
			// hence the null checks.
			if (resourceBmp != null&&!resourceBmp.isRecycled()) {
				resourceBmp.recycle();
			}
			if (bitmapMosaic != null&&!bitmapMosaic.isRecycled()) {
				bitmapMosaic.recycle();
			}
			// Stops the timer if the dialog closes before the view was measured.
			timer.cancel();
			super.dismiss();
		}


		Timer timer = new Timer();
		TimerTask task = new TimerTask() {   
		    @Override   
		    public void run() {   
		        Message message = new Message();      
		        message.what = REFRESH_DATA;   
		        myHandler.sendMessage(message);    
		    }   
		};
			
}
