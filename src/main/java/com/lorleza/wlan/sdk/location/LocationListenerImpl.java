/*
 * Feeds location fixes into a RecordStore, longitude first and then latitude. On any provider
 * status change it re-registers RecordStore's shared listener for updates.
 */
package com.lorleza.wlan.sdk.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationListenerImpl implements LocationListener {

	private RecordStore tracker;
	
	LocationListenerImpl(final RecordStore tracker) {
		this.tracker = tracker;
	}
	
	@Override
	public final void onLocationChanged(Location location) {
		if (location != null) {
			tracker.recordLongitude(location.getLongitude());
			tracker.recordLatitude(location.getLatitude());
		}
	}

	@Override
	public final void onProviderDisabled(String provider) {
		
	}

	@Override
	public final void onProviderEnabled(String provider) {
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
		// Requests updates no more often than every 1000 ms and 500 metres, from the provider
		// stored in RecordStore.
		RecordStore.locationManager.requestLocationUpdates(RecordStore.provider, 1000L, 500.0F, RecordStore.locationListener);
	}
}
