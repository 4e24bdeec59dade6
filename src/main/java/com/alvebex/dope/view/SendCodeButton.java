package com.alvebex.dope.view;

import org.json.JSONObject;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.Util;
import com.qq.e.v2.util.StringUtil;

/**
 * 获取验证码按钮：给Util.iphone发验证码（Util.SEND_STATUS：0注册，1找回密码），然后倒计时
 */
public class SendCodeButton extends Button implements View.OnClickListener {

	private static final int SECONDS = 60;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public SendCodeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String phone = Util.iphone;
		if (StringUtil.isEmpty(phone)) {
			MyToast.makeImgAndTextToast(getContext(), MyToast.TYPE_ERROR, "请输入手机号！", Toast.LENGTH_SHORT);
			return;
		}
		setEnabled(false);
		final String url = HttpUtil.url + "member/sendCode?phone=" + phone + "&type=" + Util.SEND_STATUS;
		new Thread() {
			public void run() {
				String json = HttpUtil.httpGet(url);
				String message = "网络不可用，请连接可用网络！";
				boolean sent = false;
				try {
					if (!StringUtil.isEmpty(json)) {
						JSONObject jsonObject = new JSONObject(json);
						sent = jsonObject.getBoolean("success") && "1".equals(jsonObject.getString("statusCode"));
						message = jsonObject.getString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean ok = sent;
				final String text = message;
				handler.post(new Runnable() {
					public void run() {
						MyToast.makeImgAndTextToast(getContext(), ok ? MyToast.TYPE_SUCCESS : MyToast.TYPE_INFO, text, Toast.LENGTH_SHORT);
						if (ok) {
							countDown();
						} else {
							setEnabled(true);
						}
					}
				});
			}
		}.start();
	}

	private void countDown() {
		final CharSequence text = getText();
		new CountDownTimer(SECONDS * 1000L, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				setText((millisUntilFinished + 999) / 1000 + "秒后重发");
			}

			@Override
			public void onFinish() {
				setText(text);
				setEnabled(true);
			}
		}.start();
	}
}
