/*
 * Stand-in for the Google Maps (v1) add-on's MyLocationOverlay: no location is drawn; while
 * enabled, it takes the fixes of the phone's enabled location providers (LocationManager), keeps
 * the last one and runs the first-fix runnable once one has come.
 */
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class MyLocationOverlay implements LocationListener {

	private final LocationManager _locationManager;
	private Location _lastFix;
	private Runnable _onFirstFix;

	public MyLocationOverlay(Context context, MapView mapView) {
		_locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public synchronized boolean enableMyLocation() {
		boolean ret = false;
		for (String provider : _locationManager.getProviders(true)) {
			_locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
			Location known = _locationManager.getLastKnownLocation(provider);
			if (known != null)
				onLocationChanged(known);
			ret = true;
		}
		return ret;
	}

	public synchronized void disableMyLocation() {
		_locationManager.removeUpdates(this);
	}

	public synchronized boolean runOnFirstFix(Runnable runnable) {
		if (_lastFix != null) {
			runnable.run();
			return true;
		}
		_onFirstFix = runnable;
		return false;
	}

	public synchronized Location getMyLocation() {
		return _lastFix;
	}

	public synchronized Location getLastFix() {
		return _lastFix;
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		_lastFix = location;
		if (_onFirstFix != null) {
			Runnable first = _onFirstFix;
			_onFirstFix = null;
			first.run();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
