package com.alvebex.dope.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录信息等本地存储
 */
public class PreferenceUtil {

	private static final String NAME = "dope";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key) {
		return get(context).getBoolean(key, false);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).commit();
	}

	public static String getString(Context context, String key) {
		return get(context).getString(key, null);
	}

	public static void setString(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}
}
