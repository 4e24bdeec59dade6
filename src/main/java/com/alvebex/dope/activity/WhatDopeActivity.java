/*
 * Shows the static app introduction layout and sends the user to the user settings screen when
 * they leave it.
 */
package com.alvebex.dope.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.alvebex.dope.R;
import com.alvebex.dope.app.MyApp;

/**
 * 
 * 什么是逗噗：应用介绍
 *
 */
public class WhatDopeActivity extends Activity {

	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		// Has to come before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_what_dope);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpUserSetting();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key stops the default finish; navigation goes to settings instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			jumpUserSetting();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/* 跳转到用户设置 */
	private void jumpUserSetting() {
		// Starts a new UserSettingActivity and finishes this one, rather than simply popping back.
		startActivity(new Intent(WhatDopeActivity.this, UserSettingActivity.class));
		finish();
	}
}
