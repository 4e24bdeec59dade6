/*
 * Reuses the post screen for anonymous talk posts: it changes only the post type and adds the
 * poster's coordinates to a new post when both are known.
 */
package com.alvebex.dope.activity;

import com.alvebex.dope.entity.LocationEntity;
import com.alvebex.dope.utils.LocationUtils;

/**
 * 发侃啥：和发逗噗同一个界面，逗噗类型为"2"，新发时带上发布人的位置（搜索页按位置列出附近的）
 */
public class AddAnonymousActivity extends AddPostActivity {

	@Override
	protected String getPostType() {
		return "2";
	}

	@Override
	protected String getLocationParams() {
		LocationEntity locationEntity = LocationUtils.initLocation(this);
		// Unless both longitude and latitude are present, the post is sent with no location
		// parameters.
		if (locationEntity != null && locationEntity.getLongitude() != null && locationEntity.getLatitude() != null) {
			return "&jingdu=" + locationEntity.getLongitude() + "&weidu=" + locationEntity.getLatitude();
		}
		return "";
	}
}
