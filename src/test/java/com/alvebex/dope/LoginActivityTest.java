/*
 * Drives LoginActivity against the DopeServer that AppTest starts for each test. It covers
 * password login by phone or member number, the input checks and their toasts, an answer without
 * member data, the terms dialog, third-party login through UMShareAPI profiles, and the register
 * and forgot-password links. Each test builds a fresh activity, fills fields with type and click,
 * and then waits for a toast or for the next started activity. It then reads the prefs and Util's
 * static fields to see what the activity left behind.
 */
package com.alvebex.dope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvebex.dope.utils.PreferenceUtil;
import com.alvebex.dope.utils.Util;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import dope.server.DopeServer;

public class LoginActivityTest extends AppTest {

	/**
	 * The WeChat profile is reset to null after each test, so a later test starts with no WeChat
	 * account, as the first click in the third-party test expects.
	 */
	@After
	public void forgetProfiles() {
		UMShareAPI.setProfile(SHARE_MEDIA.WEIXIN, null);
	}

	/**
	 * Builds a new LoginActivity, enters name and password, sets the terms box and submits. The
	 * outcome arrives later, so the caller must wait for it with waitForToast or waitForStarted.
	 */
	private LoginActivity fill(String name, String password, boolean terms) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_name, name);
		type(login, R.id.login_password, password);
		((CheckBox) login.findViewById(R.id.checkBox)).setChecked(terms);
		click(login, R.id.login_submit);
		return login;
	}

	@Test
	public void loginByPhoneOrNumberStoresThePrefsAndOpensMain() {
		String uid = member("13800000003", "secret", "丙");
		fill("13800000003", "secret", true);
		assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
		assertTrue(PreferenceUtil.getBoolean(RuntimeEnvironment.getApplication(), "isLogin"));
		assertEquals(uid, PreferenceUtil.getString(RuntimeEnvironment.getApplication(), "uid"));
		assertEquals("丙", PreferenceUtil.getString(RuntimeEnvironment.getApplication(), "username"));

		// a restart after login goes straight to MainActivity
		Robolectric.buildActivity(LoginActivity.class).setup();
		assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());

		// With isLogin cleared, the member number works as the login name. AppTest.member sets it
		// to 1 plus the phone's last four digits, so 13800000003 gives 10003.
		PreferenceUtil.setBoolean(RuntimeEnvironment.getApplication(), "isLogin", false);
		fill("10003", "secret", true);
		assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
	}

	@Test
	public void checksAndAWrongPasswordToastAndStay() {
		member("13800000004", "secret", "丁");
		fill("", "secret", true);
		waitForToast("请输入逗号/手机号！");
		fill("13800000004", "", true);
		waitForToast("请输入密码！");
		fill("13800000004", "secret", false);
		waitForToast("请勾选用户协议！");
		fill("13800000004", "wrong", true);
		waitForToast("账号或密码错误！");
		assertFalse(PreferenceUtil.getBoolean(RuntimeEnvironment.getApplication(), "isLogin"));
	}

	@Test
	public void anUnreadableAnswerClosesTheLoadingDialogAndSaysSo() {
		// Both login routes now answer with success but no member data. The activity must close
		// its loading dialog and show the network toast for the password route and for WeChat
		// alike.
		server.route("member/login", r -> DopeServer.row("success", true));
		server.route("member/otherLogin", r -> DopeServer.row("success", true));
		LoginActivity login = fill("13800000006", "secret", true);
		waitForToast("网络不可用，请连接可用网络！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Clearing the toasts means the second waitForToast can only match a toast shown by the
		// WeChat path.
		ShadowToast.reset();
		UMShareAPI.setProfile(SHARE_MEDIA.WEIXIN, Collections.singletonMap("openid", "wx-2"));
		click(login, R.id.weixin_login);
		waitForToast("网络不可用，请连接可用网络！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void termsDialogTicksAndUnticksTheBox() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		CheckBox box = (CheckBox) login.findViewById(R.id.checkBox);
		// The dialog shows Util.service_terms as its message; button1 ticks the box and closes the
		// dialog, and button2 unticks it.
		click(login, R.id.service_terms);
		Dialog terms = ShadowDialog.getLatestDialog();
		assertEquals(Util.service_terms, ((android.widget.TextView) terms.findViewById(R.id.message)).getText().toString());
		terms.findViewById(R.id.button1).performClick();
		assertTrue(box.isChecked());
		assertFalse(terms.isShowing());
		click(login, R.id.service_terms);
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		assertFalse(box.isChecked());
	}

	@Test
	public void thirdPartyLoginOpensBindModeForAnUnboundIdAndLogsInABoundOne() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// No profile is set yet, so the WeChat login gets nothing back and only closes its loading
		// dialog.
		click(login, R.id.weixin_login);
		assertFalse("no WeChat here: the loading dialog closes", ShadowDialog.getLatestDialog().isShowing());

		Map<String, String> profile = new HashMap<String, String>();
		profile.put("openid", "wx-1");
		profile.put("name", "微信用户");
		profile.put("iconurl", server.url() + "file/showFile?url=none.png");
		UMShareAPI.setProfile(SHARE_MEDIA.WEIXIN, profile);
		// An openid that no member has opens RegisterActivity in bind mode, with the platform and
		// the profile's name copied into Util.loginType and Util.name.
		click(login, R.id.weixin_login);
		assertEquals(RegisterActivity.class.getName(), waitForStarted().getComponent().getClassName());
		assertEquals("微信", Util.loginType);
		assertEquals("微信用户", Util.name);

		String uid = member("13800000005", "pw", "戊");
		// Once the member row carries this openId and loginType, the same click logs that member
		// in and stores their uid.
		server.find("members", "id", uid).put("openId", "wx-1");
		server.find("members", "id", uid).put("loginType", "微信");
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.weixin_login);
		assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
		assertEquals(uid, PreferenceUtil.getString(RuntimeEnvironment.getApplication(), "uid"));
	}

	@Test
	public void signInAndAvatarButtonsShowTheirWords() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("微信", wordOn(login.findViewById(R.id.weixin_login)));
		assertEquals("QQ", wordOn(login.findViewById(R.id.qq_login)));
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("选择头像", wordOn(register.findViewById(R.id.head_img)));
	}

	/** The word laid on a button: the text after it in its frame. */
	private static String wordOn(View button) {
		// This assumes each button shares a parent with its label, which sits at child index 1.
		return ((TextView) ((ViewGroup) button.getParent()).getChildAt(1)).getText().toString();
	}

	@Test
	public void registerAndForgotPasswordLinks() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The forgot-password link sets Util.SEND_STATUS to 1 before opening PassWordActivity; the
		// register link below sets it to 0 and sets loginType to app.
		click(login, R.id.login_back);
		assertEquals(PassWordActivity.class.getName(), waitForStarted().getComponent().getClassName());
		assertEquals(Integer.valueOf(1), Util.SEND_STATUS);
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_register);
		assertEquals(RegisterActivity.class.getName(), waitForStarted().getComponent().getClassName());
		assertEquals("app", Util.loginType);
		assertEquals(Integer.valueOf(0), Util.SEND_STATUS);
	}
}
