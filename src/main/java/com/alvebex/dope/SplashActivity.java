/*
 * Runs the launch screen: a background thread asks the server for the newest app version and posts
 * the outcome to a main-thread handler that picks the next step. A passed version check or a
 * failed lookup leads on to fetching the current ads. An ad list opens the ad screen; otherwise
 * the stored login flag chooses between the main screen and the login screen. A failed version
 * check opens an update dialog that downloads the new package with a progress bar. The package is
 * installed only if its package name and signatures match this app.
 */
package com.alvebex.dope;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alvebex.dope.app.MyApp;
import com.alvebex.dope.dialog.AppUpdateDialog;
import com.alvebex.dope.dialog.Effectstype;
import com.alvebex.dope.entity.AdFiles;
import com.alvebex.dope.entity.SysAppEdition;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.alvebex.dope.utils.VersionUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qq.e.v2.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The worker threads store their lookup results (sysAppEdition, adList) in fields before posting a
 * message, so the handler reads them only after the matching message arrives.
 */
public class SplashActivity extends Activity {
	
	/**
	 * 停留1.5s的等待
	 */
	private static final long DELAY_TIME = 1500;
	
	/**
	 * 检测失败
	 */
	private static final int FIND_VERSION_FAIL = 0;
	
	/**
	 * 检测成功
	 */
	private static final int FIND_VERSION_SUCCEE = 1;
	
	/**
	 * 查询广告成功
	 */
	private static final int FIND_AD_SUCCEE = 3;
	
	/**
	 * 查询广告失败
	 */
	private static final int FIND_AD_FAIL = 2;
	
	/**
	 * 预加载建立是否已经登陆
	 */
	boolean isJumpMain = false;

	/**
	 * 有效的广告
	 */
	private List<AdFiles> adList;
	
	
	/**
	 * 有版本信息的实体
	 */
	private SysAppEdition sysAppEdition;
	/**
	 * 下载进度提示ui
	 */
	private ProgressDialog progress;
	/**
	 * 最新版本app的文件
	 */
	private File file;
	/**
	 * 更新app框
	 */
	private AppUpdateDialog dialogBuilder;
	/**
	 * 安装新文件提示框
	 */
	private AppUpdateDialog dialogBuilderInstall;
	
	/**
	 * Appended to the external storage root in onSuccess, so every download is written to the same
	 * path and truncates any earlier file there.
	 */
	private String newApkName="/alvebex_dope";
	
	
	/**
	 * Passed unchanged to withEffect for both the update dialog and the install dialog.
	 */
	private Effectstype effect;
	
	/**
	 * 根据版本和广告查询结果决定下一步
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler=new Handler(){
		// Runs on the main thread because the Handler is created with the activity; worker threads
		// send codes here instead of touching the UI, and each code maps to one next step.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FIND_VERSION_FAIL:
				// A failed version lookup does not block startup; it continues to the ad query as
				// if no update were needed.
				isVailAdData();
				break;
			case FIND_VERSION_SUCCEE:
				// FIND_VERSION_SUCCEE is only sent after sysAppEdition was set to a non-null
				// value, so compare can read it directly.
				compare();
				break;
			case FIND_AD_FAIL:
				jumpMain();
				break;
			case FIND_AD_SUCCEE:
				JumpAd();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_splash);
		// Starts the chain; every later step is triggered either by a handler message or by a
		// dialog button.
		isVailData();
	}
	
	/**
	 * 查询服务端最新版本信息
	 */
	private void isVailData(){
		new Thread(){  
            public void run() {  
                String url =  HttpUtil.url+"edition/maxNum"+"?phoneType=2";
                String data = HttpUtil.httpGet(url);           
                
                // An empty body, success false, a statusCode other than "1", a null entity or
                // malformed JSON each post FIND_VERSION_FAIL, so each of these outcomes sends one
                // message.
                if (!StringUtil.isEmpty(data)) {
					try {
						JSONObject jsonObject=new JSONObject(data);
						boolean success = jsonObject.getBoolean("success");
						if (success) {
							String statusCode = jsonObject.getString("statusCode");
							if ("1".equals(statusCode)) {
								String list = jsonObject.getString("data");
								Gson gson=new Gson();
								// The data member is read back as a string and parsed again by
								// Gson into a single SysAppEdition; a null result is treated as
								// failure.
								sysAppEdition = gson.fromJson(list,new TypeToken<SysAppEdition>(){}.getType());
								if (sysAppEdition!=null) {
									Message message=new Message();
									message.what=FIND_VERSION_SUCCEE;
									handler.sendMessage(message);
								} else {
									Message message=new Message();
									message.what=FIND_VERSION_FAIL;
									handler.sendMessage(message);
								}
							} else {
								Message message=new Message();
								message.what=FIND_VERSION_FAIL;
								handler.sendMessage(message);
							}
						} else {
							Message message=new Message();
							message.what=FIND_VERSION_FAIL;
							handler.sendMessage(message);
						}
						
					} catch (JSONException | JsonParseException e) {
						e.printStackTrace();
						Message message=new Message();
						message.what=FIND_VERSION_FAIL;
						handler.sendMessage(message);
					}
				} else {
					Message message=new Message();
					message.what=FIND_VERSION_FAIL;
					handler.sendMessage(message);
				}
  
            };  
        }.start();  
	}
	
	/**
	 * 查询当前有效的广告
	 */
	private void isVailAdData(){
		new Thread(){  
            public void run() {  
                String url = HttpUtil.url+"ad/findByTime";
                String data = HttpUtil.httpGet(url);           
                
                // Same response handling as the version lookup, but every failure ends in
                // FIND_AD_FAIL, which goes straight to jumpMain.
                if (!StringUtil.isEmpty(data)) {
					try {
						JSONObject jsonObject=new JSONObject(data);
						boolean success = jsonObject.getBoolean("success");
						if (success) {
							String statusCode = jsonObject.getString("statusCode");
							if ("1".equals(statusCode)) {
								String list = jsonObject.getString("data");
								Gson gson=new Gson();
								adList = gson.fromJson(list,new TypeToken<List<AdFiles>>(){}.getType());
								// A null or empty list counts as failure, so the ad screen is
								// opened only with at least one ad.
								if (adList==null || adList.isEmpty()) {
									Message message=new Message();
									message.what=FIND_AD_FAIL;
									handler.sendMessage(message);
								} else {
									//data为有效数据
									Message message=new Message();
									message.what=FIND_AD_SUCCEE;
									handler.sendMessage(message);
								}
							} else {
								Message message=new Message();
								message.what=FIND_AD_FAIL;
								handler.sendMessage(message);
							}
						} else {
							Message message=new Message();
							message.what=FIND_AD_FAIL;
							handler.sendMessage(message);
						}
						
					} catch (JSONException | JsonParseException e) {
						e.printStackTrace();
						Message message=new Message();
						message.what=FIND_AD_FAIL;
						handler.sendMessage(message);
					}
				} else {
					Message message=new Message();
					message.what=FIND_AD_FAIL;
					handler.sendMessage(message);
				}
  
            };  
        }.start();  
	}
	
	/**
	 * 比较客户端和服务端版本号
	 */
	private void compare(){
		//获取app的版本信息
		String version = VersionUtils.getVersionName(this);
		// A true result means no update is offered and startup continues to the ads; false opens
		// the update dialog.
		boolean flg = VersionUtils.compareTo(version,sysAppEdition.getNumber());
		if (flg) {
			isVailAdData();
		} else {
			try {
				showUpdateDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 点击自定义ui弹出框提示下载
	 */
	private void showUpdateDialog() {
		dialogBuilder=AppUpdateDialog.getInstance(this);
		// With back and outside touches disabled, the user must press one of the two buttons, and
		// both of them lead on to a next step.
		dialogBuilder.setCancelable(false);
		dialogBuilder.withTitle("逗噗更新")
		.withTitleColor("#000000")
		.withDividerColor("#11000000")
		.withMessage(sysAppEdition.getContent())
		.withMessageColor("#000000")
		.withIcon(getResources().getDrawable(R.drawable.icon))
		.isCancelableOnTouchOutside(false)
		.withDuration(400)
		.withEffect(effect)
		.withButton1Text("立即更新")
		.withButton2Text("以后再说")
		.setCustomView(R.layout.logout_custom_view,this)
		.setButton1Click(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // A new progress dialog is created on each click; downloadApk's callbacks update
				 // and dismiss this same field.
				 progress=new ProgressDialog(SplashActivity.this);
				 progress.setTitle("正在下载...");
				 progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//水平进度条
				 progress.setIndeterminate(false);//显示确定进度
				 progress.setProgress(0);
				 progress.show();
				 //下载apk文件
				 downloadApk(HttpUtil.download_url);
			}
		})
		.setButton2Click(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Declining the update skips the ads entirely and goes to the main or login
				// screen.
				dialogBuilder.dismiss();
				jumpMain();
			}
		})
		.show();
	}
	
	/**
	 * 下载app的新版本文件
	 * @param path
	 */
	private void downloadApk(String path) {
		// The response body arrives in memory as one byte array and is written to disk only in
		// onSuccess.
		AsyncHttpClient client=new AsyncHttpClient();
		client.get(path, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				// onFinish runs after both success and failure: only a written file leads to the
				// install prompt, a failed download closes the dialogs and startup goes on.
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
				//设置风格
				progress.setProgressNumberFormat("%1d k/%2d k");
				//设置总的大小
				progress.setMax(byteToKB(totalSize));
				//设置当前下载量
				progress.setProgress(byteToKB(bytesWritten));
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				System.out.println(headers);
				try {
					// onFinish later checks this field to choose between the install prompt and
					// continuing startup.
					file = new File(Environment.getExternalStorageDirectory(),newApkName);
					FileOutputStream fs = new FileOutputStream(file);
					fs.write(responseBody,0,responseBody.length);
					fs.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 展现下载完成弹出框
	 */
	private void showcomplelteDiloage(){
		// Closes the update and progress dialogs before showing the non-cancelable install prompt.
		dialogBuilder.dismiss();
		progress.dismiss();
		dialogBuilderInstall =AppUpdateDialog.getInstance(this);
		dialogBuilderInstall.setCancelable(false);
		dialogBuilderInstall.withTitle("下载通知")
		.withTitleColor("#000000")
		.withDividerColor("#11000000")
		.withMessage("下载完成是否安装？")
		.withMessageColor("#000000")
		.withIcon(getResources().getDrawable(R.drawable.icon))
		.isCancelableOnTouchOutside(false)
		.withDuration(400)
		.withEffect(effect)
		.withButton1Text("安装")
		.withButton2Text("取消")
		.setCustomView(R.layout.logout_custom_view,this)
		.setButton1Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				installNewApk();
				progress.dismiss();
			}
		})
		.setButton2Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling the install continues startup the same way as declining the update.
				progress.dismiss();
				jumpMain();
			}
		})
		.show();
	}
	
	/**
	 * 安装最新apk文件
	 */
	private void installNewApk(){
		if (file!=null) {
			// A package whose name or signatures differ from this app is deleted and startup
			// continues instead of opening the installer.
			if (!isSignedLikeThisApp(file)) {
				file.delete();
				jumpMain();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Hands a file URI with the package MIME type to the system installer; this activity
			// is not finished.
			intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}
	
	/**
	 * 校验apk文件的包名和签名与当前应用一致
	 */
	public boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		// getPackageArchiveInfo returns null for a file it cannot parse as a package; that, a
		// missing or empty signature array, or a different package name all reject the file.
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element in order, so the count and the order of
			// the signatures must both match.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * byte转换成m(1m=1024 *1024字节)
	 * @param data
	 * @return
	 */
	private float byteToMB(int data){
		int size=1024*1024;
		// Example: 1572864 bytes gives 1.5f; 1000000 bytes gives 0.9537, times 100 rounds to 95,
		// returned as 0.95.
		float f = (float)data/size;
		float temp = Math.round(f * 100);
		
		return temp/100;
	}
	
	/**
	 * byte转换成kb
	 * @param data
	 * @return
	 */
	private int byteToKB(int data){
		// Integer division truncates before Math.round, so 1536 bytes gives 1.
		return Math.round(data/1024);
	}
	
	
	
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A null from getActiveNetworkInfo means there is no active connection, so it returns
		// false.
		return ni != null && ni.isAvailable();
	}
	
	/**
	 * 跳转到登陆界面
	 */
	private void jumpLog() {
		Intent intent = new Intent();
		intent.setClass(SplashActivity.this, LoginActivity.class);
		startActivity(intent);
		// finish removes the splash screen from the back stack, so pressing back on the login
		// screen does not return here.
		finish();
		// Called right after startActivity and finish so the slide animation replaces the default
		// transition.
		overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
	}
	
	/**
	 * 跳转到广告界面
	 */
	private void JumpAd(){
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(SplashActivity.this, AdvertisementActivity.class);
				intent.putExtra("tadid", 0);
				intent.putExtra("isSetAlias", true);
				// Gson builds the list as an ArrayList, which is what makes the Serializable cast
				// hold; the ad screen receives the queried ads.
				intent.putExtra("adList", (Serializable)adList);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
		};
		// The ad path waits a fixed 1000 ms, not DELAY_TIME.
		handler.postDelayed(runnable, 1000);
	}
	
	/**
	 * 跳转到主界面
	 */
	private void jumpMain(){
		// Reached after ad failure, a declined update, a cancelled install, a rejected package or
		// a failed download; the isLogin preference alone picks the destination.
		isJumpMain = PreferenceUtil.getBoolean(this, "isLogin");
		if(isJumpMain){
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setClass(SplashActivity.this, MainActivity.class);
					intent.putExtra("tadid", 0);
					// 设置推送别名
					intent.putExtra("isSetAlias", true);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
				}
			};
			// Only logged-in users wait DELAY_TIME (1.5 s); others go to the login screen at once.
			handler.postDelayed(runnable, DELAY_TIME);
		} else {
			jumpLog();
		}
	}	
}
