// Stand-in for the Baidu map SDK, which no registry serves: base of the things added to a map.
package com.baidu.mapapi.map;

/** Describes an overlay for BaiduMap.addOverlay. */
public abstract class OverlayOptions {

	/** The overlay these options describe. */
	abstract Marker createMarker();
}
