/*
 * Positive button of the optional update dialog. It closes the dialog and then starts the update
 * for the captured version.
 */
package unnamed;

import android.content.DialogInterface;

class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final UpdateManager owner;
	private final UpdateInfo versionInfo;

	UpdateConfirmListener(UpdateManager owner, UpdateInfo versionInfo) {
		this.owner = owner;
		this.versionInfo = versionInfo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.handleUpdateInfo(this.versionInfo);
	}
}
