// Stand-in for the Baidu search SDK, which no registry serves: the address found for a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/** The answer of GeoCoder.reverseGeoCode: the address text and the point asked about. */
public class ReverseGeoCodeResult extends SearchResult {

	String address;
	LatLng location;

	public String getAddress() {
		return address;
	}

	public LatLng getLocation() {
		return location;
	}
}
