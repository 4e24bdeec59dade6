/*
 * Extracts a 4 to 6 digit verification code from incoming SMS and hands it to a listener set on
 * this same instance. Broadcasts are ignored when no listener is set or the action is not SMS
 * received.
 */
package com.alvebex.dope.app;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * 收到短信时取出里面的验证码
 */
public class MyBroadcastReceiver extends BroadcastReceiver {

	/**
	 * The lookarounds stop a match inside a longer number: "1234567" yields nothing, while "code
	 * 4821, valid 5 min" yields "4821".
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private MessageListener messageListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (messageListener == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
			return;
		}
		StringBuilder body = new StringBuilder();
		for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			// Parts of a multi-part message are joined first, so the code is read from the whole
			// text.
			body.append(sms.getMessageBody());
		}
		Matcher matcher = CODE.matcher(body);
		if (matcher.find()) {
			// Only the first qualifying number is reported.
			messageListener.onReceived(matcher.group());
		}
	}

	public void setOnReceivedMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}

	public interface MessageListener {
		void onReceived(String message);
	}
}
