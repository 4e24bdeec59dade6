/*
 * Shows a bitmap full-screen in a zoomable image view and lets the user save it to a file.
 * onCreate centres the window, then builds the views, wires the listeners and sets the image, in
 * that order because the listeners use the popup buttons built in initView. Tapping the save icon
 * slides a bottom popup with save and cancel buttons into view. Save passes the bitmap and
 * resource to FileUtils.saveBitmap and shows a success or error toast. Tapping the image itself,
 * reported through the ZoomImageView callback, dismisses the dialog.
 */
package com.alvebex.dope.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alvebex.dope.R;
import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.FileUtils;
import com.alvebex.dope.view.ZoomImageView;

public class PicViewDialog extends Dialog implements ZoomImageView.OnImageViewClickListener{
	private Context context;
	private Bitmap bmp;
	private ZoomImageView myImageView;
	private ImageView ivSave;
	private String resource;
	/** 保存图片弹出窗口 */
	private PopupWindow popHandImg = null;
	private View parentHandImgView;
	private Button btHandImgUpdate, btHandImgCancel;
	private RelativeLayout ll_popupHandImg;
	
	/**
	 * bmp may be null, in which case no image is set; resource is passed on to
	 * FileUtils.saveBitmap only when saving.
	 */
	public PicViewDialog(Context context, int theme, Bitmap bmp, String resource) {
		super(context, theme);
		this.context = context;
		this.bmp = bmp;
		this.resource = resource;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pic_view);
		// Only this dialog's window gravity is changed here.
		Window win = getWindow();
		//获得这个窗口的属性  
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.gravity = Gravity.CENTER;
		//设置生效  
		win.setAttributes(lp);
		this.initView();
		this.initListener();
		this.initData();
	}
	
	private void initView() {
		myImageView = (ZoomImageView) findViewById(R.id.myImageView);
		ivSave = (ImageView) findViewById(R.id.iv_save);
		myImageView.setOnImageViewClickListener(this);
		
		// The image view is sized to the display's full pixel size, for example 1080 by 1920, so
		// the picture fills the screen.
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int mWidth = dm.widthPixels;
		int mHeight = dm.heightPixels;
		ViewGroup.LayoutParams lp = myImageView.getLayoutParams();
		lp.width = mWidth;
		lp.height = mHeight;
		myImageView.setLayoutParams(lp);
		
		/** 保存图片弹出窗口 */
		parentHandImgView = getWindow().getDecorView();
		// The popup is built once here and shown again on each tap of the save icon.
		popHandImg = new PopupWindow(context);
		View viewHandImg = getLayoutInflater().inflate(
				R.layout.popupwindow_hand_img_update, null);
		ll_popupHandImg = (RelativeLayout) viewHandImg
				.findViewById(R.id.parent_hand_img_update);
		// The context must be an Activity, or this cast throws ClassCastException; the popup takes
		// the width of that activity's window.
		popHandImg.setWidth(((Activity) context).getWindow().getDecorView()
				.getWidth());
		popHandImg.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that, with focus and outside touch enabled, touching
		// outside the popup or pressing back closes it.
		popHandImg.setBackgroundDrawable(new BitmapDrawable());
		popHandImg.setFocusable(true);
		popHandImg.setOutsideTouchable(true);
		popHandImg.setContentView(viewHandImg);
		// 绑定点击事件
		btHandImgUpdate = (Button) viewHandImg.findViewById(R.id.bt_update);
		// The first button of the popup layout is relabelled to read save.
		btHandImgUpdate.setText("保存");
		btHandImgCancel = (Button) viewHandImg.findViewById(R.id.bt_cancel);
	}
	
	private void initListener() {
		
		/** 保存图片 */
		btHandImgUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before saving, so the save runs with the sheet already
				// closed. The toast tells whether the file was written.
				popHandImg.dismiss();
				// Clears the slide-in animation started when the popup was opened.
				ll_popupHandImg.clearAnimation();
				// A non-null result from saveBitmap counts as success.
				if (FileUtils.saveBitmap(bmp, context, resource) != null) {
					MyToast.makeImgAndTextToast(context, MyToast.TYPE_SUCCESS, "保存成功！", Toast.LENGTH_SHORT);
				} else {
					MyToast.makeImgAndTextToast(context, MyToast.TYPE_ERROR, "保存失败！", Toast.LENGTH_SHORT);
				}
			}
		});

		/** 取消保存 */
		btHandImgCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popHandImg.dismiss();
				ll_popupHandImg.clearAnimation();
			}
		});
		
		ivSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The content plays its slide-in animation as the popup appears, anchored to the
				// bottom of this dialog's window.
				ll_popupHandImg.startAnimation(AnimationUtils
						.loadAnimation(context,
								R.anim.activity_translate_in));
				popHandImg.showAtLocation(parentHandImgView, Gravity.BOTTOM,
						0, 0);
			}
		});
	}

	
	private void initData() {
		if(bmp != null){
			myImageView.setImageBitmap(bmp);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Callback from ZoomImageView when the image is tapped; it closes the viewer.
	 */
	@Override
	public void onImageViewClick() {
		this.dismiss();
	}
}
