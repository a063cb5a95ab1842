/*
 * Keeps one longitude and one latitude per instance, each written by its own setter, so a caller
 * records a full position by calling both.
 */
package com.lorleza.wlan.sdk.location;

import android.location.LocationListener;
import android.location.LocationManager;

/**
 * The device's last known position, kept from location updates.
 */
public class RecordStore {
	/**
	 * Static, so shared by every instance; all three start null.
	 */
	static LocationManager locationManager = null;
	static String provider = null;
	static LocationListener locationListener = null;

	private double longitude;
	private double latitude;

	public void recordLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void recordLatitude(double latitude) {
		this.latitude = latitude;
	}
}
