// Stand-in for the Baidu search SDK, which no registry serves: one place found by PoiSearch.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** A found place: its name, city and position. */
public class PoiInfo {

	public String name;
	public String city;
	public LatLng location;
}
