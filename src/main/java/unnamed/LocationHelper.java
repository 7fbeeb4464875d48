/*
 * Asks the Baidu location client for one fix while a user is signed in, then sends the coordinates
 * to the server. LocationReceiver calls back into reportLocation and stops the client after the
 * first fix.
 */
package unnamed;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.garreno.ntc.kok.KOKApplication;

public class LocationHelper {
	static LocationClient locationClient;
	private static int requestCount = 1;

	public static void requestLocation() {
		if (LoginUtils.getAccessToken() != null) {
			locationClient = KOKApplication.application.mLocationClient;
			// A new listener is registered on every call, and each one unregisters itself once a
			// location arrives.
			LocationReceiver receiver = new LocationReceiver();
			locationClient.registerLocationListener(receiver);
			if (!locationClient.isStarted()) {
				locationClient.start();
			}
			LocationClientOption lco = new LocationClientOption();
			lco.setOpenGps(true);
			lco.setCoorType("");
			lco.setPriority(2);
			locationClient.setLocOption(lco);

			locationClient.requestLocation();
		}

	}

	static void reportLocation(double longtitude, double latitude) {
		HttpRequest request = new HttpRequest();
		ApiRequests.sendGps(request, longtitude, latitude);
		// No callback is given, so the response is not handled here.
		ThreadedTask threadedTask = new ThreadedTask(request, null);
		threadedTask.performRequest();
	}
}
