/*
 * Tests PassWordActivity's reset flow against DopeServer. A code request needs a phone, and the
 * code the server stored in its codes table is typed back. The two passwords must match, and a
 * good reset opens LoginActivity and changes the stored password. Util.SEND_STATUS is set before
 * each build, since the activity reads it.
 */
package com.alvebex.dope;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.alvebex.dope.utils.Util;

public class PassWordActivityTest extends AppTest {

	@Test
	public void aCodeAndTwoMatchingPasswordsResetIt() {
		member("13700000001", "old", "己");
		Util.SEND_STATUS = 1;
		PassWordActivity reset = Robolectric.buildActivity(PassWordActivity.class).setup().get();
		click(reset, R.id.btn_yzm);
		waitForToast("请输入手机号！");
		type(reset, R.id.iphone, "13700000001");
		click(reset, R.id.btn_yzm);
		waitUntil(() -> server.find("codes", "phone", "13700000001") != null);
		type(reset, R.id.edit_yzm, (String) server.find("codes", "phone", "13700000001").get("code"));
		type(reset, R.id.password1, "new");
		type(reset, R.id.password2, "neW");
		click(reset, R.id.login_submit);
		// The mismatch toast is checked at once, without waiting, so it is raised on the click
		// itself, before any request is made.
		assertEquals("两次输入的密码不一致！", toast());
		type(reset, R.id.password2, "new");
		click(reset, R.id.login_submit);
		assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());
		assertEquals("new", server.find("members", "phone", "13700000001").get("password"));
	}

	@Test
	public void aWrongOrRegisterCodeIsRefused() {
		member("13700000002", "old", "庚");
		// SEND_STATUS 0 is the value the register link sets. A code sent in that mode is refused
		// at reset time, and the old password stays.
		Util.SEND_STATUS = 0;
		PassWordActivity reset = Robolectric.buildActivity(PassWordActivity.class).setup().get();
		type(reset, R.id.iphone, "13700000002");
		click(reset, R.id.btn_yzm);
		waitUntil(() -> server.find("codes", "phone", "13700000002") != null);
		type(reset, R.id.edit_yzm, (String) server.find("codes", "phone", "13700000002").get("code"));
		type(reset, R.id.password1, "new");
		type(reset, R.id.password2, "new");
		click(reset, R.id.login_submit);
		waitForToast("验证码错误！");
		assertEquals("old", server.find("members", "phone", "13700000002").get("password"));
	}
}
