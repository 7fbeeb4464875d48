/*
 * Carries one progress value from the download thread to the progress dialog on the UI thread.
 */
package unnamed;

class ProgressRunnable implements Runnable {

	final DownloadCallback owner;

	private final int current;

	ProgressRunnable(DownloadCallback owner, int current) {
		this.owner = owner;
		this.current = current;
	}

	@Override
	public void run() {
		// The dialog's maximum is 100, set in downloadApk, so current is read as a percentage.
		owner.owner.progressDialog.setProgress(current);

	}
}
