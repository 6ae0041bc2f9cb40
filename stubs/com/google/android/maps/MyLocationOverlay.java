/*
 * Stand-in for the Google Maps (v1) add-on's MyLocationOverlay: a plain class that never gets a
 * location fix.
 */
package com.google.android.maps;

import android.content.Context;
import android.location.Location;

public class MyLocationOverlay {

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		return false;
	}

	public void disableMyLocation() {
	}

	public boolean runOnFirstFix(Runnable runnable) {
		return false;
	}

	public Location getMyLocation() {
		return null;
	}

	public Location getLastFix() {
		return null;
	}
}
