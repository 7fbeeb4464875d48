/*
 * Keeps the logged-in user's data. getUserData re-reads the cached JSON from page storage, and
 * starts a network fetch when nothing is cached or a refresh is asked for. The fetch runs through
 * UserDataCallback, which updates userData and notifies the registered listeners. clearUserData
 * empties the cache and notifies listeners with null.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.LoginActivity;
import com.garreno.ntc.parser.UserData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class UserDataManager {

	UserParser parser = new UserParser();
	UserData userData;
	/**
	 * Guards the userData assignment done in UserDataCallback. getUserData assigns the field
	 * without taking it.
	 */
	Object lock = new Object();
	/**
	 * Raw set of UserDataListener. It is a HashSet, so adding the same listener twice registers it
	 * once.
	 */
	Set listeners = new HashSet();
	/**
	 * Set by fetchUserData and cleared in UserDataCallback.onStop. While it is true, further
	 * fetches are skipped.
	 */
	boolean loading = false;
	private RequestCallback callback = null;
	private Context context;

	public UserDataManager(Context context) {
		this.context = context;
		initCallback();
	}

	/**
	 * Sends a request only when logged in, with a non-empty stored host_id, and with no fetch
	 * already running. Otherwise it only logs a warning.
	 */
	private void fetchUserData() {
		Log.v("UserDataManager", "enter fetchUserData()");
		if (!LoginActivity.isLogin) {
			Log.w("UserDataManager", "用户未登录, 不获取用户信息");
		} else if (TextUtils.isEmpty(KOKApplication.preference
				.getString("host_id"))) {
			Log.w("UserDataManager", "获取用户ID为空, 不获取用户信息");
		} else if (loading) {
			Log.w("UserDataManager", "正在获取用户信息, 不重复执行");
		} else {
			loading = true;
			HttpRequest req = new HttpRequest();
			// UserDataCallback counts a response as successful only when this tag is 0.
			req.setTag(Integer.valueOf(0));
			ApiRequests.loadUserInfo(req);
			Log.v("UserDataManager", "the request url: " + req.getUrl());

			ThreadedTask task = new ThreadedTask(req, callback);
			task.performRequest();
		}
	}

	private void initCallback() {
		callback = new UserDataCallback(this, context);
	}

	/**
	 * Returns the cached value right away. A fetch, when started, reports later through the
	 * listeners rather than through this return value.
	 */
	public UserData getUserData(boolean needUpdate) {
		try {
			if (LoginActivity.isLogin) {
				String text = KOKApplication.pageStorage
						.load("UserDataManager");
				// Overwrites userData on each call while logged in. If parsing throws, the catch
				// below leaves the previous value in place.
				userData = parser.parseUserJson(text);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// needUpdate forces a fetch even when cached data exists. fetchUserData may still decline,
		// as its guards require.
		if (userData == null || needUpdate) {
			fetchUserData();
		}
		return userData;
	}

	public void clearUserData() {
		KOKApplication.pageStorage.remove("UserDataManager");
		userData = null;
		// Listeners are notified with null, after both the cache and the field have been cleared.
		Iterator iterator = null;
		synchronized (listeners) {
			iterator = new ArrayList(listeners).iterator();
		}
		while (iterator != null && iterator.hasNext()) {
			UserDataListener listener = (UserDataListener) iterator.next();
			listener.onUpdate(userData);
		}
	}

	/**
	 * Null is ignored. The set is not locked here, unlike the notification copies.
	 */
	public void addListener(UserDataListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void removeListener(UserDataListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}

}
