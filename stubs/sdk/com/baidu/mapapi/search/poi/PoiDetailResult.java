// Stand-in for the Baidu search SDK, which no registry serves: the (never made) place detail answer.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/** The answer of a place detail search; the app asks none, so none is ever made. */
public class PoiDetailResult extends SearchResult {
}
