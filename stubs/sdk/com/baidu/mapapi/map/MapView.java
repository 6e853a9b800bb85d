// Stand-in for the Baidu map SDK, which no registry serves: a plain View in place of the map widget.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The map widget: a plain View (it draws no tiles) owning one BaiduMap. A long press reports the
 * map centre to the map's OnMapLongClickListener. A tap within 24dp of a marker reports the
 * nearest one to the OnMarkerClickListener; markers are placed around the view centre, the map
 * centre, at 360 / (256 * 2^zoom) degrees per pixel.
 */
public class MapView extends View {

	private final BaiduMap map = new BaiduMap();
	private float downX = -1;
	private float downY = -1;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setLongClickable(true);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty here, unlike the SDK's MapView, which resumes, pauses and frees its map drawing in
	 * these three calls.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performLongClick() {
		// The SDK passes the pressed point, not the centre.
		if (map.longClickListener != null)
			map.longClickListener.onMapLongClick(map.centre);
		return true;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		Marker marker = markerAt(downX, downY);
		if (marker != null && map.markerClickListener != null)
			handled = map.markerClickListener.onMarkerClick(marker) || handled;
		return handled;
	}

	/** The marker nearest to (x, y) within 24dp, or null. */
	private Marker markerAt(float x, float y) {
		double degreesPerPixel = 360.0 / (256 * Math.pow(2, map.zoom));
		double best = 24 * getResources().getDisplayMetrics().density;
		Marker nearest = null;
		for (Marker marker : map.overlays) {
			double mx = getWidth() / 2.0 + (marker.position.longitude - map.centre.longitude) / degreesPerPixel;
			double my = getHeight() / 2.0 - (marker.position.latitude - map.centre.latitude) / degreesPerPixel;
			double distance = Math.hypot(mx - x, my - y);
			if (distance <= best) {
				best = distance;
				nearest = marker;
			}
		}
		return nearest;
	}
}
