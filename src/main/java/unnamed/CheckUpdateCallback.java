/*
 * Handles the server's version-check reply. The body is parsed into an UpdateInfo. A result code
 * of 2 records the check time, broadcasts that a new version exists and schedules the update
 * prompt on the UI thread. Any other reply broadcasts that no update exists, and shows a toast
 * only for updateType 0. The parsed info is kept in a field so that ShowUpdateRunnable can read it
 * later on the UI thread.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garreno.ntc.kok.KOKApplication;

class CheckUpdateCallback extends RequestCallback {

	final UpdateManager owner;

	CheckUpdateCallback(UpdateManager owner, Context context) {
		super(context);
		this.owner = owner;
	}

	/**
	 * Written on the response thread and read by ShowUpdateRunnable. It is null until the first
	 * response arrives, or when parsing fails.
	 */
	UpdateInfo versionInfo;

	@Override
	public void onFailed(HttpRequest request, Exception e) {
		DebugLog.error("" + e.getMessage());
		super.onFailed(request, e);
	}

	@Override
	public void onResponse(HttpRequest request) {
		// A canceled callback ignores all responses. UpdateManager.prepareCheck cancels the
		// running check task before it starts a new one.
		if (!canceled) {
			DebugLog.info("url is + " + request.getUrl() + ", tag is "
					+ request.getTag() + ", response is " + request.getBody());

			versionInfo = UpdateInfo.parse(request.getBody());
			if (versionInfo != null
					&& versionInfo.resultCode == 2) {

				// The last check time is stored as a string of epoch milliseconds. When it is
				// empty, lastUpdateTime stays 0, so the elapsed time equals the current time and
				// exceeds one day.
				String lastUpdateStr = KOKApplication.preference
						.getString("last_update_check_time");
				long lastUpdateTime = 0;
				if (!TextUtils.isEmpty(lastUpdateStr)) {
					lastUpdateTime = Long.valueOf(lastUpdateStr);
				}
				// The new time is saved before the prompt is shown, so the next automatic check
				// measures its interval from this one.
				long curUpdateTime = System.currentTimeMillis();
				KOKApplication.preference
						.putString("last_update_check_time",
								String.valueOf(curUpdateTime));

				Intent intent = new Intent(
						"intent_new_version");
				intent.putExtra("extra_new_version", true);
				owner.activity.sendBroadcast(intent);

				// Passes the elapsed milliseconds, not an absolute time. For example, last 1000
				// and now 5000 gives 4000.
				owner.activity.runOnUiThread(new ShowUpdateRunnable(this,
						(curUpdateTime - lastUpdateTime)));
			} else {
				DebugLog.info("updateType " + owner.updateType);
				Intent intent = new Intent(
						"intent_new_version");
				intent.putExtra("extra_new_version", false);
				owner.activity.sendBroadcast(intent);
				// Only updateType 0 reports "no new version" with a toast. Other types stay silent
				// apart from the broadcast.
				if (owner.updateType == 0) {
					owner.activity.runOnUiThread(new ShowToastRunnable(this));
				}

			}
		}
	}

	@Override
	public void onStop(HttpRequest request) {
	}
}
