/*
 * Holds a device position as longitude and latitude strings, which callers must parse to numbers
 * before doing any calculation.
 */
package com.alvebex.dope.entity;

/**
 * 设备的位置：经度、纬度
 */
public class LocationEntity {

	private String longitude;

	private String latitude;

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
}
