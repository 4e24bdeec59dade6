package com.alvebex.dope;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

/**
 * The host's part of MainActivity's tabs, registered for every test (and ./start) in
 * robolectric.properties. Robolectric's own TabHost, tab and TabActivity are stand-ins that show no
 * tab; these shadows let the framework's real ones run. A tab's activity then starts in the app's
 * process (LocalActivityManager), where the framework first asks whether the intent is for the SDK
 * sandbox: Robolectric's process has no system context to answer, so here no intent is.
 */
public class HostTabs {

	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class SandboxAuthority {

		@Implementation
		public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** The real TabHost: its tabs and their contents on the screen. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** The real tab: its indicator and content. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** The real TabActivity: its TabHost is the one in its layout. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}
}
