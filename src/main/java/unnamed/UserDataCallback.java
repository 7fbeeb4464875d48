/*
 * Handles the user-info request issued by UserDataManager. A successful reply is parsed into the
 * manager's userData under its lock, the raw body is cached in page storage, and every listener is
 * told. A failure sends each listener the same fixed message, and onStop clears the loading flag
 * so that a new fetch may start.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.garreno.ntc.kok.KOKApplication;

import java.util.ArrayList;
import java.util.Iterator;

class UserDataCallback extends RequestCallback {

	final UserDataManager owner;

	UserDataCallback(UserDataManager owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public void onFailed(HttpRequest req, Exception e) {
		Iterator iterator = null;
		synchronized (owner.listeners) {
			// Copies the listener set while holding its lock, then notifies from the copy.
			// Listeners can add or remove themselves during the callback without breaking the
			// loop.
			iterator = new ArrayList(owner.listeners).iterator();
		}
		while (iterator != null && iterator.hasNext()) {
			UserDataListener listener = (UserDataListener) iterator.next();
			listener.onFailed("网络连接不给力啊！");
		}
	}

	@Override
	public void onResponse(HttpRequest req) {
		Log.d("UserDataManager", "enter onResponse()");
		Log.d("UserDataManager", "url is + " + req.getUrl() + ", tag is "
				+ req.getTag() + ", response is " + req.getBody());

		// The tag is an Integer that fetchUserData sets to 0. Any other tag value is ignored.
		boolean success = ((Integer) req.getTag()).intValue() == 0;
		if (success) {
			try {
				final String json = req.getBody();
				// Parsing and assignment happen under owner.lock, so a reader that also holds the
				// lock sees either the old value or the new one.
				synchronized (owner.lock) {
					owner.userData = owner.parser.parseUserJson(json);
					if (owner.userData != null) {
						// Only a body that parses to non-null is cached. getUserData reloads from
						// this cache.
						KOKApplication.pageStorage.save("UserDataManager",
								req.getBody());
					} else {
						// Returning here still runs the finally block, so listeners receive
						// onUpdate(null).
						return;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// Runs after success, after a null parse and after an exception. In the exception
				// case, listeners get whatever userData held before.
				Iterator iterator = null;
				synchronized (owner.listeners) {
					iterator = new ArrayList(owner.listeners).iterator();
				}
				while (iterator != null && iterator.hasNext()) {
					UserDataListener listener = (UserDataListener) iterator
							.next();
					listener.onUpdate(owner.userData);
				}
			}
		}
	}

	@Override
	public void onStop(HttpRequest req) {
		// Runs after both success and failure, allowing fetchUserData to start a new request.
		owner.loading = false;
	}
}
