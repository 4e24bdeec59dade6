package com.alvebex.dope.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 列表里的圆形头像（Glide加载）
 */
public class CircleNetworkImage extends CircleImageView {

	public CircleNetworkImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
