// Stand-in for the Baidu map SDK, which no registry serves: a change of centre and/or zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A change that BaiduMap.setMapStatus applies: a new centre (null keeps it) and a zoom step. */
public final class MapStatusUpdate {

	final LatLng target;
	final float zoomBy;

	MapStatusUpdate(LatLng target, float zoomBy) {
		this.target = target;
		this.zoomBy = zoomBy;
	}
}
