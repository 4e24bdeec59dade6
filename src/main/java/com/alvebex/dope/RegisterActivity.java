/*
 * Drives a sign-up screen that either registers a new account or, when Util.loginType is anything
 * other than "app", binds a third-party login to a phone number. Pressing submit runs validate,
 * which checks the fields in a fixed order and posts either one error prompt or START_UPLOAD to
 * the main-thread handler. START_UPLOAD uploads the chosen avatar file, the upload callbacks post
 * back to the same handler, and UPLOAD_FILE_DONE keeps the server's reply as the avatar reference
 * and calls submit. submit sends the form on a background thread, saves the returned profile to
 * preferences and opens the main screen, with every user prompt routed through MESSAGE_PROMPT. An
 * SMS receiver registered in onCreate and removed in onDestroy fills the verification-code field,
 * while static fields on Util carry the phone, name, icon url and context.
 */
package com.alvebex.dope;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvebex.dope.BaseActivity.PhotoInterface;
import com.alvebex.dope.app.MyApp;
import com.alvebex.dope.app.MyBroadcastReceiver;
import com.alvebex.dope.app.MyBroadcastReceiver.MessageListener;
import com.alvebex.dope.dialog.Effectstype;
import com.alvebex.dope.dialog.HeadImageCropDialog;
import com.alvebex.dope.dialog.SingleAlbumDialog;
import com.alvebex.dope.dialog.TermsDialog;
import com.alvebex.dope.entity.MessageCustom;
import com.alvebex.dope.photo.utils.Bimp;
import com.alvebex.dope.photo.utils.ImageItem;
import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.FileUtils;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PictureBean;
import com.alvebex.dope.utils.PictureListener;
import com.alvebex.dope.utils.PictureUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.alvebex.dope.utils.UploadUtil;
import com.alvebex.dope.utils.UploadUtil.OnUploadProcessListener;
import com.alvebex.dope.utils.Util;
import com.alvebex.dope.view.CircleImageView;
import com.qq.e.v2.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own upload listener, registered in toUploadFile, and as the PhotoInterface passed
 * to setPhotoInterface before the avatar picker opens.
 */
public class RegisterActivity extends BaseActivity implements OnUploadProcessListener, PhotoInterface {
	private EditText iphone;
	private EditText name;
	private EditText yzm;
	private EditText password;
	private EditText etInvitedPerson;
	private TextView submit;
	private TextView backLogin;
	private TextView serviceTerms;
	private Button btnBack;
	private CircleImageView headImg;
	private CheckBox checkBox;
	/**
	 * Filled from the "uid" field of a successful register or bind response, and saved to
	 * preferences under the same key.
	 */
	private String uid;

	String TAG = RegisterActivity.class.getSimpleName();
	private String nameText = null;
	private String iphoneText = null;
	private String yzmText = null;
	private String passwordText = null;
	/**
	 * Local file path of the avatar. It is set by the picker callback, by runnableUi or by
	 * TO_UPLOAD_FILE; validate refuses to go on while it is empty, and toUploadFile uploads this
	 * file.
	 */
	private String headImgText = null;
	private String etInvitedPersonText = null;
	/**
	 * Text returned by the avatar upload, sent as the headImg form value; submit only runs once it
	 * is non-empty.
	 */
	private String headImgServiceText = null;
	/**
	 * Length threshold used by EditChangedListener to decide whether typing updates Util.iphone.
	 */
	private final int charMaxNum = 12;
	private Handler imghandler = null;
	/**
	 * Shared between the icon download thread, which writes it, and runnableUi and TO_UPLOAD_FILE
	 * on the main thread.
	 */
	Bitmap bmp = null;
	/**
	 * Form body built in submit and read by its worker thread when posting.
	 */
	private String urlPar = null;
	String tipsMessage = null;
	/**
	 * All of these codes go through the single switch in handler, so each value must stay
	 * distinct.
	 */
	private static final int MESSAGE_PROMPT = 0;
	private static final int LOADING_IN_PHOTO = 6;
	private static final int START_UPLOAD = 7;
	protected static final int UPLOAD_FILE_DONE = 2; // 上传文件结束标志
	protected static final int TO_UPLOAD_FILE = 1;
	private static final int UPLOAD_INIT_PROCESS = 4; // 上传初始化标志
	private static final int UPLOAD_IN_PROCESS = 5;
	public static final int TO_SELECT_PHOTO = 3;
	
	private Effectstype effect;
	private TermsDialog dialogBuilder;
	private SingleAlbumDialog singleAlbumDialog;
    private MyBroadcastReceiver myBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		initView();
		
		//动态注册广播，优先级设为最高
		myBroadcastReceiver = new MyBroadcastReceiver();
        // Listens for incoming SMS at the highest priority so this receiver is placed early among
        // ordered receivers for that broadcast.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(myBroadcastReceiver, filter);
        //在广播中获取验证码 ---- 在自己的Receiver里从intent中取出验证码并加以利用
        myBroadcastReceiver.setOnReceivedMessageListener(new MessageListener() 
        {
			@Override
			public void onReceived(String message) 
			{
				// Puts whatever text the receiver passes straight into the verification-code
				// field, which validate later reads.
				yzm.setText(message);
			}
        });

		// Main-thread handler through which the icon download thread in initView posts runnableUi.
		imghandler = new Handler(); 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();  
		// 注销广播
        unregisterReceiver(myBroadcastReceiver); // 取消注册的BroadcastReceiver
	} 

	/**
	 * 初始化页面
	 * */
	@SuppressLint("NewApi")
	private void initView() {
		// Published statically here and cleared again in jumpLogin and jumpMain.
		Util.context = this;
		btnBack = (Button)findViewById(R.id.btn_back);
		submit = (TextView) findViewById(R.id.login_submit);
		name = (EditText) findViewById(R.id.name);
		password = (EditText) findViewById(R.id.password);
		etInvitedPerson = (EditText) findViewById(R.id.et_invited_person);
		iphone = (EditText) findViewById(R.id.iphone);
		yzm = (EditText) findViewById(R.id.edit_yzm);
		backLogin = (TextView) findViewById(R.id.back_login);
		headImg = (CircleImageView) findViewById(R.id.head_img);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		serviceTerms = (TextView) findViewById(R.id.service_terms);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				validate();
			}
		});
		btnBack.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				jumpLogin();
			}
        });
		// Copying the phone when focus leaves covers lengths that EditChangedListener skips, so
		// Util.iphone ends up holding the trimmed number either way.
		iphone.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					Util.iphone = iphone.getText().toString().trim();
				}
			}
		});
		iphone.addTextChangedListener(new EditChangedListener());
		backLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpLogin();
			}
		});
		headImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The PhotoInterface has to be set before picture is called so the picker works
				// against this activity.
				setPhotoInterface(RegisterActivity.this);
				picture(new PictureListener() {
                    @Override
                    public void bitmap(PictureBean picture) {
                    	// Keeping the path is what lets validate pass the avatar check and lets
                    	// toUploadFile find the file.
                    	headImgText = picture.getPathName();
        				headImg.setImageBitmap(picture.getBitmap());
                    }
                }, 3, 4,180,270);
			}
		});
		serviceTerms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogShow(v);
			}
		});
		// Any login type other than "app", null included, takes the bind path: the name is
		// prefilled, the button reads "verify" and the remote icon is fetched off the main thread.
		if (!"app".equals(Util.loginType)) {
			name.setText(Util.name);
			submit.setText("验 证");
			new Thread(new Runnable() {
				public void run() {
					try {
						bmp = PictureUtil.getURLimage(Util.iconurl);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only a downloaded bitmap is posted; on failure the header keeps its default
					// look and the user must pick an avatar.
					if (bmp != null) {
						imghandler.post(runnableUi);
					}
				}
			}).start();
		} else {
			// Resets the static name and icon url for a plain registration, so no values from an
			// earlier third-party session appear here.
			bmp = null;
			Util.iconurl = null;
			name.setText("");
			Util.name = null;
			submit.setText("注 册");
			headImg.setBackground(getResources().getDrawable(
					R.drawable.head_img));
		}
	}

	/**
	 * Saves the downloaded icon to a local file so headImgText holds a path to upload, exactly as
	 * for a picked photo.
	 */
	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			headImgText = PictureUtil.saveBitmap(RegisterActivity.this, bmp);
			headImg.setImageBitmap(bmp);
		}
	};

	/**
	 * 用户服务协议
	 */
	private void dialogShow(View v) {
		// "Agree" ticks the terms checkbox and "refuse" clears it; validate will not start the
		// upload while it is unticked.
		dialogBuilder = TermsDialog.getInstance(this);
		dialogBuilder.withTitle("用户协议及隐私条款").withTitleColor("#000000")
				.withDividerColor("#11000000").withMessage(Util.service_terms)
				.withMessageColor("#000000")
				.withIcon(getResources().getDrawable(R.drawable.icon))
				.isCancelableOnTouchOutside(true).withDuration(700)
				.withEffect(effect).withButton1Text("同 意").withButton2Text("拒 绝")
				.setCustomView(R.layout.custom_view, v.getContext())
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkBox.setChecked(true);
						dialogBuilder.dismiss();
					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkBox.setChecked(false);
						dialogBuilder.dismiss();
					}
				}).show();
	}

	/**
	 * 验证
	 * */
	private void validate() {
		// Fields are read once per press, so later edits only count on the next submit.
		nameText = name.getText().toString().trim();
		passwordText = password.getText().toString().trim();
		iphoneText = iphone.getText().toString().trim();
		yzmText = yzm.getText().toString().trim();
		// The nickname loses every space, not just the outer ones: " a b " becomes "ab". The other
		// fields are only trimmed.
		nameText = nameText.replaceAll(" ", "");
		boolean flg = true;
		// The checks run in a fixed order and stop at the first failure, so the user sees one
		// prompt at a time: name, phone, password, code, avatar, then the terms checkbox.
		if (StringUtil.isEmpty(nameText)) {
			flg = false;
			Message message = new Message();
			MessageCustom messageCustom = new MessageCustom();
			messageCustom.setMessageContent("请输入昵称！");
			messageCustom.setMessageType(MyToast.TYPE_ERROR);
			message.what = MESSAGE_PROMPT;
			message.obj = messageCustom;
			handler.sendMessage(message);
		} else if (StringUtil.isEmpty(iphoneText)) {
			flg = false;
			Message message = new Message();
			MessageCustom messageCustom = new MessageCustom();
			messageCustom.setMessageContent("请输入逗号/手机号！");
			messageCustom.setMessageType(MyToast.TYPE_ERROR);
			message.what = MESSAGE_PROMPT;
			message.obj = messageCustom;
			handler.sendMessage(message);
		} else if (StringUtil.isEmpty(passwordText)) {
			flg = false;
			Message message = new Message();
			MessageCustom messageCustom = new MessageCustom();
			messageCustom.setMessageContent("请输入密码！");
			messageCustom.setMessageType(MyToast.TYPE_ERROR);
			message.what = MESSAGE_PROMPT;
			message.obj = messageCustom;
			handler.sendMessage(message);
		} else if (StringUtil.isEmpty(yzmText)) {
			flg = false;
			Message message = new Message();
			MessageCustom messageCustom = new MessageCustom();
			messageCustom.setMessageContent("请输入验证码！");
			messageCustom.setMessageType(MyToast.TYPE_ERROR);
			message.what = MESSAGE_PROMPT;
			message.obj = messageCustom;
			handler.sendMessage(message);
		} else if (StringUtil.isEmpty(headImgText)) {
			flg = false;
			Message message = new Message();
			MessageCustom messageCustom = new MessageCustom();
			messageCustom.setMessageContent("请选择头像！");
			messageCustom.setMessageType(MyToast.TYPE_ERROR);
			message.what = MESSAGE_PROMPT;
			message.obj = messageCustom;
			handler.sendMessage(message);
		} else if (!checkBox.isChecked()) {
			flg = false;
			Message message = new Message();
			MessageCustom messageCustom = new MessageCustom();
			messageCustom.setMessageContent("请勾选用户协议！");
			messageCustom.setMessageType(MyToast.TYPE_ERROR);
			message.what = MESSAGE_PROMPT;
			message.obj = messageCustom;
			handler.sendMessage(message);
		}
		// Registration never starts here directly; the avatar upload runs first and its completion
		// triggers submit.
		if (flg) {
			handler.sendEmptyMessage(START_UPLOAD);
		}
	}

	/**
	 * 注册
	 * */
	public void submit() {
		final String url;
		// "app" uses member/register; anything else uses member/registerBind, which also sends
		// openId. Both send loginType.
		if ("app".equals(Util.loginType)) {
			url = HttpUtil.url + "member/register";
			urlPar = "phone=" + encodeParam(iphoneText) + "&password="
					+ encodeParam(passwordText) + "&username=" + encodeParam(nameText) + "&regCode="
					+ encodeParam(yzmText) + "&headImg=" + encodeParam(headImgServiceText) +"&loginType=" + encodeParam(Util.loginType);
			tipsMessage = "注册成功！";
		} else {
			url = HttpUtil.url + "member/registerBind";
			urlPar = "phone=" + encodeParam(iphoneText) + "&password="
					+ encodeParam(passwordText) + "&username=" + encodeParam(nameText) + "&regCode="
					+ encodeParam(yzmText) + "&headImg=" + encodeParam(headImgServiceText) + "&openId=" + encodeParam(Util.openid) + "&loginType=" + encodeParam(Util.loginType);
			tipsMessage = "绑定成功！";
		}
		// 邀请人手机号--可为空(不传参)
		etInvitedPersonText = etInvitedPerson.getText().toString().trim();
		// The inviter field is optional, so the parameter is left out entirely when it is blank
		// rather than sent empty.
		if (!StringUtil.isEmpty(etInvitedPersonText)) {
			urlPar += "&invitedPerson=" + encodeParam(etInvitedPersonText);
		}
		new Thread() {
			public void run() {
				// A null or empty reply is treated as no network. A reply that is not valid JSON
				// only prints a stack trace and shows nothing.
				String json = HttpUtil.httpPost(url, urlPar);
				if (!StringUtil.isEmpty(json)) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						// Only success true together with statusCode "1" counts as done; any other
						// combination shows the server's message as an info prompt.
						boolean success = jsonObject.getBoolean("success");
						if (success) {
							String statusCode = jsonObject
									.getString("statusCode");
							if ("1".equals(statusCode)) {
								String data = jsonObject.getString("data");
								JSONObject jsonData = new JSONObject(data);
								// Any missing key throws JSONException, caught below: the keys
								// stored before it stay in preferences, and no prompt or
								// navigation follows.
								uid = jsonData.getString("uid");
								PreferenceUtil.setString(RegisterActivity.this,
										"uid", uid);
								PreferenceUtil.setString(RegisterActivity.this,
										"username",
										jsonData.getString("username"));
								PreferenceUtil.setString(RegisterActivity.this,
										"phone", jsonData.getString("phone"));
								PreferenceUtil.setString(RegisterActivity.this,
										"headImg",
										jsonData.getString("headImg"));
								PreferenceUtil.setString(RegisterActivity.this,
										"number", jsonData.getString("number"));
								PreferenceUtil.setString(
										RegisterActivity.this,
										"integralValue",
										jsonData.getString("integralValue"));
								PreferenceUtil.setString(
										RegisterActivity.this,
										"integralLevel",
										jsonData.getString("integralLevel"));
								PreferenceUtil.setBoolean(RegisterActivity.this, "isLogin", true);
								// The avatar file is deleted only once the server has taken it, so a
								// refused register can be retried with the same picture.
								if (Bimp.tempSelectBitmap != null
										&& !Bimp.tempSelectBitmap.isEmpty()) {
									FileUtils.deleteImg(
											Bimp.tempSelectBitmap.get(0).getImagePath(),
											RegisterActivity.this);
									Bimp.clearAll();
								}
								// The main screen is opened before the success prompt is posted;
								// the prompt still shows because it runs through handler on the
								// main thread.
								jumpMain();
								Message message = new Message();
								MessageCustom messageCustom = new MessageCustom();
								messageCustom.setMessageContent(tipsMessage);
								messageCustom
										.setMessageType(MyToast.TYPE_SUCCESS);
								message.what = MESSAGE_PROMPT;
								message.obj = messageCustom;
								handler.sendMessage(message);
							} else {
								String messages = jsonObject
										.getString("message");
								Message message = new Message();
								MessageCustom messageCustom = new MessageCustom();
								messageCustom.setMessageContent(messages);
								messageCustom.setMessageType(MyToast.TYPE_INFO);
								message.what = MESSAGE_PROMPT;
								message.obj = messageCustom;
								handler.sendMessage(message);
							}
						} else {
							String messages = jsonObject.getString("message");
							Message message = new Message();
							MessageCustom messageCustom = new MessageCustom();
							messageCustom.setMessageContent(messages);
							messageCustom.setMessageType(MyToast.TYPE_INFO);
							message.what = MESSAGE_PROMPT;
							message.obj = messageCustom;
							handler.sendMessage(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Message message = new Message();
					MessageCustom messageCustom = new MessageCustom();
					messageCustom.setMessageContent("网络不可用，请连接可用网络！");
					messageCustom.setMessageType(MyToast.TYPE_INFO);
					message.what = MESSAGE_PROMPT;
					message.obj = messageCustom;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Null becomes the literal text "null". Otherwise values are form-encoded, so "a b" becomes
	 * "a+b" and "+86" becomes "%2B86".
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return "null";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 提示信息
	 * */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_PROMPT:
				if (msg.obj != null) {
					MessageCustom messageCustom = (MessageCustom) msg.obj;
					if (messageCustom != null) {
						MyToast.makeImgAndTextToast(RegisterActivity.this,
								messageCustom.getMessageType(),
								messageCustom.getMessageContent(),
								Toast.LENGTH_SHORT);
					}
				}
				break;
			// Shows a bitmap carried in obj; a null bitmap is ignored.
			case LOADING_IN_PHOTO: {
				Bitmap bmp = (Bitmap) msg.obj;
				if(bmp != null){
					headImg.setImageBitmap(bmp);
				}
				break;
			}
			// Takes the first selected image from Bimp.tempSelectBitmap as the avatar path and
			// preview and closes the album dialog if one was opened; an empty selection does
			// nothing.
			case TO_UPLOAD_FILE:
				if (Bimp.tempSelectBitmap != null
						&& !Bimp.tempSelectBitmap.isEmpty()) {
					if(singleAlbumDialog != null){
						singleAlbumDialog.dismiss();
					}
					headImgText = Bimp.tempSelectBitmap.get(0).getImagePath();
					bmp = Bimp.tempSelectBitmap.get(0).getBitmap();
					headImg.setImageBitmap(bmp);
				}
				break;
			case START_UPLOAD:
				toUploadFile();
				break;
			case UPLOAD_INIT_PROCESS:
				break;
			case UPLOAD_IN_PROCESS:
				break;
			// Only a non-empty reply continues to registration; arg1 is not consulted, and a
			// missing or empty reply stops the flow without a prompt.
			case UPLOAD_FILE_DONE:
				if (msg != null && msg.obj != null
						&& !StringUtil.isEmpty(msg.obj.toString())) {
					headImgServiceText = msg.obj.toString();
					submit();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 物理返回键监听
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the login screen instead of just closing this one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			jumpLogin();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 登录
	 * */
	private void jumpLogin() {
		// Clears the statics set during sign-up before leaving.
		Util.iphone = null;
		Util.context = null;
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	/**
	 * 跳转主页
	 * */
	private void jumpMain() {
		Util.iphone = null;
		Util.context = null;
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.putExtra("tadid", 0);
		startActivity(intent);
		finish();
	}

	/**
	 * Mirrors typing in the phone field into Util.iphone.
	 */
	class EditChangedListener implements TextWatcher {
		private CharSequence temp;// 监听前的文本

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Captures the text as it was before the edit; afterTextChanged tests this capture,
			// not the new text.
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Util.iphone is updated only while the captured text is under 12 characters: with 11
			// it is copied, with 12 or more it is not.
			if (temp.length() < charMaxNum) {
				Util.iphone = iphone.getText().toString().trim();
			}
		}
	}

	/**
	 * 文件上传接口
	 * */
	@SuppressLint("NewApi")
	@Override
	public void onUploadDone(int responseCode, String message) {
		// Each upload callback is forwarded through handler, so the follow-up work runs on the
		// main thread whichever thread calls it.
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
	}

	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
	}

	/**
	 * 上传文件接口调用
	 * */
	private void toUploadFile() {

		// Uploads the file at headImgText with no extra form parameters; the result arrives
		// through onUploadDone.
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态
		Map<String, String> params = new HashMap<String, String>();
		uploadUtil.uploadFile(headImgText, Util.img, HttpUtil.url
				+ "common/uploadFile", params);
	}

	/**
	 * 相片裁剪
	 * */
	@Override
	public void jumpHeadImageCrop() {
		// The crop dialog gets this activity's handler so messages it sends are handled in
		// handleMessage.
		HeadImageCropDialog headImageCropDialog = new HeadImageCropDialog(this, R.style.dialog_untran, handler);
		headImageCropDialog.show();
		Window window = headImageCropDialog.getWindow();
		LayoutParams wlp = window.getAttributes();
		Display display = window.getWindowManager().getDefaultDisplay();
		wlp.width = display.getWidth(); // 设置宽度
		wlp.gravity = Gravity.BOTTOM;
		// y of 0 keeps the full-width dialog flush with the bottom edge.
		if (wlp.gravity == Gravity.BOTTOM) {
			wlp.y = 0;
		}
		window.setAttributes(wlp);
		// 返回键（松开时）关闭并删除已选的临时图片；搜索键被拦下，其他键不动图片
		headImageCropDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				// Any other key, and back on key-down, leave the selection untouched.
				if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
					return false;
				}
				if (Bimp.tempSelectBitmap != null
						&& !Bimp.tempSelectBitmap.isEmpty()) {
					// Deletes every temporary file in the selection that has a path, then empties
					// the selection.
					for (ImageItem imageItem : Bimp.tempSelectBitmap) {
						if (imageItem != null
								&& !StringUtil.isEmpty(imageItem.getImagePath())) {
							FileUtils.deleteImg(imageItem.getImagePath(),
									RegisterActivity.this);
						}
					}
					Bimp.clearAll();
				}
				// Returning false after the cleanup leaves the back key to the dialog's default
				// handling.
				return false;
			}
		});
	}

	/**
	 * 单选相片选择
	 * */
	@Override
	public void opendPhoto() {
		// Kept in a field so TO_UPLOAD_FILE can dismiss it once a photo has been chosen.
		singleAlbumDialog = new SingleAlbumDialog(this, R.style.dialog_untran, handler);
		singleAlbumDialog.show();
		Window window = singleAlbumDialog.getWindow();
		LayoutParams wlp = window.getAttributes();
		Display display = window.getWindowManager().getDefaultDisplay();
		wlp.width = display.getWidth(); // 设置宽度
		wlp.gravity = Gravity.BOTTOM;
		if (wlp.gravity == Gravity.BOTTOM) {
			wlp.y = 0;
		}
		window.setAttributes(wlp);
	}
}
