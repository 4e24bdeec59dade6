/*
 * Shows a menu screen that leads to either UpdatePasswordActivity or UpdateUsernameActivity and
 * finishes itself on each move. The back button and the hardware back key both return to
 * UserSettingActivity by starting it again, since that screen finished itself when it opened this
 * one.
 */
package com.alvebex.dope.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.alvebex.dope.R;
import com.alvebex.dope.app.MyApp;

public class UserUpdateMainActivity extends Activity {

	private Button btnBack;
	private FrameLayout updatePassword;
	private FrameLayout updateUsername;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_user_update_main);
		initView();

	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		updatePassword = (FrameLayout) findViewById(R.id.update_password);
		updateUsername = (FrameLayout) findViewById(R.id.update_username);
		updatePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				jumpUpdatePassword();
			}
		});
		updateUsername.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpUpdateUserInfo();
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpUserSetting();
			}
		});
	}

	/**
	 * The back key is consumed here so it always goes through jumpUserSetting; other keys get the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			jumpUserSetting();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void jumpUpdatePassword() {
		Intent intent = new Intent();
		intent.setClass(UserUpdateMainActivity.this,
				UpdatePasswordActivity.class);
		startActivity(intent);
		finish();
	}

	private void jumpUpdateUserInfo() {
		Intent intent = new Intent();
		intent.setClass(UserUpdateMainActivity.this,
				UpdateUsernameActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Starts UserSettingActivity without extras, so that screen reloads the member from
	 * preferences and the network in its own onCreate.
	 */
	private void jumpUserSetting() {
		Intent intent = new Intent();
		intent.setClass(UserUpdateMainActivity.this,
				UserSettingActivity.class);
		startActivity(intent);

		finish();
	}

}
