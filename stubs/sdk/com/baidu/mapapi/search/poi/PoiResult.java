// Stand-in for the Baidu search SDK, which no registry serves: the places found by PoiSearch.
package com.baidu.mapapi.search.poi;

import java.util.List;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

/** The answer of PoiSearch.searchInCity. */
public class PoiResult extends SearchResult {

	List<PoiInfo> pois;

	/** The places found, in the Geocoder's order; empty when none. */
	public List<PoiInfo> getAllPoi() {
		return pois;
	}
}
