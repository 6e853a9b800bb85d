// Stand-in for the Baidu map SDK, which no registry serves: a marker icon.
package com.baidu.mapapi.map;

/** A marker icon; the stand-in map draws nothing, so it keeps nothing. */
public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
