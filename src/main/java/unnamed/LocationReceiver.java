/*
 * Listener for the shared location client. The first non-null location is stored in
 * KOKApplication's latitude and longitude; then the listener unregisters, the client stops and the
 * coordinates are reported once.
 */
package unnamed;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.garreno.ntc.kok.KOKApplication;

class LocationReceiver implements BDLocationListener {

	@Override
	public void onReceiveLocation(BDLocation loc) {
		if (null != loc) {
			KOKApplication.latitude = loc.getLatitude();
			KOKApplication.longitude = loc.getLongitude();
			String latitude = String.valueOf(KOKApplication.latitude);
			if (!latitude.equals("")) {
				LocationHelper.locationClient.unRegisterLocationListener(this);
				LocationHelper.locationClient.stop();
				LocationHelper.reportLocation(KOKApplication.longitude, KOKApplication.latitude);
			}
		}
	}

	@Override
	public void onReceivePoi(BDLocation location) {

	}

}
