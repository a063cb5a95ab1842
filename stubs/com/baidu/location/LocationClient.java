/*
 * Stand-in for the Baidu location SDK's client (a device service): fixes come from Android's
 * LocationManager (on Robolectric, its shadow) and reach the listeners on the main thread.
 * requestLocation answers once with the newest known fix, or with the next one; between start and
 * stop every new fix is delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike Baidu's client, this one takes no positioning options and talks to no Baidu service.
 */
public class LocationClient {
    private static final String TAG = "LocationClient";
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private boolean started;

    private final LocationListener updates = new Listener();

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        try {
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Log.w(TAG, e.getMessage());
        }
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(updates);
    }

    /** @return 0 when a fix is known or asked for, 1 when no provider can give one */
    public int requestLocation() {
        // Baidu's requestLocation answers 1 when the client is not started and 2 when no listener
        // is registered; this stub checks neither and answers 1 only when no provider is enabled
        // or permission is denied.
        try {
            Location newest = null;
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            }
            if (newest != null) {
                final Location fix = newest;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(fix);
                    }
                });
                return 0;
            }
            List<String> providers = locationManager.getProviders(true);
            for (String provider : providers) {
                locationManager.requestSingleUpdate(provider, new Listener(), Looper.getMainLooper());
            }
            return providers.isEmpty() ? 1 : 0;
        } catch (SecurityException e) {
            Log.w(TAG, e.getMessage());
            return 1;
        }
    }

    private void deliver(Location location) {
        BDLocation bdLocation = new BDLocation(location);
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(bdLocation);
        }
    }

    private class Listener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
