/*
 * Lets a user change their display name. The entered name is stripped of spaces, checked for
 * emptiness, and sent by a background thread as a GET request to member/updateInfo with the stored
 * phone number. The JSON reply is parsed on that thread, and every prompt is handed as a
 * MessageCustom to mHandler, which shows it as a toast on the main thread. On status "1" the new
 * name is saved locally and the user returns to UserUpdateMainActivity, which the back button and
 * the back key also open.
 */
package com.alvebex.dope.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvebex.dope.R;
import com.alvebex.dope.app.MyApp;
import com.alvebex.dope.entity.MessageCustom;
import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.qq.e.v2.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 
 * 实现用户修改用户名的Activity
 *
 */
@SuppressLint("HandlerLeak")
public class UpdateUsernameActivity extends Activity{
	
	private EditText username;
	private TextView submit;
	private String usernameText;
	private Button btnBack;
	private Handler mHandler;
	private static final int MESSAGE_PROMPT = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_update_username);
		initView();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		submit = (TextView) findViewById(R.id.login_submit);
		username = (EditText) findViewById(R.id.username);
		// The stored name appears only as a hint, so the field starts empty and an untouched
		// submit fails the empty check.
		String oldUsername = PreferenceUtil.getString(this, "username");
		if(!StringUtil.isEmpty(oldUsername))
			username.setHint(oldUsername);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				validate();
			}
		});
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpUserUpdateMain();
			}
		});
		// Created on the UI thread, so toasts posted from the request thread are shown on the main
		// looper.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_PROMPT:
					if (msg.obj != null) {
						MessageCustom messageCustom = (MessageCustom) msg.obj;
						if (messageCustom != null) {
							MyToast.makeImgAndTextToast(UpdateUsernameActivity.this, messageCustom.getMessageType(), messageCustom.getMessageContent(), Toast.LENGTH_SHORT);
						}
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * 对用户输入的数据进行校验
	 */
	private void validate() {
		boolean flg = false;
		usernameText = username.getText().toString().trim();
		// Removes every space, not just those at the ends, e.g. " a b " becomes "ab"; a name made
		// only of spaces becomes empty and gets the nickname prompt.
		usernameText = usernameText.replaceAll(" ", "");
		if(StringUtil.isEmpty(usernameText)){
			Message message = new Message();
			MessageCustom messageCustom = new MessageCustom();
			messageCustom.setMessageContent("请输入昵称！");
			messageCustom.setMessageType(MyToast.TYPE_ERROR);
			message.what = MESSAGE_PROMPT;
			message.obj = messageCustom;
			mHandler.sendMessage(message);
		}else {
			flg = true;
		}
		if(flg){
			new Thread(){
				@Override
				public void run() {
					// Without a stored phone number the thread ends with no request and no prompt.
					String iphoneText = PreferenceUtil.getString(UpdateUsernameActivity.this, "phone");
					if(!StringUtil.isEmpty(iphoneText)){
						// The name is URL-encoded so characters like & or non-ASCII letters stay
						// inside the username parameter; the phone number is appended as stored.
						String urlPar = HttpUtil.url + "member/updateInfo?phone=" + iphoneText
								+ "&username=" + encodeParam(usernameText);
						String json = HttpUtil.httpGet(urlPar);
						if(!StringUtil.isEmpty(json)){
							try {
								JSONObject jsonObject = new JSONObject(json);
								boolean success = jsonObject.getBoolean("success");
								if(success){
									String statusCode = jsonObject.getString("statusCode");
									// Only statusCode "1" counts as done; any other code, or
									// success false, shows the server's message text.
									if("1".equals(statusCode)){
										//设置成功，跳到用户信息页面
										PreferenceUtil.setString(UpdateUsernameActivity.this, "username", usernameText);
										jumpUserUpdateMain();
										Message message = new Message();
										MessageCustom messageCustom = new MessageCustom();
										messageCustom.setMessageContent("修改成功！");
										messageCustom.setMessageType(MyToast.TYPE_SUCCESS);
										message.what = MESSAGE_PROMPT;
										message.obj = messageCustom;
										mHandler.sendMessage(message);
									}else{
										String messages = jsonObject.getString("message");
										Message message = new Message();
										MessageCustom messageCustom = new MessageCustom();
										messageCustom.setMessageContent(messages);
										messageCustom.setMessageType(MyToast.TYPE_INFO);
										message.what = MESSAGE_PROMPT;
										message.obj = messageCustom;
										mHandler.sendMessage(message);
									}
								}else{
									String messages = jsonObject.getString("message");
									Message message = new Message();
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent(messages);
									messageCustom.setMessageType(MyToast.TYPE_INFO);
									message.what = MESSAGE_PROMPT;
									message.obj = messageCustom;
									mHandler.sendMessage(message);
								}
							} catch (JSONException e) {
								// A reply that is not valid JSON or lacks the expected keys is
								// only logged, and no prompt is shown.
								e.printStackTrace();
							}
						}else{
							Message message = new Message();
							MessageCustom messageCustom = new MessageCustom();
							messageCustom.setMessageContent("网络不可用，请连接可用网络！");
							messageCustom.setMessageType(MyToast.TYPE_INFO);
							message.what = MESSAGE_PROMPT;
							message.obj = messageCustom;
							mHandler.sendMessage(message);
						}
					}
				}
			}.start();
		}
	}
	
	/**
	 * 对查询参数进行URL编码
	 */
	private static String encodeParam(String value) {
		// Uses UTF-8 form encoding, e.g. "x&y" becomes "x%26y"; if the charset is unsupported, the
		// raw value is returned.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flg;
		// Back is consumed and sends the user to UserUpdateMainActivity, matching the back button;
		// other keys keep their default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			jumpUserUpdateMain();
			flg = true;
		} else {
			flg = super.onKeyDown(keyCode, event);
		}
		return flg;
	}
	
	private void jumpUserUpdateMain() {
		startActivity(new Intent(UpdateUsernameActivity.this, UserUpdateMainActivity.class));
		// Finishing keeps this screen off the back stack, so each visit starts a new instance.
		this.finish();
	}
	
}
