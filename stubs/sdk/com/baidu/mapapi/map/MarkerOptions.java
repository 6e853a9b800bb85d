// Stand-in for the Baidu map SDK, which no registry serves: describes a marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A marker's position and icon, set by chained calls. */
public final class MarkerOptions extends OverlayOptions {

	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/** The stand-in map draws nothing, so the icon is not kept. */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	@Override
	Marker createMarker() {
		return new Marker(position);
	}
}
