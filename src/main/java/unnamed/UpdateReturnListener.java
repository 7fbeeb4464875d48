/*
 * Receives the Umeng update agent's result and hands it to the UI thread. It uses NoUpdateRunnable
 * for status 1, and UpdateResponseRunnable for every other status.
 */
package unnamed;

import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

class UpdateReturnListener implements UmengUpdateListener {

	final UpdateManager owner;

	UpdateReturnListener(UpdateManager owner) {
		this.owner = owner;
	}

	@Override
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
		// 1: no update available
		if (updateStatus == 1) {
			owner.activity.runOnUiThread(new NoUpdateRunnable(this));
		} else {
			// The response may be null here. UpdateResponseRunnable treats null as a failed check.
			owner.activity.runOnUiThread(new UpdateResponseRunnable(this,
					updateInfo));
		}

	}

}
