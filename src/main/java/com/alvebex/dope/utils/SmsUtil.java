package com.alvebex.dope.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 短信
 */
public class SmsUtil {

	/**
	 * 打开系统短信，收件人和内容已填好，由用户发送
	 */
	public static void sendSmsWithBody(Context context, String phoneNumber, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}
}
