package com.alvebex.dope;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TabHost;

import com.alvebex.dope.app.MyApp;
import com.alvebex.dope.toast.MyToast;

/**
 * 主界面：首页(0)、搜索(1)、发布(2)、我的(4)几个标签页，tadid选中标签页
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	private TabHost tabHost;

	private long mExitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		int tadid = getIntent().getIntExtra("tadid", 0);
		tabHost = getTabHost();
		tabHost.setCurrentTabByTag(String.valueOf(tadid));
	}

	/**
	 * 焦点不在标签页里时的返回键：按两次退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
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
