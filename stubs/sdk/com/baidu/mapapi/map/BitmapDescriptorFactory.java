// Stand-in for the Baidu map SDK, which no registry serves: makes marker icons from resources.
package com.baidu.mapapi.map;

/** Makes BitmapDescriptors. */
public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
