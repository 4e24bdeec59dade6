/*
 * Signs a user in, either with an account or phone and a password, or through WeChat or QQ
 * authorization, and then opens the main screen, the registration screen or the password-recovery
 * screen. onCreate skips the form when a saved "isLogin" flag is true. Otherwise initView wires
 * the buttons and builds mHandler, which every error path uses to dismiss the loading dialog and
 * show a toast. Password login goes through validate and then a background POST. Social login goes
 * through authorization, whose callback fills the shared Util fields and calls
 * jumpRegisterValidate for a background GET. Both requests, on statusCode "1", store the returned
 * profile in preferences and open the main screen.
 */
package com.alvebex.dope;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvebex.dope.app.MyApp;
import com.alvebex.dope.dialog.Effectstype;
import com.alvebex.dope.dialog.MyLoadingDialog;
import com.alvebex.dope.dialog.TermsDialog;
import com.alvebex.dope.entity.MessageCustom;
import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.alvebex.dope.utils.Util;
import com.qq.e.v2.util.StringUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private String TAG = this.getClass().getSimpleName();

	private TextView submit, register, backPassword, serviceTerms;
	private EditText name,password;
    private ImageView weixinLogin,qqLogin;
	private CheckBox checkBox;
    /**
     * Static, so one loading dialog reference is shared by every instance of this screen. Each
     * show path replaces it, and mHandler, jumpMain and the authorization onStart callback dismiss
     * whichever dialog was last assigned.
     */
    public static MyLoadingDialog myLoadingDialog;
	/**
	 * The only message code mHandler handles. A message carrying it dismisses the loading dialog
	 * and shows the MessageCustom in msg.obj as a toast.
	 */
	private static final int MESSAGE_PROMPT = 0x00;
	private Handler mHandler;
	private TermsDialog dialogBuilder;
	private Effectstype effect;
	/**
	 * Holds the social platform chosen by the last WeChat or QQ click. It is passed to
	 * authorization in the same click handler.
	 */
	private SHARE_MEDIA platform;
	private String uid;
    /**
     * Read from preferences at startup. The two successful login paths store true under the same
     * key, so a returning user goes straight to the main screen.
     */
    private boolean isLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        MyApp.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
        // The flag is read before any view is wired. When it is true, initView never runs, so the
        // buttons and mHandler are never set up on this instance.
        isLogin = PreferenceUtil.getBoolean(this,"isLogin");
        if(isLogin){
            jumpMain();
        }else{
            initView();
        }

	}

	/**
	 * Looks up the form views and attaches a listener to each clickable one. It also creates
	 * mHandler, which must exist before validate or jumpRegisterValidate can report anything.
	 */
	private void initView() {
        weixinLogin = (ImageView)findViewById(R.id.weixin_login);
        qqLogin = (ImageView)findViewById(R.id.qq_login);
		submit = (TextView) findViewById(R.id.login_submit);
		name = (EditText)findViewById(R.id.login_name);
        password = (EditText)findViewById(R.id.login_password);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		serviceTerms = (TextView) findViewById(R.id.service_terms);
		register = (TextView) findViewById(R.id.login_register);
		backPassword = (TextView) findViewById(R.id.login_back);

        weixinLogin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog is made non-cancelable so the user cannot dismiss it while the
                // platform app is opening. The SDK's onStart callback in authorization dismisses
                // it.
                myLoadingDialog=MyLoadingDialog.showDialog(LoginActivity.this, "正在打开微信，请稍等...");
                myLoadingDialog.setCanceledOnTouchOutside(false);
                myLoadingDialog.setCancelable(false);
                myLoadingDialog.show();
                platform = SHARE_MEDIA.WEIXIN;
                authorization(platform);
            }
        });
        qqLogin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                myLoadingDialog=MyLoadingDialog.showDialog(LoginActivity.this, "正在打开QQ，请稍等...");
                myLoadingDialog.setCanceledOnTouchOutside(false);
                myLoadingDialog.setCancelable(false);
                myLoadingDialog.show();
                platform = SHARE_MEDIA.QQ;
                authorization(platform);
            }
        });
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				validate();
			}
		});
		backPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
               jumpPassword();
			}
		});
		register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                // Marks the registration as a plain in-app one. The social callback instead sets
                // "微信" or "QQ" before any register jump.
                Util.loginType ="app";
				jumpRegister();
			}
		});
		serviceTerms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogShow(v);
			}
		});
		// A Handler built with no Looper argument binds to the thread that creates it, here the UI
		// thread in initView. The worker threads below therefore post their prompts through it
		// instead of touching views directly.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_PROMPT:
					if (myLoadingDialog != null) {
						myLoadingDialog.dismiss();
					}
					// obj is read only when present. A MESSAGE_PROMPT with no payload still
					// dismisses the dialog but shows no toast.
					if (msg.obj != null) {
						MessageCustom messageCustom = (MessageCustom) msg.obj;
						if (messageCustom != null) {
							MyToast.makeImgAndTextToast(LoginActivity.this,
									messageCustom.getMessageType(),
									messageCustom.getMessageContent(),
									Toast.LENGTH_SHORT);
						}
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

    /**
     * Asks the Umeng SDK for the user's profile on the given platform. The result arrives
     * asynchronously in the listener, which relies on onActivityResult forwarding the platform
     * screen's result back to the SDK.
     */
    private void authorization(final SHARE_MEDIA share_media){
        UMShareAPI.get(this).getPlatformInfo(this, share_media, new UMAuthListener() {//回调方法
            @Override
            public void onStart(SHARE_MEDIA platform) {
                if (myLoadingDialog != null) {
                    myLoadingDialog.dismiss();
                }
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                 // These values go into static Util fields, not into this activity.
                 // jumpRegisterValidate reads the openid and loginType from there, and the
                 // registration screen can read them too.
                 Util.openid = data.get("openid");
                 Util.name =  data.get("name");
                 Util.iconurl = data.get("iconurl");

                // Any platform other than WeChat is labelled "QQ", so only these two labels are
                // ever sent as loginType from here.
                if(platform == SHARE_MEDIA.WEIXIN){
                    Util. loginType= "微信";
                }else if(platform == SHARE_MEDIA.QQ){
                    Util. loginType= "QQ";
                }else{
                    Util. loginType= "QQ";
                }
                jumpRegisterValidate();
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // Failure and cancellation are only logged. The loading dialog was already
                // dismissed in onStart, so the user simply stays on the form.
                Log.d(TAG, "onError 授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Log.d(TAG, "onCancel 授权取消");
            }


        });
    }

    /**
     *  跳转(验证跳转注册页面还是首页)
     */
    private void jumpRegisterValidate() {
        // Asks the server whether this social account is already linked. With an openid it sends
        // the GET on a worker thread; without one it shows a failure toast at once.
        myLoadingDialog = MyLoadingDialog.showDialog(LoginActivity.this, "正在跳转，请稍等...");
        myLoadingDialog.show();
        if (!StringUtil.isEmpty(Util.openid)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The openid and loginType are appended to the query string exactly as
                    // received. For example, a QQ openid X produces
                    // ...member/otherLogin?openId=X&loginType=QQ.
                    String urlPar = HttpUtil.url
                            + "member/otherLogin?openId=" + Util.openid+"&loginType="+Util.loginType;

                    String json = HttpUtil.httpGet(urlPar);
                    if (!StringUtil.isEmpty(json)) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                String statusCode = jsonObject.getString("statusCode");
                                // statusCode "1" means the account is linked. The returned data
                                // object is itself a JSON string, so it is parsed a second time
                                // before the profile fields are read.
                                if ("1".equals(statusCode)) {
                                    String data = jsonObject.getString("data");
                                    JSONObject jsonData = new JSONObject(data);
                                    uid = jsonData.getString("uid");
                                    // The isLogin flag is stored along with the profile, so the
                                    // next onCreate skips the form. Each getString throws
                                    // JSONException if its key is missing, and that lands in the
                                    // catch below.
                                    PreferenceUtil.setBoolean(LoginActivity.this, "isLogin", true);
                                    PreferenceUtil.setString(LoginActivity.this, "uid", uid);
                                    PreferenceUtil.setString(LoginActivity.this, "username", jsonData.getString("username"));
                                    PreferenceUtil.setString(LoginActivity.this, "phone", jsonData.getString("phone"));
                                    PreferenceUtil.setString(LoginActivity.this, "headImg", jsonData.getString("headImg"));
                                    PreferenceUtil.setString(LoginActivity.this, "number", jsonData.getString("number"));
                                    PreferenceUtil.setString(LoginActivity.this, "integralValue", jsonData.getString("integralValue"));
                                    PreferenceUtil.setString(LoginActivity.this, "integralLevel", jsonData.getString("integralLevel"));
                                    jumpMain();
                                }else if("2".equals(statusCode)){
                                    Util.SEND_STATUS = 0;
                                    jumpRegister();
                                } else {
                                    String messages = jsonObject.getString("message");
                                    Message message = new Message();
                                    MessageCustom messageCustom = new MessageCustom();
                                    messageCustom.setMessageContent(messages);
                                    messageCustom.setMessageType(MyToast.TYPE_INFO);
                                    message.what = MESSAGE_PROMPT;
                                    message.obj = messageCustom;
                                    mHandler.sendMessage(message);
                                }
                            } else {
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
                    } else {
                        Message message = new Message();
                        MessageCustom messageCustom = new MessageCustom();
                        messageCustom.setMessageContent("网络不可用，请连接可用网络！");
                        messageCustom.setMessageType(MyToast.TYPE_INFO);
                        message.what = MESSAGE_PROMPT;
                        message.obj = messageCustom;
                        mHandler.sendMessage(message);
                    }
                }
            }).start();
        } else {
            Message message = new Message();
            MessageCustom messageCustom = new MessageCustom();
            messageCustom.setMessageContent("跳转失败！");
            messageCustom.setMessageType(MyToast.TYPE_INFO);
            message.what = MESSAGE_PROMPT;
            message.obj = messageCustom;
            mHandler.sendMessage(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Umeng SDK gets the result of the WeChat or QQ screen only through this forwarding.
        // Without it, the authorization listener would never be called.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the terms dialog. Its two buttons set the agreement checkbox, and validate refuses to
     * send a login until that box is ticked.
     */
    private void dialogShow(View v) {
		dialogBuilder = TermsDialog.getInstance(this);
		dialogBuilder.withTitle("用户协议及隐私条款").withTitleColor("#000000")
				.withDividerColor("#11000000").withMessage(Util.service_terms)
				.withMessageColor("#000000")
				.withIcon(getResources().getDrawable(R.drawable.icon))
				.isCancelableOnTouchOutside(true).withDuration(700)
				.withEffect(effect).withButton1Text("同 意").withButton2Text("拒 绝")
				.setCustomView(R.layout.custom_view, v.getContext())
				.setButton1Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						checkBox.setChecked(true);
						dialogBuilder.dismiss();
					}
				}).setButton2Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						checkBox.setChecked(false);
						dialogBuilder.dismiss();
					}
				}).show();
	}

        /**
         * Filled by validate on the UI thread and read by the worker thread it starts. A second
         * tap can overwrite them while an earlier request is still running.
         */
        private String nameText=null;
        private String passwordText=null;
    /**
	 * @Description: 验证用户名密码
	 */
	private void validate() {
         // Both inputs are trimmed, so text made only of spaces counts as empty in the checks
         // below.
         nameText=name.getText().toString().trim();
         passwordText=password.getText().toString().trim();
		boolean flg = true;

		// The checks run in order: name, then password, then the agreement box. Only the first one
		// that fails is reported, and flg stays false so no request is sent.
		if (StringUtil.isEmpty(nameText)) {
            flg = false;
            Message message = new Message();
            MessageCustom messageCustom = new MessageCustom();
            messageCustom.setMessageContent("请输入逗号/手机号！");
            messageCustom.setMessageType(MyToast.TYPE_ERROR);
            message.what = MESSAGE_PROMPT;
            message.obj = messageCustom;
            mHandler.sendMessage(message);
        } else if (StringUtil.isEmpty(passwordText)) {
            flg = false;
            Message message = new Message();
            MessageCustom messageCustom = new MessageCustom();
            messageCustom.setMessageContent("请输入密码！");
            messageCustom.setMessageType(MyToast.TYPE_ERROR);
            message.what = MESSAGE_PROMPT;
            message.obj = messageCustom;
            mHandler.sendMessage(message);
        }else if(!checkBox.isChecked()){
            flg = false;
            Message message = new Message();
            MessageCustom messageCustom = new MessageCustom();
            messageCustom.setMessageContent("请勾选用户协议！");
            messageCustom.setMessageType(MyToast.TYPE_ERROR);
            message.what = MESSAGE_PROMPT;
            message.obj = messageCustom;
            mHandler.sendMessage(message);
        }
		if (flg) {
            myLoadingDialog = MyLoadingDialog.showDialog(LoginActivity.this, "正在跳转，请稍等...");
            myLoadingDialog.show();
			new Thread() {
				@Override
				public void run() {
					// The body is form-encoded, and each value goes through encodeParam. For
					// example, the password "a b&c" is sent as password=a+b%26c, so the ampersand
					// cannot split the body.
					String urlPar = "phone="+encodeParam(nameText)+"&password="+encodeParam(passwordText);
					// Unlike the social path, this path has no "2" branch. Any statusCode other
					// than "1" just shows the server message.
					String json = HttpUtil.httpPost(HttpUtil.url + "member/login", urlPar);
					if (!StringUtil.isEmpty(json)) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							boolean success = jsonObject.getBoolean("success");
							if (success) {
                                String statusCode = jsonObject.getString("statusCode");
                                if ("1".equals(statusCode)) {
                                  String data = jsonObject.getString("data");
                                    JSONObject jsonData = new JSONObject(data);
                                  uid = jsonData.getString("uid");
                                    // Stores the same profile keys as the social login path, so
                                    // later screens read one preference layout however the user
                                    // signed in.
                                    PreferenceUtil.setBoolean(LoginActivity.this,"isLogin",true);
                                    PreferenceUtil.setString(LoginActivity.this,"uid",uid);
                                    PreferenceUtil.setString(LoginActivity.this,"username",jsonData.getString("username"));
                                    PreferenceUtil.setString(LoginActivity.this,"phone",jsonData.getString("phone"));
                                    PreferenceUtil.setString(LoginActivity.this,"headImg",jsonData.getString("headImg"));
                                    PreferenceUtil.setString(LoginActivity.this,"number",jsonData.getString("number"));
                                    PreferenceUtil.setString(LoginActivity.this,"integralValue",jsonData.getString("integralValue"));
                                    PreferenceUtil.setString(LoginActivity.this,"integralLevel",jsonData.getString("integralLevel"));
                                    jumpMain();
								} else {
									String messages = jsonObject
											.getString("message");
									Message message = new Message();
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent(messages);
									messageCustom
											.setMessageType(MyToast.TYPE_INFO);
									message.what = MESSAGE_PROMPT;
									message.obj = messageCustom;
									mHandler.sendMessage(message);
								}
							} else {
								String messages = jsonObject
										.getString("message");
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
					} else {
						Message message = new Message();
						MessageCustom messageCustom = new MessageCustom();
						messageCustom.setMessageContent("网络不可用，请连接可用网络！");
						messageCustom.setMessageType(MyToast.TYPE_INFO);
						message.what = MESSAGE_PROMPT;
						message.obj = messageCustom;
						mHandler.sendMessage(message);
					}
				}
			}.start();
		}
	}

    /**
     * URL 编码参数值
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

	/**
	 * @Description: 跳转注册页面
	 */
	private void jumpRegister() {
        // SEND_STATUS tells the next screen which flow it serves: 0 for registration and 1 for
        // password recovery. The screen itself is not shown here, so what it does with the value
        // is not covered.
        Util.SEND_STATUS = 0;
		Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		startActivity(intent);
		// finish removes the login screen from the back stack, so pressing back from the next
		// screen does not return here.
		finish();
	}
    /**
     * @Description: 跳转忘记密码页面
     */
    private void jumpPassword() {
        Util.SEND_STATUS = 1;
        Intent intent = new Intent(LoginActivity.this, PassWordActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * @Description: 跳转主页面
     */
    private void jumpMain() {
        if (myLoadingDialog != null) {
            myLoadingDialog.dismiss();
        }
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.putExtra("tadid", 0);
        startActivity(intent);
        finish();
    }
}
