// Stand-in for the Baidu search SDK, which no registry serves: the (never made) forward geocoding answer.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** The answer of a forward geocoding; the app asks none, so none is ever made. */
public class GeoCodeResult extends SearchResult {
}
