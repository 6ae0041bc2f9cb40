/*
 * Stand-in for the Google Maps (v1) add-on's MapView: a plain, empty view; no map is drawn.
 */
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	public static class MapController {
		public void setZoom(int zoomLevel) {
		}

		public void animateTo(Location point) {
		}
	}

	private final MapController _controller = new MapController();
	private final List<Object> _overlays = new ArrayList<Object>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return _controller;
	}

	public List<Object> getOverlays() {
		return _overlays;
	}
}
