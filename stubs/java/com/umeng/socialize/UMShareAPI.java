/*
 * Stand-in for the Umeng social SDK's sign-in. There is no WeChat or QQ here: getPlatformInfo
 * answers onStart then onError, unless a test's own call to setProfile has given a platform a
 * profile (openid, name, iconurl), which it then answers with onComplete.
 */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

	private static final UMShareAPI INSTANCE = new UMShareAPI();

	private static final Map<SHARE_MEDIA, Map<String, String>> profiles = new HashMap<SHARE_MEDIA, Map<String, String>>();

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	/** A test's own call: the profile a platform answers from now on (null: none again). */
	public static void setProfile(SHARE_MEDIA platform, Map<String, String> profile) {
		profiles.put(platform, profile);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onStart(platform);
		Map<String, String> profile = profiles.get(platform);
		if (profile == null) {
			listener.onError(platform, 2, new IllegalStateException(platform + " is not installed"));
		} else {
			listener.onComplete(platform, 2, new HashMap<String, String>(profile));
		}
	}

	/**
	 * Does nothing here; Umeng's SDK hands the platform's returned result to the listener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
