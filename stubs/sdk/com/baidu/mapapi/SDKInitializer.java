// Stand-in for the Baidu map SDK, which no registry serves: it keeps the context for the search stand-ins.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Start-up of the map SDK. Here it only keeps the application context, which GeoCoder and
 * PoiSearch hand to android.location.Geocoder.
 */
public class SDKInitializer {

	private static Context context;

	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext();
	}

	/** Stand-in only: the context given to initialize. */
	public static Context getContext() {
		return context;
	}
}
