// Stand-in for com.baidu.location.LocationClientOption of the Baidu location SDK (not served by
// any registry): the request settings. Only the scan span changes what the stand-in client does.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType;
	int priority;
	/** Milliseconds between fixes; under 1000 gives one fix per request. */
	int scanSpan;

	public LocationClientOption() {
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
