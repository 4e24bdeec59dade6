/*
 * Checks that AdvertisementActivity builds one flipper page per ad in its intent's list and starts
 * its countdown at 5. It then checks that it starts MainActivity and passes the isSetAlias flag
 * on. A member is registered and logged in first, so the prefs look like a signed-in session.
 */
package com.alvebex.dope;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alvebex.dope.entity.AdFiles;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class AdvertisementActivityTest extends AppTest {

	@Test
	public void showsTheAdsWithACountdownThenGoesOn() {
		logIn(member("13800000002", "pw", "乙"), "13800000002", "乙");
		// Gson with the TypeToken yields two AdFiles, a.png and b.png. The list is copied into an
		// ArrayList so that the Serializable overload of putExtra applies.
		List<AdFiles> ads = new Gson().fromJson("[{\"resource\":\"a.png\"},{\"resource\":\"b.png\"}]",
				new TypeToken<List<AdFiles>>() {}.getType());
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AdvertisementActivity.class)
				.putExtra("tadid", 0).putExtra("isSetAlias", true).putExtra("adList", new ArrayList<AdFiles>(ads));
		AdvertisementActivity activity = Robolectric.buildActivity(AdvertisementActivity.class, intent).setup().get();
		assertEquals(2, ((ViewFlipper) activity.findViewById(R.id.llAdvertiseBoard)).getChildCount());
		assertEquals("5", ((TextView) activity.findViewById(R.id.tv_timer)).getText().toString());
		// waitForStarted keeps running the main looper, so the countdown's delayed steps advance
		// until the next activity is started.
		Intent main = waitForStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(true, main.getBooleanExtra("isSetAlias", false));
	}
}
