/*
 * Confirmation dialog with the same layout and chained setters as AppUpdateDialog; the private
 * constructor makes getInstance the only way to create one.
 */
package com.alvebex.dope.dialog;

import android.content.Context;

/**
 * 确认框
 */
public class LogOutDialog extends AppUpdateDialog {

	public static LogOutDialog getInstance(Context context) {
		return new LogOutDialog(context);
	}

	private LogOutDialog(Context context) {
		super(context);
	}
}
