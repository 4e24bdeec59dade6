package com.alvebex.dope.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvebex.dope.AppTest;
import com.alvebex.dope.MainActivity;
import com.alvebex.dope.R;

/** A member's profile, friends and follows, and the level screen. */
public class PeopleTest extends AppTest {

	private Activity host() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void levelShowsTheBadgesAndThePointsWithinTheLevel() {
		String id = member("13800000001", "secret", "小明");
		Map<String, Object> row = server.find("members", "id", id);
		row.put("integralValue", "300");
		row.put("integralLevel", "7");
		MemberLevelDialog dialog = new MemberLevelDialog(host(), R.style.dialog_untran, id);
		dialog.show();
		waitUntil(() -> "400".equals(((TextView) dialog.findViewById(R.id.tv_pb_max)).getText().toString()));
		// 300 points is the start of the level, not one point into it
		assertEquals(0, ((ProgressBar) dialog.findViewById(R.id.regularprogressbar)).getProgress());
		ViewGroup badges = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.level_list_horizontal)).getChildAt(0);
		assertEquals(2, badges.getChildCount());
		assertEquals(R.drawable.level_5, shadowOf(((ImageView) badges.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.level_2, shadowOf(((ImageView) badges.getChildAt(1)).getDrawable()).getCreatedFromResId());
	}
}
