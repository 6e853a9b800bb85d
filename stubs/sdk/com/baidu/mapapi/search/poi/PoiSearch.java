// Stand-in for the Baidu search SDK, which no registry serves: place search through android.location.Geocoder.
package com.baidu.mapapi.search.poi;

import java.util.ArrayList;
import java.util.List;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Finds places by name with the platform Geocoder (API 33 callback form, "city keyword", up to
 * 10 answers), using the context kept by SDKInitializer. Each address with a position becomes a
 * PoiInfo (name: feature name or first address line; city: locality or the asked city). The
 * answer reaches the listener later, on the main thread: NO_ERROR with the places, or
 * RESULT_NOT_FOUND when there are none or the Geocoder fails.
 */
public class PoiSearch {

	private static final int PAGE_CAPACITY = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void searchInCity(PoiCitySearchOption option) {
		final String city = option.city;
		String query = city == null || city.length() == 0 ? option.keyword : city + " " + option.keyword;
		new Geocoder(SDKInitializer.getContext()).getFromLocationName(query, PAGE_CAPACITY,
				new Geocoder.GeocodeListener() {

					@Override
					public void onGeocode(List<Address> addresses) {
						List<PoiInfo> pois = new ArrayList<PoiInfo>();
						for (Address address : addresses) {
							if (!address.hasLatitude() || !address.hasLongitude())
								continue;
							PoiInfo poi = new PoiInfo();
							poi.name = address.getFeatureName() != null ? address.getFeatureName()
									: address.getAddressLine(0);
							poi.city = address.getLocality() != null ? address.getLocality() : city;
							poi.location = new LatLng(address.getLatitude(), address.getLongitude());
							pois.add(poi);
						}
						answer(pois);
					}

					@Override
					public void onError(String errorMessage) {
						// A failure reads as finding nothing, where the SDK could report a network
						// error.
						answer(new ArrayList<PoiInfo>());
					}
				});
	}

	/** Stops answers still on their way from reaching the listener. */
	public void destroy() {
		listener = null;
	}

	private void answer(List<PoiInfo> pois) {
		final PoiResult result = new PoiResult();
		result.pois = pois;
		result.error = pois.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (listener != null)
					listener.onGetPoiResult(result);
			}
		});
	}
}
