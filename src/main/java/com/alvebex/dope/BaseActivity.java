/*
 * Gives subclasses a picture-source dialog: camera capture is handled here, while the album choice
 * is handed to a PhotoInterface that the subclass registers. picture() stores the listener and the
 * crop and output sizes in fields, then shows the dialog. When the camera result arrives in
 * onActivityResult, the file at Util.cameraFile is decoded, center-cropped to the stored ratio and
 * scaled. It is then passed to the listener together with what PictureUtil.saveBitmap returns.
 * picture() must therefore run before the camera result comes back, and a later call replaces the
 * earlier settings.
 */
package com.alvebex.dope;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.View.OnClickListener;

import com.alvebex.dope.utils.PictureBean;
import com.alvebex.dope.utils.PictureListener;
import com.alvebex.dope.utils.PictureUtil;
import com.alvebex.dope.utils.Util;

/**
 * 带选图功能的Activity：拍照或从相册选
 */
public class BaseActivity extends Activity {

	/**
	 * 相册选图和裁剪由子类打开
	 */
	public static interface PhotoInterface {
		void jumpHeadImageCrop();

		void opendPhoto();
	}

	private PhotoInterface photoInterface;

	private PictureListener pictureListener;

	/**
	 * Set by picture(). aspectX and aspectY must be non-zero because the crop divides by them.
	 */
	private int aspectX, aspectY, outputX, outputY;

	public void setPhotoInterface(PhotoInterface photoInterface) {
		this.photoInterface = photoInterface;
	}

	/**
	 * 弹出选图方式：拍照的结果按aspectX:aspectY截取、缩放到outputX*outputY后交给listener；相册交给PhotoInterface
	 */
	public void picture(PictureListener listener, int aspectX, int aspectY, int outputX, int outputY) {
		this.pictureListener = listener;
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.outputX = outputX;
		this.outputY = outputY;
		final Dialog dialog = new Dialog(this, R.style.dialog_untran);
		dialog.setContentView(R.layout.dialog_choose_img);
		dialog.findViewById(R.id.choose_by_camera).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Util.selectPicFromCamera(BaseActivity.this);
			}
		});
		dialog.findViewById(R.id.choose_by_local).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (photoInterface != null) {
					photoInterface.opendPhoto();
				}
			}
		});
		OnClickListener cancel = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		dialog.findViewById(R.id.dialog_cancel).setOnClickListener(cancel);
		dialog.findViewById(R.id.other_view).setOnClickListener(cancel);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, cancelled captures, a missing listener or a missing camera file end
		// here; an undecodable file is dropped just below.
		if (requestCode != Util.CAMERA_PHOTO || resultCode != RESULT_OK || pictureListener == null
				|| Util.cameraFile == null) {
			return;
		}
		Bitmap photo = BitmapFactory.decodeFile(Util.cameraFile.getAbsolutePath());
		if (photo == null) {
			return;
		}
		// 从中间截取aspectX:aspectY的部分
		int width = photo.getWidth(), height = photo.getHeight();
		// Compares the two ratios by cross-multiplying, which avoids fractions. A 4000x3000 photo
		// at 1:1 gives 4000 > 3000, so width becomes 3000 and the crop starts at x = (4000 - 3000)
		// / 2 = 500, y = 0.
		if (width * aspectY > height * aspectX) {
			width = height * aspectX / aspectY;
		} else {
			height = width * aspectY / aspectX;
		}
		Bitmap cropped = Bitmap.createBitmap(photo, (photo.getWidth() - width) / 2, (photo.getHeight() - height) / 2,
				width, height);
		// The crop is stretched to exactly outputX by outputY, so the output ratio should match
		// aspectX:aspectY or the image is distorted.
		Bitmap bitmap = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
		pictureListener.bitmap(new PictureBean(PictureUtil.saveBitmap(this, bitmap), bitmap));
	}
}
