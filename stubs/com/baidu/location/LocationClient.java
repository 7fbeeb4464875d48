// Stand-in for com.baidu.location.LocationClient of the Baidu location SDK (not served by any
// registry). The location comes from a setting instead of GPS or cell data: the Java system
// properties kok.latitude and kok.longitude (decimal degrees), by default 39.9042, 116.4074.
// While started, requestLocation hands that fix to every registered listener on the main thread,
// and again every scan span (setScanSpan of 1000 ms or more) until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = new BDLocation(readDegrees("kok.latitude", 39.9042),
					readDegrees("kok.longitude", 116.4074));
			// A listener may unregister itself (or stop this client) while it is told.
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	private static double readDegrees(String key, double fallback) {
		try {
			return Double.parseDouble(System.getProperty(key, String.valueOf(fallback)));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for a fix; returns at once, the fix comes to the listeners. */
	public void requestLocation() {
		if (started) {
			handler.removeCallbacks(deliver);
			handler.post(deliver);
		}
	}
}
