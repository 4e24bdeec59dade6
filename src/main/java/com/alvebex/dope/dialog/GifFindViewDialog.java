/*
 * Shows a GIF from a Files resource full-width on screen, loaded with Glide from the server. A tap
 * closes the dialog, and a long press or the save icon slides up a bottom popup. Its save button
 * downloads the same URL on a worker thread into SDPATH + "dope/". The worker then sends what 1 to
 * mHandler, which adds the file to the gallery and shows a toast. url and localUrl are set in
 * initData and read by the worker, and savedFile is set by the worker and read by the handler.
 */
package com.alvebex.dope.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvebex.dope.R;
import com.alvebex.dope.entity.Files;
import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.FileUtils;
import com.alvebex.dope.utils.HttpUtil;
import com.qq.e.v2.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 发现声波动图查看dialog
 * 
 * @title GifFindViewDialog
 */
public class GifFindViewDialog extends Dialog {
	private ImageView myImageView;
	private ImageView ivSave;
	private String url;
	private Context context;
	private Files files;
	private long readSize = 0;
	private String localUrl;
	private File savedFile;
	private RelativeLayout ll_popupHandImg; // 弹窗
	private PopupWindow popHandImg = null; // 获取手机图片的菜单
	private Button btHandImgUpdate, btHandImgCancel; // 点击获取本地图片
	private View parentHandImgView; // 手机获取头像父布局
	private String picUrl;

	public GifFindViewDialog(Context context, int theme, Files files) {
		super(context, theme);
		this.context = context;
		this.files = files;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_gif_find_view);
		// Gravity is set on this dialog's window.
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		// 初始化控件
		initView();
		// 初始化监听
		initListener();
		// 初始化数据
		initData();
	}

	/**
	 * 初始化控件
	 * @return
	 *
	 * void
	 */
	private void initView() {
		myImageView = (ImageView) findViewById(R.id.myImageView);
		ivSave = (ImageView) findViewById(R.id.iv_save);

		// 获取屏幕宽高度
		Display mDisplay = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		mDisplay.getMetrics(dm);
		int mWidth = dm.widthPixels;
		int mHeight = dm.heightPixels;

		// 设置高度宽度
		ViewGroup.LayoutParams lp = myImageView.getLayoutParams();
		// The image first fills the whole screen; initData resizes it when a resource is present.
		lp.width = mWidth;
		lp.height = mHeight;
		myImageView.setLayoutParams(lp);

		parentHandImgView = getWindow().getDecorView();
		popHandImg = new PopupWindow(context);
		View viewHandImg = getLayoutInflater().inflate(R.layout.popupwindow_hand_img_update, null);
		ll_popupHandImg = (RelativeLayout) viewHandImg.findViewById(R.id.parent_hand_img_update);
		// The context must be an Activity; the popup takes the activity window's width as it is at
		// this moment.
		popHandImg.setWidth(((Activity) context).getWindow().getDecorView().getWidth());
		popHandImg.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// With a background drawable and outside touch enabled, a tap outside the popup closes it.
		popHandImg.setBackgroundDrawable(new BitmapDrawable());
		popHandImg.setFocusable(true);
		popHandImg.setOutsideTouchable(true);
		popHandImg.setContentView(viewHandImg);
		btHandImgUpdate = (Button) viewHandImg.findViewById(R.id.bt_update);
		btHandImgUpdate.setText("保存");
		btHandImgCancel = (Button) viewHandImg.findViewById(R.id.bt_cancel);

	}

	/**
	 * 初始化监听
	 * @return
	 *
	 * void
	 */
	private void initListener() {
		btHandImgUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popHandImg.dismiss();
				ll_popupHandImg.clearAnimation();
				// The popup is closed before the download starts, so the save runs with the menu
				// already gone.
				saveImageView();
			}
		});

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
				// The slide-in animation is started on the popup content just before the popup is
				// shown at the bottom of the dialog.
				ll_popupHandImg.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
				popHandImg.showAtLocation(parentHandImgView, Gravity.BOTTOM, 0, 0);
			}
		});

		myImageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				ll_popupHandImg.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
				popHandImg.showAtLocation(parentHandImgView, Gravity.BOTTOM, 0, 0);
				return true;
			}
		});

		// 退出
		myImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 初始化数据
	 * @return
	 *
	 * void
	 */
	private void initData() {
		// Without a resource nothing is sized or loaded, and url and localUrl stay null.
		if (files != null && !StringUtil.isEmpty(files.getResource())) {

			ViewGroup.LayoutParams lp = myImageView.getLayoutParams();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			// fileWidth must parse as an int. Both branches scale the height by screen width /
			// file width. For a 1440x720 file on a 1080 screen, 1440/1080 = 1.333 and 720/1.333 =
			// 540. For 540x960, 1080/540 = 2 and 960*2 = 1920.
			if (Integer.parseInt(files.getFileWidth()) > width) {
				double proportion = Double.parseDouble(files.getFileWidth()) / width;
				double heightd = Double.parseDouble(files.getFileHeight()) / proportion;
				lp.width = width;
				lp.height = (int) heightd;
				myImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				double proportion = width / Double.parseDouble(files.getFileWidth());
				double heightd = Double.parseDouble(files.getFileHeight()) * proportion;
				lp.width = width;
				lp.height = (int) heightd;
				myImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			myImageView.setLayoutParams(lp);

			int maxWidth = width;
			// The height is capped at five screen widths, so very tall GIFs are limited to that.
			int maxHeight = width * 5;
			myImageView.setMaxWidth(maxWidth);
			myImageView.setMaxHeight(maxHeight);

			// The same url is used both for display and for the later download.
			url = HttpUtil.url + "file/showFile?url=" + files.getResource();
			Glide.with(context).load(url).asGif().placeholder(R.drawable.empty_photo).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT)
					.error(R.drawable.empty_photo).into(myImageView);

			// 定义本地存储路径
			FileUtils.createDir("dope");
			// Downloads are saved in a "dope" folder under the SD path, which is created here and
			// checked again by the worker.
			localUrl = FileUtils.SDPATH + "dope/";
			// Everything from the last '.' of the url is cut off and ".gif" added. For example, a
			// url ending "x/a.png" becomes one ending "x/a.gif".
			picUrl = url.replace(url.substring(url.lastIndexOf("."), url.length()), "").toString().trim() + ".gif";

		}
	}

	/**
	 * 保存gif图
	 * @return
	 *
	 * void
	 */
	private void saveImageView() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 将图片下载本地
				InputStream is = null;
				OutputStream os = null;
				try {
					// Runs off the main thread, because the network read and the file write block.
					URL urls = new URL(url);
					URLConnection conn = urls.openConnection();
					is = conn.getInputStream();
					File file = new File(localUrl);

					if (!file.exists()) {
						file.mkdir();
					}
					// The file name is the text after the last '/' in url. For example, a url
					// ending "url=img/a.gif" saves as "a.gif".
					String savedPath = localUrl + url.substring(url.lastIndexOf("/") + 1, url.length());
					savedFile = new File(savedPath);
					// An existing file with the same name is deleted first, so each save
					// overwrites it.
					if (savedFile.exists()) {
						savedFile.delete();
					}
					// 写入文件
					byte[] buffer = new byte[1024];
					os = new FileOutputStream(savedPath);
					int len;
					// The copy reads in 1024-byte chunks until read returns -1 at the end of the
					// stream.
					while ((len = is.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
					os.close();
					is.close();
					// Sent only after a complete copy; on any exception the trace is printed and
					// no toast appears.
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closes any stream left open when an exception stops the copy part-way.
					try {
						if (os != null) {
							os.close();
						}
					} catch (IOException e) {
					}
					try {
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
					}
				}
			}
		}).start();
	}

	/**
	 * Built with the dialog, so handleMessage runs on the thread that created it rather than on
	 * the download thread.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// What 1 means the download finished; savedFile is read here on the main thread after the
			// worker set it.
			case 1:
				FileUtils.saveImgToGallery(savedFile, context);
				MyToast.makeImgAndTextToast(context, MyToast.TYPE_SUCCESS, "保存成功！", Toast.LENGTH_SHORT);
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
