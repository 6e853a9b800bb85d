// Stand-in for the Baidu map SDK, which no registry serves: describes a marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A marker's position and icon, set by chained calls. */
public final class MarkerOptions extends OverlayOptions {

	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	@Override
	Marker createMarker() {
		return new Marker(position, icon);
	}
}
