// Stand-in for the Baidu map SDK, which no registry serves: a marker icon, kept as its resource id.
package com.baidu.mapapi.map;

/** A marker icon; the stand-in map draws nothing, so it only remembers the resource id. */
public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
