// Stand-in for the Baidu map SDK, which no registry serves: a marker placed on a BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A marker on the map, made by BaiduMap.addOverlay from MarkerOptions. */
public final class Marker {

	final LatLng position;

	Marker(LatLng position) {
		this.position = position;
	}
}
