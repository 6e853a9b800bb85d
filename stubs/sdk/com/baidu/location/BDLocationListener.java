// Stand-in for the Baidu location SDK, which no registry serves: receives location fixes.
package com.baidu.location;

/** Receives the fixes of a LocationClient on the main thread. */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
