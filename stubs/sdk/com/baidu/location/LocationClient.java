// Stand-in for the Baidu location SDK, which no registry serves: fixes from a setting or the platform's last known location.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Reports fixes to its listeners on the main thread: the first one right after start(), then one
 * every scan span (when it is at least 1000 ms) until stop(). A fix comes from the system property
 * "bc3.location" ("lat,lon"), else from LocationManager's last known GPS (if the option allows it)
 * or network location, else it is UNKNOWN in both coordinates, as the SDK reports a failed fix.
 */
public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable fix = new Runnable() {

		@Override
		public void run() {
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
				listener.onReceiveLocation(location);
			if (started && option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Starts the fixes; does nothing while already started. */
	public void start() {
		if (started)
			return;
		started = true;
		handler.post(fix);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
	}

	private BDLocation locate() {
		String setting = System.getProperty("bc3.location");
		if (setting != null) {
			String[] latLon = setting.split(",");
			return new BDLocation(Double.parseDouble(latLon[0].trim()), Double.parseDouble(latLon[1].trim()));
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		if (option.openGps)
			last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last == null)
			last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (last != null)
			return new BDLocation(last.getLatitude(), last.getLongitude());
		return new BDLocation(BDLocation.UNKNOWN, BDLocation.UNKNOWN);
	}
}
