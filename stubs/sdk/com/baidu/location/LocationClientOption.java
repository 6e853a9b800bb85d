// Stand-in for the Baidu location SDK, which no registry serves: settings of a LocationClient.
package com.baidu.location;

/** How a LocationClient locates; only the GPS switch and the scan span change what it does. */
public class LocationClientOption {

	boolean openGps;
	int scanSpan;

	/** Whether the GPS last known location may be used. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Not used: coordinates are reported as their source gives them. */
	public void setCoorType(String coorType) {
	}

	/** Milliseconds between fixes; below 1000 only one fix is made per start(). */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** Not used: there is no location server to name the product to. */
	public void setProdName(String prodName) {
	}

	/** Not used: fixes carry no address. */
	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
