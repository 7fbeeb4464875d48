/*
 * Shows a short toast on the UI thread, telling the user that the current version is already the
 * newest.
 */
package unnamed;

import android.widget.Toast;

import com.garreno.ntc.kok.R;

class ShowToastRunnable implements Runnable {

	final CheckUpdateCallback owner;

	ShowToastRunnable(CheckUpdateCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Toast.makeText(owner.owner.activity,
				owner.owner.activity.getString(R.string.common_check_update_no_new),
				Toast.LENGTH_SHORT).show(); // 已经是最新版本
	}
}
