/*
 * Resets a forgotten password from the phone number, verification code and the new password
 * entered twice. validate checks the fields on the UI thread, then a worker thread posts them to
 * the server and reports back through handler messages. A success message toasts and returns to
 * login; otherwise the server's message or a network hint is shown. While the user types, the
 * phone field is copied into the shared static Util.iphone, which is cleared on entry and whenever
 * this screen leaves for login.
 */
package com.alvebex.dope;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.alvebex.dope.app.MyApp;
import com.alvebex.dope.entity.MessageCustom;
import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.Util;
import com.qq.e.v2.util.StringUtil;

/**
 * 找回密码：手机号、验证码、两次新密码
 */
public class PassWordActivity extends Activity {

	/**
	 * Handler codes: MESSAGE_PROMPT carries a MessageCustom to toast, and RESET_SUCCEED has no
	 * payload.
	 */
	private static final int MESSAGE_PROMPT = 0;

	private static final int RESET_SUCCEED = 1;

	private EditText iphone;
	private EditText yzm;
	private EditText password1;
	private EditText password2;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_PROMPT:
				MessageCustom messageCustom = (MessageCustom) msg.obj;
				MyToast.makeImgAndTextToast(PassWordActivity.this, messageCustom.getMessageType(),
						messageCustom.getMessageContent(), Toast.LENGTH_SHORT);
				break;
			case RESET_SUCCEED:
				MyToast.makeImgAndTextToast(PassWordActivity.this, MyToast.TYPE_SUCCESS, "密码修改成功，请登录！", Toast.LENGTH_SHORT);
				jumpLogin();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_password);
		iphone = (EditText) findViewById(R.id.iphone);
		yzm = (EditText) findViewById(R.id.edit_yzm);
		password1 = (EditText) findViewById(R.id.password1);
		password2 = (EditText) findViewById(R.id.password2);
		// Cleared so a number left by an earlier screen does not remain in the shared field before
		// the user types.
		Util.iphone = null;
		iphone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Stores the trimmed text, so an entry of only spaces becomes empty.
				Util.iphone = s.toString().trim();
			}
		});
		findViewById(R.id.login_submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				validate();
			}
		});
		findViewById(R.id.back_login).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpLogin();
			}
		});
	}

	private void validate() {
		final String phone = iphone.getText().toString().trim();
		final String code = yzm.getText().toString().trim();
		final String password = password1.getText().toString().trim();
		// Checks run in order and stop at the first failure. Both passwords are trimmed before
		// comparing, so "abc " and "abc" count as equal.
		if (StringUtil.isEmpty(phone)) {
			prompt("请输入手机号！");
		} else if (StringUtil.isEmpty(code)) {
			prompt("请输入验证码！");
		} else if (StringUtil.isEmpty(password)) {
			prompt("请输入新密码！");
		} else if (!password.equals(password2.getText().toString().trim())) {
			prompt("两次输入的密码不一致！");
		} else {
			new Thread() {
				public void run() {
					// Each value is URL-encoded so characters such as & or + in the password
					// cannot split the form body.
					String json = HttpUtil.httpPost(HttpUtil.url + "member/forgetPassword", "phone=" + encodeParam(phone)
							+ "&regCode=" + encodeParam(code) + "&password=" + encodeParam(password));
					// An empty reply is taken to mean no network.
					if (StringUtil.isEmpty(json)) {
						sendPrompt("网络不可用，请连接可用网络！");
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(json);
						if (jsonObject.getBoolean("success") && "1".equals(jsonObject.getString("statusCode"))) {
							handler.sendEmptyMessage(RESET_SUCCEED);
						} else {
							sendPrompt(jsonObject.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Shows the error directly and only works on the UI thread; the worker thread uses sendPrompt,
	 * which goes through the handler.
	 */
	private void prompt(String text) {
		MyToast.makeImgAndTextToast(this, MyToast.TYPE_ERROR, text, Toast.LENGTH_SHORT);
	}

	/**
	 * Carries a TYPE_INFO toast to the UI thread as a MESSAGE_PROMPT message.
	 */
	private void sendPrompt(String text) {
		Message message = new Message();
		MessageCustom messageCustom = new MessageCustom();
		messageCustom.setMessageContent(text);
		messageCustom.setMessageType(MyToast.TYPE_INFO);
		message.what = MESSAGE_PROMPT;
		message.obj = messageCustom;
		handler.sendMessage(message);
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the raw-value fallback is not
	 * expected to run.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the login screen instead of just closing, which also clears Util.iphone.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			jumpLogin();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void jumpLogin() {
		Util.iphone = null;
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
