/*
 * Lets the user type feedback, send it to the server, and then return to the user settings screen.
 * A tap on the submit view runs validate. Blank text is rejected on the UI thread; otherwise
 * validate starts a worker thread that builds a GET URL from the stored uid and the encoded text,
 * then parses the JSON reply. Results reach the user through prompt, which posts a MessageCustom
 * to mHandler so the toast is shown on the main thread. The back button and the hardware back key
 * both go through jumpUserSetting.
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
 * 意见反馈：用户写下意见提交到服务器
 *
 */
@SuppressLint("HandlerLeak")
public class FeedbackActivity extends Activity {

	private EditText content;
	private TextView submit;
	/**
	 * Trimmed text from the last validate call; the worker thread reads this field rather than the
	 * EditText.
	 */
	private String contentText;
	private Button btnBack;
	/**
	 * Created in initView on the main thread, so its handleMessage runs there even when prompt is
	 * called from the worker thread.
	 */
	private Handler mHandler;
	/**
	 * The only message code mHandler acts on; any other what is ignored.
	 */
	private static final int MESSAGE_PROMPT = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		submit = (TextView) findViewById(R.id.login_submit);
		content = (EditText) findViewById(R.id.login_field);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				validate();
			}
		});
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpUserSetting();
			}
		});
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_PROMPT:
					// A null obj shows nothing; prompt always sets one.
					if (msg.obj != null) {
						MessageCustom messageCustom = (MessageCustom) msg.obj;
						MyToast.makeImgAndTextToast(FeedbackActivity.this, messageCustom.getMessageType(), messageCustom.getMessageContent(), Toast.LENGTH_SHORT);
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
	 * 校验反馈内容，不为空就提交
	 */
	private void validate() {
		// Because of the trim, input of only spaces counts as empty.
		contentText = content.getText().toString().trim();
		if (StringUtil.isEmpty(contentText)) {
			prompt("请输入反馈内容！", MyToast.TYPE_ERROR);
			return;
		}
		// HttpUtil.httpGet is a network call, so it runs on a new thread started for each accepted
		// tap.
		new Thread() {
			@Override
			public void run() {
				String uid = PreferenceUtil.getString(FeedbackActivity.this, "uid");
				// A missing uid is sent as an empty value. The content is URL-encoded so
				// characters such as & or spaces do not break the query.
				String urlPar = HttpUtil.url + "feedback/add?uid=" + (uid == null ? "" : uid) + "&content=" + encodeParam(contentText);
				String json = HttpUtil.httpGet(urlPar);
				// An empty or null reply is treated as no network.
				if (!StringUtil.isEmpty(json)) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						boolean success = jsonObject.getBoolean("success");
						// Success needs both success true and statusCode "1"; otherwise the
						// server's message is shown. A missing key throws JSONException, which is
						// only logged, so the user then sees no prompt.
						if (success && "1".equals(jsonObject.getString("statusCode"))) {
							// 提交成功，回到设置页面
							jumpUserSetting();
							// The prompt is posted after the jump; mHandler still delivers it
							// after this activity has been finished.
							prompt("提交成功，感谢您的反馈！", MyToast.TYPE_SUCCESS);
						} else {
							prompt(jsonObject.getString("message"), MyToast.TYPE_INFO);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					prompt("网络不可用，请连接可用网络！", MyToast.TYPE_INFO);
				}
			}
		}.start();
	}

	/**
	 * Can be called from any thread: it only packs the text and MyToast type into a message for
	 * mHandler.
	 */
	private void prompt(String text, int type) {
		Message message = new Message();
		MessageCustom messageCustom = new MessageCustom();
		messageCustom.setMessageContent(text);
		messageCustom.setMessageType(type);
		message.what = MESSAGE_PROMPT;
		message.obj = messageCustom;
		mHandler.sendMessage(message);
	}

	/**
	 * 对查询参数进行URL编码
	 */
	private static String encodeParam(String value) {
		try {
			// For example, "a b&c" becomes "a+b%26c".
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires UTF-8 support, so this fallback of sending the raw text is not
			// expected to run.
			return value;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			jumpUserSetting();
			// Returning true consumes the key, so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/* 跳转到用户设置 */
	private void jumpUserSetting() {
		// A fresh settings screen is started and this one is finished, so this screen does not
		// stay on the back stack.
		startActivity(new Intent(FeedbackActivity.this, UserSettingActivity.class));
		finish();
	}
}
