// Stand-in for the Baidu map SDK, which no registry serves: the map state behind a MapView.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

/**
 * The map shown by a MapView: its centre, zoom level, markers and listeners. It opens on Beijing
 * at level 12, as the SDK does; MapView calls the listeners.
 */
public class BaiduMap {

	/** Called with a point of the map when the map is long-pressed. */
	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	/** Called when a marker is tapped; true means the tap was handled. */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	LatLng centre = new LatLng(39.915, 116.404);
	float zoom = 12;
	final List<Marker> overlays = new ArrayList<Marker>();
	OnMapLongClickListener longClickListener;
	OnMarkerClickListener markerClickListener;

	BaiduMap() {
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null)
			centre = update.target;
		// Unbounded here; the SDK keeps the zoom level within its supported range.
		zoom += update.zoomBy;
	}

	/** Removes every marker. */
	public void clear() {
		overlays.clear();
	}

	/**
	 * The SDK's addOverlay returns the Overlay base type, not Marker.
	 */
	public Marker addOverlay(OverlayOptions options) {
		Marker marker = options.createMarker();
		overlays.add(marker);
		return marker;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		longClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}
}
