package com.alvebex.dope.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtils {

	/**
	 * 当前app的版本名
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 本地版本不比服务端旧时返回true（不用更新）
	 */
	public static boolean compareTo(String localVersion, String serverVersion) {
		if (serverVersion == null || serverVersion.trim().length() == 0) {
			return true;
		}
		String[] local = localVersion == null ? new String[0] : localVersion.trim().split("\\.");
		String[] server = serverVersion.trim().split("\\.");
		for (int i = 0; i < Math.max(local.length, server.length); i++) {
			int l = i < local.length ? number(local[i]) : 0;
			int s = i < server.length ? number(server[i]) : 0;
			if (l != s) {
				return l > s;
			}
		}
		return true;
	}

	private static int number(String part) {
		try {
			return Integer.parseInt(part.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
