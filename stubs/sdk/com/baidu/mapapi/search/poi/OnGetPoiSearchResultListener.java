// Stand-in for the Baidu search SDK, which no registry serves: receives PoiSearch answers.
package com.baidu.mapapi.search.poi;

/** Receives PoiSearch answers on the main thread. */
public interface OnGetPoiSearchResultListener {

	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
