/*
 * Terms dialog reusing AppUpdateDialog's layout and chained setters; the private constructor makes
 * getInstance the only way to create one.
 */
package com.alvebex.dope.dialog;

import android.content.Context;

/**
 * 用户协议框
 */
public class TermsDialog extends AppUpdateDialog {

	public static TermsDialog getInstance(Context context) {
		return new TermsDialog(context);
	}

	private TermsDialog(Context context) {
		super(context);
	}
}
