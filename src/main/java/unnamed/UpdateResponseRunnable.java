/*
 * UI-thread handler for the Umeng agent's answer. A null response shows a failure toast and
 * finishes the activity. Otherwise the APK at the response's path is downloaded.
 */
package unnamed;

import android.widget.Toast;

import com.garreno.ntc.kok.R;
import com.umeng.update.UpdateResponse;

class UpdateResponseRunnable implements Runnable {

	final UpdateReturnListener owner;
	private final UpdateResponse updateInfo;

	UpdateResponseRunnable(UpdateReturnListener owner, UpdateResponse updateInfo) {

		this.owner = owner;
		this.updateInfo = updateInfo;
	}

	@Override
	public void run() {
		// This is also reached for every status other than 1, so a failed check ends the activity.
		if (updateInfo == null) {
			Toast.makeText(owner.owner.activity, R.string.common_check_update_failure,
					Toast.LENGTH_SHORT).show(); // 检查更新失败
			owner.owner.activity.finish();
		} else {
			// Names the file "sampleapp_" plus the version. For example, version "2.0" gives
			// "sampleapp_2.0".
			String info = "sampleapp_" + updateInfo.version;
			owner.owner.downloadApk(updateInfo.path, info);

		}
	}
}
