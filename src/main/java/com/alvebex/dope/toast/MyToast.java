package com.alvebex.dope.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvebex.dope.R;

/**
 * 带图标的提示
 */
public class MyToast {

	public static final int TYPE_INFO = 0;

	public static final int TYPE_ERROR = 1;

	public static final int TYPE_SUCCESS = 2;

	public static void makeImgAndTextToast(Context context, int type, String text, int duration) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
		ImageView icon = (ImageView) view.findViewById(R.id.tips_icon);
		if (type == TYPE_ERROR) {
			icon.setImageResource(R.drawable.tips_error);
		} else if (type == TYPE_SUCCESS) {
			icon.setImageResource(R.drawable.tips_success);
		} else {
			icon.setImageResource(R.drawable.tips_info);
		}
		((TextView) view.findViewById(R.id.tips_msg)).setText(text);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
	}
}
