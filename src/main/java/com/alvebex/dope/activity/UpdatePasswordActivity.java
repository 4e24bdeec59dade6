/*
 * Lets a signed-in user change their password. The three password fields are checked on the UI
 * thread, then a background thread posts the phone number, new password and old password to
 * member/updatePassword and parses the JSON reply. Every prompt, whether a validation error or a
 * server answer, travels as a MessageCustom inside a Message to mHandler, which shows it as an
 * image-and-text toast on the main thread. On status "1" the stored login data is cleared and the
 * user is sent to SplashActivity. The back button and the back key both lead to
 * UserUpdateMainActivity.
 */
package com.alvebex.dope.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvebex.dope.R;
import com.alvebex.dope.SplashActivity;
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
 * 实现用户修改密码的Activity
 *
 */
@SuppressLint("HandlerLeak")
public class UpdatePasswordActivity extends Activity{
	
	/**
	 * validate stores trimmed copies of the inputs in the String fields on the UI thread, and the
	 * request thread reads them, so they are filled before that thread starts.
	 */
	private EditText password1, password2, oldPassword;
	private TextView submit;
	private String passwordText1,passwordText2, oldPasswordText;
	private CheckBox checkBox;
	private Button btnBack;
	private Handler mHandler;
	/**
	 * The only message code mHandler acts on; any other what value is ignored.
	 */
	private static final int MESSAGE_PROMPT = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		// Must run before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_update_password);
		initView();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		submit = (TextView) findViewById(R.id.login_submit);
		password1 = (EditText) findViewById(R.id.password1);
		password2 = (EditText) findViewById(R.id.password2);
		oldPassword = (EditText) findViewById(R.id.old_password);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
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
		// Each click rewrites the input type of all three fields at once, so they always share one
		// setting: checked gives the bare password variation, and unchecked adds TYPE_CLASS_TEXT
		// to it.
		checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkBox.isChecked()) {
					password1.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					password2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					oldPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					password1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					password2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		// Built here on the UI thread, so handleMessage runs on the main looper; the request
		// thread posts through it to show toasts it cannot show directly.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_PROMPT:
					// Messages without a MessageCustom payload are dropped without a prompt.
					if (msg.obj != null) {
						MessageCustom messageCustom = (MessageCustom) msg.obj;
						if (messageCustom != null) {
							MyToast.makeImgAndTextToast(UpdatePasswordActivity.this, messageCustom.getMessageType(), messageCustom.getMessageContent(), Toast.LENGTH_SHORT);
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
		// Checks run in a fixed order and only the first failure is reported; for example, old
		// "a", new "abc" and confirm "abd" pass the three empty checks and stop at the mismatch
		// prompt.
		boolean flg = false;
		// Values are trimmed before comparison, so "abc " and "abc" count as the same new
		// password.
		passwordText1 = password1.getText().toString().trim();
		passwordText2 = password2.getText().toString().trim();
		oldPasswordText = oldPassword.getText().toString().trim();
		if(StringUtil.isEmpty(oldPasswordText)){
			Message message = new Message();
			MessageCustom messageCustom = new MessageCustom();
			messageCustom.setMessageContent("请输入旧密码！");
			messageCustom.setMessageType(MyToast.TYPE_ERROR);
			message.what = MESSAGE_PROMPT;
			message.obj = messageCustom;
			mHandler.sendMessage(message);
		}else if(StringUtil.isEmpty(passwordText1)){
			Message message = new Message();
			MessageCustom messageCustom = new MessageCustom();
			messageCustom.setMessageContent("请输入新密码！");
			messageCustom.setMessageType(MyToast.TYPE_ERROR);
			message.what = MESSAGE_PROMPT;
			message.obj = messageCustom;
			mHandler.sendMessage(message);
		}else if(StringUtil.isEmpty(passwordText2)){
			Message message = new Message();
			MessageCustom messageCustom = new MessageCustom();
			messageCustom.setMessageContent("请输入确认新密码！");
			messageCustom.setMessageType(MyToast.TYPE_ERROR);
			message.what = MESSAGE_PROMPT;
			message.obj = messageCustom;
			mHandler.sendMessage(message);
		}else if(!passwordText2.equals(passwordText1)){
			Message message = new Message();
			MessageCustom messageCustom = new MessageCustom();
			messageCustom.setMessageContent("两次密码不一致！");
			messageCustom.setMessageType(MyToast.TYPE_ERROR);
			message.what = MESSAGE_PROMPT;
			message.obj = messageCustom;
			mHandler.sendMessage(message);
		} else {
			flg = true;
		}
		if(flg){
			new Thread(){
				@Override
				public void run() {
					// The phone number saved at login identifies the account; if none is stored
					// the thread ends with no request and no prompt.
					String iphoneText = PreferenceUtil.getString(UpdatePasswordActivity.this, "phone");
					if(!StringUtil.isEmpty(iphoneText)){
						// Form-encoded body; both passwords go through encodeParam so characters
						// like & or = cannot split a field, while the phone number is sent as
						// stored.
						String urlPar = "phone=" + iphoneText
								+ "&newPassword=" + encodeParam(passwordText1) + "&oldPassword=" + encodeParam(oldPasswordText);
						String json = HttpUtil.httpPost(HttpUtil.url + "member/updatePassword", urlPar);
						// An empty reply is treated as no network and gets the network prompt.
						if(!StringUtil.isEmpty(json)){
							try {
								JSONObject jsonObject = new JSONObject(json);
								// getBoolean and getString throw JSONException when a key is
								// missing or has the wrong type, which lands in the catch block
								// and shows the same network prompt as an empty reply.
								boolean success = jsonObject.getBoolean("success");
								if(success){
									String statusCode = jsonObject.getString("statusCode");
									// Only statusCode "1" counts as done; any other code, or
									// success false, shows the server's message text instead.
									if("1".equals(statusCode)){
										//设置成功，跳到登陆页面
										PreferenceUtil.setBoolean(UpdatePasswordActivity.this, "isLogin", false);
										// The session keys are cleared before jumpLogin, so the
										// logged-out state is already stored when the next screen
										// starts.
										PreferenceUtil.setString(UpdatePasswordActivity.this, "uid", null);
										PreferenceUtil.setString(UpdatePasswordActivity.this, "username", null);
										PreferenceUtil.setString(UpdatePasswordActivity.this, "phone", null);
										PreferenceUtil.setString(UpdatePasswordActivity.this, "headImg", null);
										PreferenceUtil.setString(UpdatePasswordActivity.this, "number", null);
										jumpLogin();
										Message message = new Message();
										MessageCustom messageCustom = new MessageCustom();
										messageCustom.setMessageContent("修改成功！");
										messageCustom.setMessageType(MyToast.TYPE_INFO);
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
								e.printStackTrace();
								Message message = new Message();
								MessageCustom messageCustom = new MessageCustom();
								messageCustom.setMessageContent("网络不可用，请连接可用网络！");
								messageCustom.setMessageType(MyToast.TYPE_INFO);
								message.what = MESSAGE_PROMPT;
								message.obj = messageCustom;
								mHandler.sendMessage(message);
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
	 * 对请求参数进行URL编码
	 */
	private static String encodeParam(String value) {
		// Encodes as UTF-8 form data, e.g. "a b&c" becomes "a+b%26c"; if the charset is
		// unsupported, the raw value is returned unchanged.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flg;
		// Back is consumed by returning true and is routed like the back button, so the default
		// finish never runs; other keys keep their normal handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			jumpUserUpdateMain();
			flg = true;
		} else {
			flg = super.onKeyDown(keyCode, event);
		}
		return flg;
	}
	
	private void jumpLogin() {
		// 跳到登陆页面
		startActivity(new Intent(UpdatePasswordActivity.this, SplashActivity.class));
		// Finishing removes this screen, so returning from the next one does not land back here.
		this.finish();
	}
	
	private void jumpUserUpdateMain() {
		startActivity(new Intent(UpdatePasswordActivity.this, UserUpdateMainActivity.class));
		this.finish();
	}
	
}
