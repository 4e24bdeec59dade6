/*
 * Shows the ad images passed in the intent as a flipping slideshow with a five-second countdown,
 * then sends the user to the main screen or the login screen depending on the stored login flag.
 * onCreate adds one full-size image per ad and sets the flip interval so the whole list cycles
 * once during the countdown. It then starts the timer, whose onFinish calls jumpMain, and
 * onDestroy cancels that timer.
 */
package com.alvebex.dope;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alvebex.dope.app.MyApp;
import com.alvebex.dope.entity.AdFiles;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;

/**
 * 启动广告：轮播广告图片，倒计时结束后进入主界面或登录界面
 */
public class AdvertisementActivity extends Activity {

	/**
	 * 广告停留的秒数
	 */
	private static final int SECONDS = 5;

	/**
	 * Kept as a field so onDestroy can cancel it; otherwise onFinish would still open the next
	 * screen after this activity is gone.
	 */
	private CountDownTimer timer;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_advertisement);
		ViewFlipper board = (ViewFlipper) findViewById(R.id.llAdvertiseBoard);
		List<AdFiles> adList = (List<AdFiles>) getIntent().getSerializableExtra("adList");
		for (AdFiles ad : adList) {
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			MyApp.imageLoader.displayImage(HttpUtil.url + "file/showFile?url=" + ad.getResource(), image);
			board.addView(image);
		}
		// The interval spreads the countdown over the list: five ads give 5000 / 5 = 1000 ms each,
		// so the extra must hold at least one ad.
		board.setFlipInterval(SECONDS * 1000 / adList.size());
		board.startFlipping();
		final TextView tvTimer = (TextView) findViewById(R.id.tv_timer);
		tvTimer.setText(String.valueOf(SECONDS));
		timer = new CountDownTimer(SECONDS * 1000L, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up so the label reads 5 down to 1 and never 0 before finishing: 4200 ms
				// left gives (4200 + 999) / 1000 = 5.
				tvTimer.setText(String.valueOf((millisUntilFinished + 999) / 1000));
			}

			@Override
			public void onFinish() {
				jumpMain();
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * 和启动页一样：已登录进入主界面，否则进入登录界面
	 */
	private void jumpMain() {
		Intent intent = new Intent();
		if (PreferenceUtil.getBoolean(this, "isLogin")) {
			intent.setClass(this, MainActivity.class);
			// The tab and alias flags this screen was started with are passed through unchanged,
			// so the main screen sees them as if it had been opened directly.
			intent.putExtra("tadid", getIntent().getIntExtra("tadid", 0));
			intent.putExtra("isSetAlias", getIntent().getBooleanExtra("isSetAlias", false));
		} else {
			intent.setClass(this, LoginActivity.class);
		}
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
}
