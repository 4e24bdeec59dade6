/*
 * Offers an app update from the splash screen and walks the user through it. A dialog shows
 * appInfo; declining goes straight to MainActivity. Accepting opens a progress dialog and
 * downloads downloadPath with AsyncHttpClient. onSuccess writes the body to a file, and onFinish
 * then either asks to install it or moves on. Install checks the signature through splashActivity
 * before handing the file to the system installer. The file, progress and dialogBuilder fields
 * carry state between these steps.
 */
package com.alvebex.dope.version;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.alvebex.dope.MainActivity;
import com.alvebex.dope.R;
import com.alvebex.dope.SplashActivity;
import com.alvebex.dope.dialog.Effectstype;
import com.alvebex.dope.dialog.LogOutDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

@SuppressLint("ResourceAsColor")
public class NewVersion {
	private Effectstype effect;
	/**
	 * File name under the external storage root; it has no extension.
	 */
	private String newApkName = "alvebex_dope";
	/**
	 * Null until onSuccess assigns it. onFinish uses this to choose between the install prompt and
	 * moving on.
	 */
	private File file;
	private Context context;
	private String downloadPath;
	private String appInfo;
	/**
	 * Created only when the user accepts the update; the download callbacks and the install dialog
	 * all use it later.
	 */
	private ProgressDialog progress;
	private LogOutDialog dialogBuilder;
	private SplashActivity splashActivity;

	/**
	 * Only stores its arguments; nothing is shown until checkUpdateVersion is called.
	 */
	public NewVersion(Context context, SplashActivity splashActivity,
					  String downloadPath, String appInfo) {
		this.context = context;
		this.downloadPath = downloadPath;
		this.appInfo = appInfo;
		this.splashActivity = splashActivity;
	}

	public void checkUpdateVersion() throws Exception {
		showUpdateDialog();
	}

	private void showUpdateDialog() {
		dialogBuilder = LogOutDialog.getInstance(context);
		dialogBuilder.setCancelable(false);
		dialogBuilder
				.withTitle("逗噗更新")
				.withTitleColor("#000000")
				.withDividerColor("#11000000")
				.withMessage(this.appInfo)
				.withMessageColor("#000000")
				.withIcon(
						context.getApplicationContext().getResources()
								.getDrawable(R.drawable.icon))
				.isCancelableOnTouchOutside(true).withDuration(700)
				.withEffect(effect)
				.withButton1Text("是").withButton2Text("否")
				.setCustomView(R.layout.logout_custom_view, context)
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Kept in a field because onProgress updates it and onFinish and the
						// install dialog dismiss it later.
						progress = new ProgressDialog(context);
						progress.setTitle("正在下载...");
						progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progress.setIndeterminate(false);
						progress.setProgress(0);
						progress.show();
						// The update dialog is not dismissed here; only the failure branch of
						// onFinish closes it.
						downloadApk(downloadPath);
					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissed before jumpMain finishes the splash activity.
						dialogBuilder.dismiss();
						jumpMain();
					}
				}).show();
	}

	private void downloadApk(String apkPath) {
		final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(apkPath, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				// 下载失败时没有文件：不弹安装框，关掉对话框继续启动
				if (file != null) {
					showcomplelteDiloage();
				} else {
					dialogBuilder.dismiss();
					progress.dismiss();
					jumpMain();
				}
			}

			@SuppressLint("NewApi")
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				progress.setProgressNumberFormat("%1d k/%2d k");
				// Max and progress both pass through byteToKB, so they share units; for example,
				// 2,560,000 bytes gives a max of 2500.
				progress.setMax(byteToKB(totalSize));
				progress.setProgress(byteToKB(bytesWritten));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				System.out.println(headers);
				FileOutputStream fs;
				try {
					file = new File(Environment.getExternalStorageDirectory(),
							newApkName);
					fs = new FileOutputStream(file);
					// The whole response is already in memory as responseBody and is written in a
					// single call.
					fs.write(responseBody, 0, responseBody.length);
					fs.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showcomplelteDiloage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("下载通知");
		builder.setMessage("下载完成是否安装？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// If the signature check fails inside installNewApk, jumpMain finishes the splash
				// activity before the progress dialog is dismissed.
				installNewApk();
				progress.dismiss();
			}

		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				progress.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Hands the archive to the system installer through ACTION_VIEW with the APK MIME type. It
	 * does nothing when no file was written.
	 */
	private void installNewApk() {
		if (file != null) {
			// 包名或签名与本应用不一致的文件删掉，不交给安装器，继续启动
			if (!splashActivity.isSignedLikeThisApp(file)) {
				file.delete();
				jumpMain();
				return;
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	@SuppressWarnings("unused")
	private float byteToMB(int bt) {
		float f = (float) bt / (1024 * 1024);
		int b = Math.round(f * 100);
		return b / 100.0f;
	}

	private int byteToKB(int bt) {
		// Integer division truncates before Math.round sees the value, so 1,535 bytes yields 1.
		return Math.round(bt / 1024);
	}

	@SuppressWarnings("unused")
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Returns false when there is no active network.
		return networkInfo != null && networkInfo.isAvailable();
	}

	/**
	 * Passes tadid 0 and isSetAlias true, then finishes the splash activity. It is reached from a
	 * declined update, a download with no file, or a rejected signature.
	 */
	private void jumpMain() {
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		intent.putExtra("tadid", 0);
		intent.putExtra("isSetAlias", true);
		splashActivity.startActivity(intent);
		splashActivity.finish();
	}
}
