/*
 * Shows a map that follows the device's position and looks up nearby places for it. initMyLocation
 * adds a MyLocationOverlay and a timer that polls its last fix every three seconds; a fix that
 * differs from the previous one goes to onLocationChanged, which reverse-geocodes it on the timer
 * thread. It then posts to the UI thread to move the map and start ResolvePlacesTask, whose result
 * goes to onPlacesResolved and from there to the content view. onStop cancels the timer and
 * disables the overlay; onRestart swaps in a new overlay and starts polling again.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Window;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.sharelocation.ViewContentShareLocation;
import com.belmevia.app.android.friendcaller.views.sharelocation.ViewShareLocation;
import com.belmevia.lib.android.friendcaller.thirdparty.google.places.GooglePlaces;
import com.belmevia.lib.android.friendcaller.thirdparty.google.places.LocationAndPlaces;
import com.belmevia.lib.android.friendcaller.thirdparty.google.places.json.search.GooglePlacesResponse;
import com.belmevia.lib.android.friendcaller.util.extra.LocationExtra;
import com.belmevia.lib.androidlog.Ln;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShareLocationActivity extends MapActivity implements LocationListener {

	public static final String EXTRA_DATA_LOCATION = "extra_data_location";
	public static final String EXTRA_DATA_PLACE = "extra_data_place";
	public static final String EXTRA_DATA_ADDRESS = "extra_data_address";
	
	/**
	 * Created on the UI thread, so work posted from the timer thread runs there.
	 */
	private final Handler _handler = new Handler();
	
	
	private MyLocationOverlay 						_locationOverlay;
	private ViewShareLocation						_view;
	private MapView									_mapView;
	
	/**
	 * 1000 * 60 * 2 = 120000 ms, compared with the age of the fix in onPlacesResolved.
	 */
	private final int								_maxGpsAgeBeforeRefresh	= 1000 * 60 * 2; // 2 minutes
	private LocationManager 						_locationManager		= null;
	private Timer									_locationUpdateTimer	= null;
	/**
	 * Last location handed to onLocationChanged; the timer compares each new fix with it, so an
	 * unchanged fix is not geocoded again.
	 */
	private Location								_currentLocation		= null;


	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		_locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
		_view = (ViewShareLocation) LayoutInflater.from(this).inflate(R.layout.view_share_location, null);
		initMap();

		// Polling starts at once with no delay, before setContentView; the map view is found in
		// the already inflated _view.
		initMyLocation();
		requestLocation();
		
		setContentView(_view);
	}

	private void requestLocation() {
		Ln.d("fc_places", "requestLocation()");
	}

	
	/**
	 * A null result, as left by a failed places lookup, changes nothing on screen.
	 */
	private synchronized void onPlacesResolved(LocationAndPlaces result) {
		Ln.d("fc_places", "onPlacesResolved() - %s", result);
		
		

		if (result != null)
			((ViewContentShareLocation)_view.getContent()).setData(result);

		Location location = result != null ? result.location : null;
		// The address is shown only when the result carries a location.
		if (location != null) {
			if (!_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
					|| location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
				if ((System.currentTimeMillis() - location.getTime()) < _maxGpsAgeBeforeRefresh) {

				}
			}

			((ViewContentShareLocation)_view.getContent()).showAddress(true);
		}

		

	}

	/**
	 * The timer is set to null after cancel because a cancelled Timer cannot schedule new tasks;
	 * initMyLocation then creates a fresh one.
	 */
	private void releaseGPS() {
		if(_locationUpdateTimer != null) {
			_locationUpdateTimer.cancel();
			_locationUpdateTimer = null;
		}
		_locationManager.removeUpdates(this);
		if(_locationOverlay != null)
			_locationOverlay.disableMyLocation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		releaseGPS();
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop released the overlay and the timer: a new overlay takes the old one's place and
		// the polling starts again.
		_mapView.getOverlays().remove(_locationOverlay);
		initMyLocation();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		Ln.d("fc_places", "onLocationChanged() - %s", location);
		try {
			// Stored before anything can fail, so a fix that throws below is still seen as handled
			// and is not retried by the timer.
			_currentLocation = location;
			Geocoder gcd = new Geocoder(this);
			// A fix with latitude or longitude exactly 0 is skipped; for example 0.0, 10.0 stops
			// here.
			if(location.getLatitude() != 0 && location.getLongitude() != 0) {
				double lat = location.getLatitude();
				double lon = location.getLongitude();
				// Asks for at most one address; the lookup runs on the calling thread, which for
				// the polling path is the timer thread.
				List<Address> addresses = gcd.getFromLocation(
						lat,
						lon,
						1);
				
				if(addresses == null) {
					Ln.d("fc_places", "*** onLocationChanged() - addresses is null!");
				}
				else {
					Ln.d("fc_places", "Location(2): %f,%f - %s ", lat, lon, addresses.isEmpty() ? null : addresses.get(0));
					// The timer calls in on its own thread: the map and the task are started on
					// the UI thread.
					_handler.post(new Runnable() {
						@Override
						public void run() {
							if(_locationOverlay != null) {
								if(_locationOverlay.getMyLocation() != null) {
									_mapView.getController().animateTo(_locationOverlay.getMyLocation());
								}
							}
							
							// The places lookup runs off the UI thread and carries the geocoded
							// address, if one was found, along.
							new ResolvePlacesTask(addresses).execute(location);
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onProviderDisabled(String provider) {
		Ln.d("fc_places", "onProviderDisabled()");
	}

	@Override
	public void onProviderEnabled(String provider) {
		Ln.d("fc_places", "onProviderEnabled()");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Ln.d("fc_places", "onStatusChanged() - %d", status);
	}
	
	private void initMap() {
	}

	
	private void initMyLocation() {
		// Each call creates a new overlay; onRestart removes the old one first.
		_mapView = (MapView)_view.findViewById(R.id.view_content_share_location_mapview);
		_locationOverlay = new MyLocationOverlay(this, _mapView);
		_locationOverlay.enableMyLocation();
		_locationOverlay.runOnFirstFix(new Runnable() {
			@Override
			public void run() {
				Ln.d("fc_places", "initMyLocation. runOnFirstFix()");
				// Zoom level 17 is applied once, on the overlay's first fix only.
				_mapView.getController().setZoom(17);
				_mapView.getController().animateTo(_locationOverlay.getMyLocation());
			}
		});
		_mapView.getOverlays().add(_locationOverlay);		
		
		
		// After releaseGPS the field is null, so a restart gets a new Timer.
		if(_locationUpdateTimer == null) {
			_locationUpdateTimer = new Timer();
		}
		
		// poll the overlay's last fix every 3 seconds
		_locationUpdateTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// getLastFix may be null before any fix; LocationExtra.equals decides whether that
				// counts as a change.
				Location newLocation = _locationOverlay.getLastFix();
				Ln.d("fc_places", "locationUpdateTimer() - %s / %s", newLocation, _currentLocation);
				if(!LocationExtra.equals(newLocation, _currentLocation))
					onLocationChanged(newLocation);
				else
					Ln.d("fc_places", "locationUpdateTimer() - loclations are equal -> do nothing:  %s / %s", newLocation, _currentLocation);
			}
		}, 0, 3000);
		
	}
	
	

	private class ResolvePlacesTask extends AsyncTask<Location, Void, LocationAndPlaces> {

		private final List<Address> _addresses;
		
		public ResolvePlacesTask(List<Address> addresses) {
			_addresses = addresses;
		}

		@Override
		protected LocationAndPlaces doInBackground(Location... params) {
			Ln.d("fc_places", "ResolvePlacesTask.doInBackground()");
			LocationAndPlaces result = null;
			if (params == null || params.length == 0){
				Ln.d("fc_places", "ResolvePlacesTask.doInBackground() - invalid args", (Object)params);
				return null;
			}
			Location location = params[0];
			try {
				Ln.d("fc_places", "ResolvePlacesTask.doInBackground() - get places...");
				// Searches within a radius of 500 around the location; the geocoded addresses
				// travel along in the result.
				GooglePlacesResponse places = GooglePlaces
						.getPlaces(location.getLatitude(), location.getLongitude(), 500);
				Ln.d("fc_places", "ResolvePlacesTask.doInBackground() - get places... - done");
				result = new LocationAndPlaces();
				result.location = location;
				result.places = places;
				result.addresses = _addresses;
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the activity finishes and null is returned, which onPlacesResolved
				// then ignores.
				ShareLocationActivity.this.finish();
			}

			return result;
		}

		@Override
		protected void onPostExecute(LocationAndPlaces result) {
			onPlacesResolved(result);
		}

	}


}
