// Stand-in for the Baidu search SDK, which no registry serves: receives GeoCoder answers.
package com.baidu.mapapi.search.geocode;

/** Receives GeoCoder answers on the main thread. */
public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
