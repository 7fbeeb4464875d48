// Stand-in for com.umeng.update.UmengUpdateListener of the Umeng update SDK (not served by any
// registry). updateStatus: 0 an update is out, 1 none, 2 not on Wi-Fi while only Wi-Fi is allowed.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
