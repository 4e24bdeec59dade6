package com.alvebex.dope.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * 列表里的圆形头像（Glide加载，或像Volley的NetworkImageView那样用setImageUrl加载）
 */
public class CircleNetworkImage extends CircleImageView {

	private int defaultImageResId;
	private int errorImageResId;
	private ImageLoader.ImageContainer container;

	public CircleNetworkImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefaultImageResId(int defaultImageResId) {
		this.defaultImageResId = defaultImageResId;
	}

	public void setErrorImageResId(int errorImageResId) {
		this.errorImageResId = errorImageResId;
	}

	/**
	 * 先显示默认图，加载到就换成网络图片，失败显示出错图；换了地址时取消上一次的加载；没有地址只显示默认图
	 */
	public void setImageUrl(String url, ImageLoader imageLoader) {
		if (container != null) {
			container.cancelRequest();
		}
		if (defaultImageResId != 0) {
			setImageResource(defaultImageResId);
		}
		if (url == null) {
			return;
		}
		container = imageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					setImageBitmap(response.getBitmap());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorImageResId != 0) {
					setImageResource(errorImageResId);
				}
			}
		});
	}
}
