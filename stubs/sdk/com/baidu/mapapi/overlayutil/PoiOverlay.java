// Stand-in for the overlay helper that apps copied from the Baidu map demo (it was never in the SDK jar).
package com.baidu.mapapi.overlayutil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

/**
 * Shows the places of a PoiResult on a BaiduMap, one marker each. Set it as the map's marker
 * listener: a tap on one of its markers calls onPoiClick with the place's index in getAllPoi().
 */
public class PoiOverlay implements BaiduMap.OnMarkerClickListener {

	private final BaiduMap baiduMap;
	private final Map<Marker, Integer> markerIndex = new HashMap<Marker, Integer>();
	private PoiResult poiResult;

	public PoiOverlay(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void setData(PoiResult poiResult) {
		this.poiResult = poiResult;
	}

	public PoiResult getPoiResult() {
		return poiResult;
	}

	/** Adds a marker for each place that has a position. */
	public void addToMap() {
		List<PoiInfo> pois = poiResult.getAllPoi();
		for (int i = 0; i < pois.size(); i++) {
			if (pois.get(i).location == null)
				continue;
			Marker marker = baiduMap.addOverlay(new MarkerOptions().position(pois.get(i).location));
			markerIndex.put(marker, i);
		}
	}

	/** Centres the map on the middle of the places' bounding box. */
	public void zoomToSpan() {
		double south = 90, north = -90, west = 180, east = -180;
		boolean any = false;
		for (PoiInfo poi : poiResult.getAllPoi()) {
			if (poi.location == null)
				continue;
			any = true;
			south = Math.min(south, poi.location.latitude);
			north = Math.max(north, poi.location.latitude);
			west = Math.min(west, poi.location.longitude);
			east = Math.max(east, poi.location.longitude);
		}
		// The zoom stays as it is, unlike the demo helper, which fits the map to the places'
		// bounds.
		if (any)
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((south + north) / 2, (west + east) / 2)));
	}

	/** Called when the place at index is tapped; true means handled. */
	public boolean onPoiClick(int index) {
		return false;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Integer index = markerIndex.get(marker);
		return index != null && onPoiClick(index);
	}
}
