package com.alvebex.dope.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alvebex.dope.entity.LocationEntity;

/**
 * 设备的位置
 */
public class LocationUtils {

	/**
	 * 开着的定位方式里最新的上次位置；没有位置或没有定位权限返回null
	 */
	public static LocationEntity initLocation(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (location == null) {
			return null;
		}
		LocationEntity locationEntity = new LocationEntity();
		locationEntity.setLongitude(String.valueOf(location.getLongitude()));
		locationEntity.setLatitude(String.valueOf(location.getLatitude()));
		return locationEntity;
	}
}
