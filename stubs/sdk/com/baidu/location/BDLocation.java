// Stand-in for the Baidu location SDK, which no registry serves: one location fix.
package com.baidu.location;

/** A fix made by LocationClient; both coordinates are UNKNOWN when no location is known. */
public class BDLocation {

	/** The coordinate the SDK reports when it has no fix: 4.9E-324. */
	public static final double UNKNOWN = Double.MIN_VALUE;

	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
