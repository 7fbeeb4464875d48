/*
 * Reacts when the download progress dialog closes while the download is still unfinished. It
 * releases the wake lock and may cancel the download callback.
 */
package unnamed;

import android.content.DialogInterface;

class DownloadDismissListener implements DialogInterface.OnDismissListener {
	final UpdateManager owner;

	DownloadDismissListener(UpdateManager owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (!owner.downloadFinished) {
			owner.wakeLock.release();
			// At 98 or below the download callback is canceled, so it ignores all later events. At
			// 99 or above canceled stays false, and onStop can still install the file.
			if (owner.progressDialog.getProgress() < 99) {
				owner.downloadCallback.canceled = true;
			}
		}
	}
}
