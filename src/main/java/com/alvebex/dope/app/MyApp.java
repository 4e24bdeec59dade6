/*
 * Application object that, at startup, sets up the universal image loader and Glide's view tag id.
 * It keeps a list of activities so exit can finish them together, and creates a Volley request
 * queue on first use. getInstance returns the object saved in onCreate, so it is null before
 * onCreate runs.
 */
package com.alvebex.dope.app;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;

import com.alvebex.dope.R;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.request.target.ViewTarget;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApp extends Application {

	private static MyApp instance;

	/**
	 * 图片加载器（universal image loader）
	 */
	public static ImageLoader imageLoader;

	/**
	 * Filled by addActivity and emptied only by exit.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		imageLoader = ImageLoader.getInstance();
		// The loader refuses display calls until init has run, so this happens before any screen
		// loads images.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		try {
			// 适配器会给Glide加载的控件setTag，Glide改用自己的tag id
			ViewTarget.setTagId(R.id.glide_tag);
		} catch (IllegalArgumentException e) {
			// 同一进程里已经设置过
		}
	}

	public static MyApp getInstance() {
		return instance;
	}

	/**
	 * 添加Activity到容器中
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有Activity，退出程序
	 */
	public void exit(Activity activity) {
		for (Activity a : activityList) {
			a.finish();
		}
		activityList.clear();
		// The passed activity is finished too, even if it was never added to the list.
		activity.finish();
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			// Created with the application context on the first call, then reused by every later
			// caller.
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}
}
