package com.alvebex.dope;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTest {

	@Test
	public void withoutUpdateOrAdsGoesToLogin() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());
	}
}
