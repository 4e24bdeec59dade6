/*
 * EditText that shows a clear icon in the right compound-drawable slot while it holds text, and
 * empties itself when a touch is released over that icon. The text watcher toggles the icon, and
 * onTouchEvent detects the tap.
 */
package com.alvebex.dope.address;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.alvebex.dope.R;

/**
 * 带清除按钮的输入框：有文字时右边显示清除图标，点它清空
 */
public class ClearEditText extends EditText {

	private final Drawable clear;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clear = getResources().getDrawable(R.drawable.search_clear_normal);
		// setCompoundDrawables draws with the drawable's own bounds, so without these the icon
		// would have zero size and not appear.
		clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
		showClear(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showClear(s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void showClear(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// Index 2 is the right slot; the left, top and bottom drawables set elsewhere are passed
		// back unchanged.
		setCompoundDrawables(drawables[0], drawables[1], visible ? clear : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
		}
		// The event still goes to the EditText, so focus and cursor handling happen normally.
		return super.onTouchEvent(event);
	}
}
