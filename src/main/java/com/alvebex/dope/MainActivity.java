/*
 * Hosts the app's bottom tab bar and tells each tab's screen, through broadcasts, when to reload.
 * onCreate adds the home "0", search "1", publish "2" and profile "4" tabs, then selects the tab
 * named by the tadid extra. The search, publish and profile indicators have their own click
 * handlers, so the first two can check, before switching, whether the tab's activity already
 * exists. findFriendApply fetches pending friend requests on a worker thread and broadcasts the
 * answer from the UI thread, keeping the latest result in isUserMessage.
 */
package com.alvebex.dope;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.alvebex.dope.activity.AddPostActivity;
import com.alvebex.dope.activity.AtyHomeActivity;
import com.alvebex.dope.activity.AtySearchActivity;
import com.alvebex.dope.activity.AtyUserActivity;
import com.alvebex.dope.app.MyApp;
import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.qq.e.v2.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面：首页(0)、搜索(1)、发布(2)、我的(4)几个标签页，tadid选中标签页
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	private TabHost tabHost;

	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		int tadid = getIntent().getIntExtra("tadid", 0);
		tabHost = getTabHost();
		addHomeTab(tadid);
		addSearchTab();
		addPublishTab();
		addProfileTab();
		// Tab tags are the decimal tadid, so tadid has to be 0, 1, 2 or 4 to match a tab.
		tabHost.setCurrentTabByTag(String.valueOf(tadid));
	}

	/**
	 * 首页标签页（"0"）：一开始就选中首页时马上加载逗噗，否则切到首页时通知它加载；每次切回来都从第一页重新加载
	 */
	private void addHomeTab(int tadid) {
		StateListDrawable icon = new StateListDrawable();
		icon.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(R.drawable.main_button_yellow));
		icon.addState(new int[] {}, getResources().getDrawable(R.drawable.main_button_blank));
		TextView indicator = new TextView(this);
		indicator.setText("首页");
		indicator.setGravity(Gravity.CENTER);
		indicator.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		// isFind is true only when the app opens on the home tab, which is how the home screen
		// knows to load at once.
		tabHost.addTab(tabHost.newTabSpec("0").setIndicator(indicator)
				.setContent(new Intent(this, AtyHomeActivity.class).putExtra("isFind", tadid == 0)));
		// This is the host's only tab-change listener and it reacts to the home tag alone; the
		// search and profile tabs refresh through their indicator clicks instead.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if ("0".equals(tabId)) {
					sendBroadcast(new Intent("mainRefreshData"));
				}
			}
		});
	}

	/**
	 * 搜索标签页（"1"）：第一次选中时打开搜索页（它自己加载），再次选中时通知它按框里的标题重新搜索
	 */
	private void addSearchTab() {
		StateListDrawable icon = new StateListDrawable();
		icon.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(R.drawable.search_yellow));
		icon.addState(new int[] {}, getResources().getDrawable(R.drawable.search_blank));
		TextView indicator = new TextView(this);
		indicator.setText("搜索");
		indicator.setGravity(Gravity.CENTER);
		indicator.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		tabHost.addTab(tabHost.newTabSpec("1").setIndicator(indicator).setContent(new Intent(this, AtySearchActivity.class)));
		// With the indicator's own click listener in place, the tab no longer switches by itself,
		// hence the explicit setCurrentTabByTag below.
		indicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read before switching, because selecting the tab creates its activity the first
				// time; checked afterwards, it would always be true.
				boolean opened = getLocalActivityManager().getActivity("1") != null;
				tabHost.setCurrentTabByTag("1");
				if (opened) {
					sendBroadcast(new Intent("searchRefreshData"));
				}
			}
		});
	}

	/**
	 * 发布标签页（"2"）：不显示内容，点它进入发逗噗（sourceType 1）
	 */
	private void addPublishTab() {
		StateListDrawable icon = new StateListDrawable();
		icon.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(R.drawable.camera_yellow));
		icon.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.camera_yellow));
		icon.addState(new int[] {}, getResources().getDrawable(R.drawable.camera_blank));
		TextView indicator = new TextView(this);
		indicator.setText("发布");
		indicator.setGravity(Gravity.CENTER);
		indicator.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		// The content is an empty placeholder. The indicator click below starts the post screen
		// and finishes this activity, so tapping never leaves this tab selected.
		tabHost.addTab(tabHost.newTabSpec("2").setIndicator(indicator).setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(MainActivity.this);
			}
		}));
		indicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, AddPostActivity.class);
				intent.putExtra("sourceType", 1);
				startActivity(intent);
				finish();
			}
		});
	}

	/** 有没有待处理的好友申请："我的"页"添加好友"旁的红点 */
	private boolean isUserMessage = false;

	/**
	 * "我的"标签页（"4"）：再次选中时刷新（userRefreshData），有没有好友申请用广播告诉它
	 */
	private void addProfileTab() {
		StateListDrawable icon = new StateListDrawable();
		icon.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(R.drawable.profile_button_yellow));
		icon.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.profile_button_yellow));
		icon.addState(new int[] {}, getResources().getDrawable(R.drawable.profile_button_black));
		TextView indicator = new TextView(this);
		indicator.setText("我的");
		indicator.setGravity(Gravity.CENTER);
		indicator.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		tabHost.addTab(tabHost.newTabSpec("4").setIndicator(indicator).setContent(new Intent(this, AtyUserActivity.class)));
		indicator.setOnClickListener(new View.OnClickListener() {
			// As with search, the existence check must come before setCurrentTabByTag creates the
			// activity.
			@Override
			public void onClick(View v) {
				// 第一次打开时它自己加载；已经打开过的重新加载
				boolean again = getLocalActivityManager().getActivity("4") != null;
				tabHost.setCurrentTabByTag("4");
				// On a first open the profile screen loads by itself and gets only the flag; a
				// repeat tap asks it to reload as well.
				findFriendApply(again ? "userRefreshData" : "updatePostMessageStatus");
			}
		});
		// A first query runs while the tabs are built, so the flag is broadcast without waiting
		// for a tap.
		findFriendApply("updatePostMessageStatus");
	}

	/**
	 * 查有没有待处理的好友申请，然后发广播action（带isUserMessage）；查不到时红点保持原样
	 */
	private void findFriendApply(final String action) {
		// isUserMessage is written on this worker thread and read in the posted runnable, so each
		// broadcast carries the latest successful answer.
		final String uid = PreferenceUtil.getString(this, "uid");
		// Created on the calling UI thread, so the runnable posted below sends the broadcast on
		// that thread.
		final Handler handler = new Handler();
		new Thread() {
			public void run() {
				String json = HttpUtil.httpGet(HttpUtil.url + "member/applyFriendNoPageList?uid=" + uid);
				if (!StringUtil.isEmpty(json)) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						if (jsonObject.getBoolean("success") && "1".equals(jsonObject.getString("statusCode"))) {
							isUserMessage = new JSONArray(jsonObject.getString("data")).length() > 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The broadcast goes out in every case, even after an empty reply or a parse
				// error.
				handler.post(new Runnable() {
					@Override
					public void run() {
						sendBroadcast(new Intent(action).putExtra("isUserMessage", isUserMessage));
					}
				});
			}
		}.start();
	}

	/**
	 * 焦点不在标签页里时的返回键：按两次退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two presses less than 2000 ms apart exit. A press at 10000 ms shows the hint; a
			// second press at 11500 ms (1500 ms later) calls exit, while one at 12500 ms shows the
			// hint again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				MyToast.makeImgAndTextToast(this, MyToast.TYPE_INFO, "再按一次退出程序", 1000);
				mExitTime = System.currentTimeMillis();
			} else {
				MyApp.getInstance().exit(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
