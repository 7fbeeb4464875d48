/*
 * Confirm action of the storage dialog: it finishes the activity that the UpdateManager currently
 * holds.
 */
package unnamed;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
	final UpdateManager owner;

	FinishOnClickListener(UpdateManager owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.finish();
	}
}
