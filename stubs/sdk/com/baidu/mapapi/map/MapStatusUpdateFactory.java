// Stand-in for the Baidu map SDK, which no registry serves: makes map status changes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Makes MapStatusUpdates. */
public class MapStatusUpdateFactory {

	/** Zooms in by amount levels (out when negative). */
	public static MapStatusUpdate zoomBy(float amount) {
		return new MapStatusUpdate(null, amount);
	}

	/** Moves the centre to latLng. */
	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng, 0);
	}
}
