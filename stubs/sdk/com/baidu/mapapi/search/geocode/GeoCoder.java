// Stand-in for the Baidu search SDK, which no registry serves: reverse geocoding through android.location.Geocoder.
package com.baidu.mapapi.search.geocode;

import java.util.List;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Turns a point into an address with the platform Geocoder (API 33 callback form), using the
 * context kept by SDKInitializer. The answer reaches the listener later, on the main thread:
 * NO_ERROR with the first address's text and the point asked about, or RESULT_NOT_FOUND when the
 * Geocoder finds nothing or fails.
 */
public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng point = option.location;
		new Geocoder(SDKInitializer.getContext()).getFromLocation(point.latitude, point.longitude, 1,
				new Geocoder.GeocodeListener() {

					@Override
					public void onGeocode(List<Address> addresses) {
						answer(point, addresses.isEmpty() ? null : addresses.get(0));
					}

					@Override
					public void onError(String errorMessage) {
						// A failure also becomes RESULT_NOT_FOUND, where the SDK could report a
						// network error.
						answer(point, null);
					}
				});
	}

	/** Posts the answer for point; a null address means nothing was found. */
	private void answer(LatLng point, Address address) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		if (address == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.error = SearchResult.ERRORNO.NO_ERROR;
			result.location = point;
			result.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0)
					: address.getFeatureName();
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (listener != null)
					listener.onGetReverseGeoCodeResult(result);
			}
		});
	}
}
