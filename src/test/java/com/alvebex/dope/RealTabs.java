package com.alvebex.dope;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

/**
 * Robolectric's own TabHost and TabActivity only pretend (no tab bar, no tab activity). robolectric.properties lists
 * these for every test and ./start, which get the real ones: MainActivity then embeds each tab's activity.
 */
public class RealTabs {

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	/**
	 * TabActivity extends ActivityGroup, so its shadow extends that shadow.
	 */
	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityGroupShadow {
	}

	/** Launching an embedded activity asks the package manager a question Robolectric can't answer. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Every intent is treated as an ordinary activity intent.
			return false;
		}
	}
}
