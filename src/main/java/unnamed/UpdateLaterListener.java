/*
 * Negative button of the optional update dialog. It closes the dialog, then calls
 * showNoNetworkDialog, which shows only when storage is low.
 */
package unnamed;

import android.content.DialogInterface;

class UpdateLaterListener implements DialogInterface.OnClickListener {
	final UpdateManager owner;

	UpdateLaterListener(UpdateManager owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.showNoNetworkDialog();
	}

}
