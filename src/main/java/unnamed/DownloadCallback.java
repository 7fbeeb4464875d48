/*
 * Drives the APK download for UpdateManager. Progress values are forwarded to the progress dialog
 * on the UI thread. A successful response sets the shared downloadFinished flag. When the request
 * stops, the dialog is dismissed and, if the download finished, installation starts.
 */
package unnamed;

import android.content.Context;

class DownloadCallback extends RequestCallback {

	final UpdateManager owner;

	DownloadCallback(UpdateManager owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public void onFailed(HttpRequest request, Exception e) {
		DebugLog.error(e.getMessage());
		super.onFailed(request, e);
	}

	@Override
	public boolean onProgress(HttpRequest request, int current) {
		if (!canceled) {
			owner.activity.runOnUiThread(new ProgressRunnable(this, current));
		}
		// Always returns true. This callback never asks the request to stop, even after it has
		// been canceled.
		return true;
	}

	@Override
	public void onResponse(HttpRequest request) {
		if (!canceled) {
			DebugLog.info("url is + " + request.getUrl() + ", tag is "
					+ request.getTag() + ", response is " + request.getBody());
			// Set here, before onStop dismisses the dialog. DownloadDismissListener then sees a
			// finished download and does not mark this callback canceled.
			owner.downloadFinished = true;
		}
	}

	@Override
	public void onStop(HttpRequest request) {
		if (!canceled) {
			// Runs off the UI thread, unlike the progress updates, which are posted with
			// runOnUiThread.
			owner.progressDialog.dismiss();
			if (owner.downloadFinished) {
				owner.installApk(owner.apkPath);
			}
		}
	}

}
