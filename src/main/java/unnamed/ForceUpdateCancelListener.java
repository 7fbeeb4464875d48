/*
 * Negative button of the forced-update dialog. Declining ends the app process.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Process;

class ForceUpdateCancelListener implements DialogInterface.OnClickListener {
	final UpdateManager owner;

	ForceUpdateCancelListener(UpdateManager owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The dialog is dismissed first, then the whole process ends, not just the activity.
		Process.killProcess(Process.myPid());
	}
}
