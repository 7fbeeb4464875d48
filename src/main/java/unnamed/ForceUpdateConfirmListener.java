/*
 * Positive button of the forced-update dialog. It starts the update with the UpdateInfo that was
 * captured when the dialog was built.
 */
package unnamed;

import android.content.DialogInterface;

class ForceUpdateConfirmListener implements DialogInterface.OnClickListener {
	final UpdateManager owner;
	private final UpdateInfo versionInfo;

	ForceUpdateConfirmListener(UpdateManager owner, UpdateInfo versionInfo) {
		this.owner = owner;
		this.versionInfo = versionInfo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Goes to UpdateManager.handleUpdateInfo, which either downloads from versionUrl or falls
		// back to the Umeng update agent.
		owner.handleUpdateInfo(versionInfo);

	}
}
