/*
 * Runs on the UI thread after a version check that found an update. It stores the download URL,
 * then shows the update dialog if more than a day has passed since the previous check, or if
 * updateType is 0.
 */
package unnamed;

import com.garreno.ntc.kok.KOKApplication;

class ShowUpdateRunnable implements Runnable {
	final CheckUpdateCallback owner;

	/**
	 * Despite its name, this holds the elapsed time since the previous check, not a clock time.
	 */
	private final long curUpdateTime;

	ShowUpdateRunnable(CheckUpdateCallback owner, long curUpdateTime) {
		this.owner = owner;
		this.curUpdateTime = curUpdateTime;
	}

	@Override
	public void run() {
		if (owner.versionInfo != null) {
			// Saved whether or not the dialog is shown. checkForUpdate reads this value back for
			// the forced path.
			KOKApplication.preference.putString("apkDownUrl",
					owner.versionInfo.versionUrl);
			// prompt again only after a day has passed, or when checking manually
			if (curUpdateTime > 86400000L
					|| owner.owner.updateType == 0) {
				owner.owner.showUpdateDialog(owner.owner.activity,
						owner.versionInfo);

			}
		}

	}
}
