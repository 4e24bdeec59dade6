/*
 * Dialog built from dialog_app_update whose parts are set through chained calls, each returning
 * the same dialog. The constructor looks up every view once, so any setter can be called before
 * show. getInstance creates a new dialog on each call, and LogOutDialog and TermsDialog reuse this
 * class as subclasses.
 */
package com.alvebex.dope.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvebex.dope.R;

/**
 * 版本更新提示框：标题、图标、内容、自定义视图和两个按钮，链式设置
 */
public class AppUpdateDialog extends Dialog {

	private TextView title;
	private View divider;
	private TextView message;
	private ImageView icon;
	private FrameLayout customPanel;
	private Button button1;
	private Button button2;

	public static AppUpdateDialog getInstance(Context context) {
		return new AppUpdateDialog(context);
	}

	protected AppUpdateDialog(Context context) {
		super(context, R.style.dialog_untran);
		// Must come before setContentView; the window rejects feature requests once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_app_update);
		title = (TextView) findViewById(R.id.alertTitle);
		divider = findViewById(R.id.titleDivider);
		message = (TextView) findViewById(R.id.message);
		// Lets a long message scroll inside its TextView instead of being cut off.
		message.setMovementMethod(new ScrollingMovementMethod());
		icon = (ImageView) findViewById(R.id.icon);
		customPanel = (FrameLayout) findViewById(R.id.customPanel);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
	}

	public AppUpdateDialog withTitle(CharSequence text) {
		title.setText(text);
		return this;
	}

	public AppUpdateDialog withTitleColor(String color) {
		// parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException on anything it cannot read; the same holds for the other color
		// setters.
		title.setTextColor(Color.parseColor(color));
		return this;
	}

	public AppUpdateDialog withDividerColor(String color) {
		divider.setBackgroundColor(Color.parseColor(color));
		return this;
	}

	public AppUpdateDialog withMessage(CharSequence text) {
		message.setText(text);
		return this;
	}

	public AppUpdateDialog withMessageColor(String color) {
		message.setTextColor(Color.parseColor(color));
		return this;
	}

	public AppUpdateDialog withIcon(Drawable drawable) {
		icon.setImageDrawable(drawable);
		return this;
	}

	public AppUpdateDialog isCancelableOnTouchOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	public AppUpdateDialog withDuration(int duration) {
		return this;
	}

	public AppUpdateDialog withEffect(Effectstype type) {
		return this;
	}

	public AppUpdateDialog withButton1Text(CharSequence text) {
		button1.setText(text);
		// Setting the text also makes the button visible; a button never given text keeps the
		// visibility set by the layout.
		button1.setVisibility(View.VISIBLE);
		return this;
	}

	public AppUpdateDialog withButton2Text(CharSequence text) {
		button2.setText(text);
		button2.setVisibility(View.VISIBLE);
		return this;
	}

	public AppUpdateDialog setCustomView(int layout, Context context) {
		customPanel.removeAllViews();
		// Earlier custom content is removed first, so repeated calls replace the views rather than
		// stack them.
		View.inflate(context, layout, customPanel);
		return this;
	}

	public AppUpdateDialog setButton1Click(View.OnClickListener click) {
		// The listener replaces any earlier one and does not dismiss the dialog by itself, so the
		// caller has to do that.
		button1.setOnClickListener(click);
		return this;
	}

	public AppUpdateDialog setButton2Click(View.OnClickListener click) {
		button2.setOnClickListener(click);
		return this;
	}
}
