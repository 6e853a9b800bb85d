// Stand-in for the Baidu search SDK, which no registry serves: the point to look up.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/** The question for GeoCoder.reverseGeoCode. */
public class ReverseGeoCodeOption {

	LatLng location;

	public ReverseGeoCodeOption location(LatLng location) {
		this.location = location;
		return this;
	}
}
