/*
 * Singleton that runs the app-update flow. checkForUpdate calls prepareCheck, which binds the
 * activity, rebuilds the callbacks and cancels running tasks. It then either shows a stored
 * forced-update prompt, or sends a version request whose reply CheckUpdateCallback turns into a
 * dialog. A confirmed update goes through handleUpdateInfo. That method either downloads from the
 * given URL through downloadApk, or hands off to the Umeng update agent. The download callback,
 * the progress dialog, the wake lock and the downloadFinished flag are package-level state shared
 * with the listener classes. installApk runs only after the downloaded archive's package name and
 * signatures match this app's.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.R;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.Arrays;

public class UpdateManager {

	/**
	 * At most one of each runs at a time. A new check or download cancels the previous one.
	 */
	private ThreadedTask checkTask, downloadTask;

	/**
	 * Created eagerly when the class loads. getInstance only returns it.
	 */
	private static UpdateManager instance = new UpdateManager();

	ProgressDialog progressDialog;

	public static synchronized UpdateManager getInstance() {
		return instance;
	}

	/**
	 * Set by prepareCheck and read by every callback and listener. Those classes assume it is
	 * non-null, so prepareCheck must run before any request.
	 */
	Activity activity;

	/**
	 * updateTip 2 shows a forced, non-cancelable dialog. Any other value shows an optional prompt
	 * with "later".
	 */
	void showUpdateDialog(Activity activity, UpdateInfo versionInfo) {
		if (versionInfo.updateTip == 2) {
			

			// Records that this app version is under a forced update. Every later checkForUpdate
			// then skips the network and re-shows this dialog.
			KOKApplication.preference
					.putBoolean("force_update_" + KOKApplication.versionName, true);
			AlertDialog.Builder alter = new AlertDialog.Builder(activity);
			alter.setIcon(android.R.drawable.ic_dialog_info);
			String versionInfoText = "";
			if (!TextUtils.isEmpty(versionInfo.appName)
					&& !TextUtils.isEmpty(versionInfo.versionNum)) {
				versionInfoText = versionInfo.appName + "_"
						+ versionInfo.versionNum;
			} else {
				versionInfoText = "最新版本";
			}
			alter.setTitle(activity.getString(
					R.string.common_update_force_dialog_content,
					versionInfoText));
			alter.setPositiveButton(R.string.common_update_confirm,
					new ForceUpdateConfirmListener(this, versionInfo));
			alter.setNegativeButton(R.string.common_update_cancel,
					new ForceUpdateCancelListener(this));
			AlertDialog promptDialog = alter.create();
			// Together with the key listener, this leaves only confirm, decline (which ends the
			// process) or back (which also ends the process).
			promptDialog.setCancelable(false);
			promptDialog.setOnKeyListener(new ForceUpdateKeyListener(this));

			promptDialog.show();

		} else {
			

			AlertDialog.Builder alter = new AlertDialog.Builder(activity);
			alter.setIcon(android.R.drawable.ic_dialog_info);
			String versionInfoText = "";
			if (!TextUtils.isEmpty(versionInfo.appName)
					&& !TextUtils.isEmpty(versionInfo.versionNum)) {
				versionInfoText = versionInfo.appName + "_"
						+ versionInfo.versionNum;
			} else {
				versionInfoText = "最新版本";
			}
			String content = activity.getString(
					R.string.common_update_prompted_dialog_content,
					versionInfoText);
			alter.setTitle(activity
					.getString(R.string.common_update_prompted_dialog_title));

			alter.setMessage(content);
			alter.setPositiveButton(R.string.common_update_confirm,
					new UpdateConfirmListener(this, versionInfo));
			alter.setNegativeButton(R.string.common_update_cancel,
					new UpdateLaterListener(this));
			AlertDialog promptDialog = alter.create();
			// Fires on any close, including the two buttons. The "prompted" flag is stored only
			// for updateType 1.
			promptDialog.setOnDismissListener(new UpdatePromptDismissListener(
					this));
			promptDialog.show();
		}
	}

	void handleUpdateInfo(UpdateInfo versionUrl) {

		// With no download URL, the Umeng agent checks for updates instead. Its result comes back
		// through UpdateReturnListener.
		if (TextUtils.isEmpty(versionUrl.versionUrl)) {
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UpdateReturnListener(this));
			UmengUpdateAgent.update(activity);
			return;
		}
		// The file name is appName_versionNum when both are set. For example, "app" and "3" give
		// "app_3". Otherwise a fixed fallback label is used.
		String versionInfo = "最新版本";
		if (!TextUtils.isEmpty(versionUrl.appName)
				&& !TextUtils.isEmpty(versionUrl.versionNum)) {
			versionInfo = versionUrl.appName + "_" + versionUrl.versionNum;
		}

		downloadApk(versionUrl.versionUrl, versionInfo);
	}

	boolean downloadFinished = false;
	PowerManager.WakeLock wakeLock;

	/**
	 * Called from DownloadCallback.onStop after the download finished. A mismatched file is
	 * deleted and a failure toast is shown.
	 */
	void installApk(String apkPath) {
		File file = new File(apkPath);
		if (!isSignedLikeThisApp(file)) {
			file.delete();
			Toast.makeText(activity, R.string.common_check_update_failure,
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	/**
	 * Returns false when the archive can't be parsed, has no signatures, or when this app's own
	 * package info can't be read.
	 */
	private boolean isSignedLikeThisApp(File file) {
		PackageManager pm = activity.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(activity.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Both the package name and the full signature array must match. Arrays.equals
			// compares the Signature objects by equals, element by element and in order.
			return own.packageName.equals(archive.packageName)
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Written by downloadApk before the request starts, and read by DownloadCallback when
	 * installing.
	 */
	String apkPath;

	/**
	 * Starts the download first, then takes the wake lock and shows the progress dialog.
	 */
	void downloadApk(String url, String versionInfo) {

		if (downloadTask != null) {
			downloadTask.cancel();
			downloadTask = null;
		}

		HttpRequest req = new HttpRequest();
		// Saved at the root of external storage, under the name versionInfo, with no extension
		// added.
		File desFile = new File(Environment.getExternalStorageDirectory(),
				versionInfo);
		apkPath = desFile.getPath();
		// Any old file with the same name is removed, so the download starts from an empty file.
		if (desFile.exists()) {
			desFile.delete();
		}
		ApiRequests.setUrlAndBody(req, url, apkPath);
		// Reuses the shared downloadCallback. Once canceled, it drops all events until
		// prepareCheck replaces it.
		downloadTask = new ThreadedTask(req, downloadCallback);
		downloadTask.performRequest();

		PowerManager pm = (PowerManager) activity
				.getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while the download runs.
		// DownloadDismissListener releases it if the dialog closes before the download finishes.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"downloadApk");
		wakeLock.acquire();

		// 弹出progressDialog;
		progressDialog = new ProgressDialog(activity);
		// Being cancelable lets back close the dialog. That triggers DownloadDismissListener,
		// which cancels the download when progress is below 99.
		progressDialog.setCancelable(true);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIcon(android.R.drawable.ic_dialog_info);
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.show();
		// Registered after show(). Dismissing it from onStop also reaches this listener.
		progressDialog.setOnDismissListener(new DownloadDismissListener(this));
	}

	private RequestCallback checkCallback = null;

	/**
	 * Package-visible, because DownloadDismissListener sets canceled on it directly.
	 */
	RequestCallback downloadCallback = null;

	/**
	 * Both callbacks are bound to the current activity as their context. They are rebuilt whenever
	 * that activity changes.
	 */
	private void initCallbacks() {
		checkCallback = new CheckUpdateCallback(this, activity);
		downloadCallback = new DownloadCallback(this, activity);
	}

	/**
	 * Despite its name, the dialog is shown only when CommonUtils.hasEnoughStorage(30) returns
	 * false. Its only button finishes the activity.
	 */
	final void showNoNetworkDialog() {
		if (!CommonUtils.hasEnoughStorage(30)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setCancelable(false);
			// The dialog is not cancelable, and search is swallowed, so the confirm button is the
			// way out.
			alert.setOnKeyListener(new BackKeyListener(this));
			alert.setMessage(R.string.common_update_nonet_content);
			alert.setTitle(R.string.common_update_nonet_title);
			alert.setPositiveButton(R.string.common_update_confirm,
					new FinishOnClickListener(this));
			// show() can throw, for example when the activity's window is gone. The exception is
			// printed and the dialog is skipped.
			try {
				alert.create().show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 0 makes a no-update result show a toast, and always shows the prompt. 1 makes the prompt's
	 * dismissal store the "prompted" flag.
	 */
	int updateType = 0;

	/**
	 * Always returns true. On the forced path it shows the dialog immediately, without contacting
	 * the server.
	 */
	public boolean checkForUpdate(Activity activity, int updateType) {

		boolean isForceDateBaseVersion = KOKApplication.preference.getBoolean(
				("force_update_" + KOKApplication.versionName), false);

		if (isForceDateBaseVersion) {

			prepareCheck(activity, updateType);
			// Built locally from the stored apkDownUrl. If that is empty, confirming falls back to
			// the Umeng agent in handleUpdateInfo.
			UpdateInfo versionInfo = new UpdateInfo();
			versionInfo.resultCode = 2;
			versionInfo.updateTip = 2;
			versionInfo.versionUrl = KOKApplication.preference
					.getString("apkDownUrl");
			showUpdateDialog(this.activity, versionInfo);

			// Sends the same broadcast that CheckUpdateCallback sends when the server reports an
			// update.
			Intent intent = new Intent("intent_new_version");
			intent.putExtra("extra_new_version", true);
			this.activity.sendBroadcast(intent);

		} else {
			prepareCheck(activity, updateType);
			HttpRequest req = new HttpRequest();
			ApiRequests.checkVersion(req);
			checkTask = new ThreadedTask(req, checkCallback);
			// At most one retry with a timeout of 5, so an automatic check fails quickly.
			checkTask.setMaxRetries(1);
			checkTask.setTimeout(5);
			checkTask.performRequest();
		}
		return true;
	}

	// 准备checkforUpdate()
	public void prepareCheck(Activity activity, int updateType) {


		// Callbacks are rebuilt when the activity instance changes, or when the
		// download callback was cancelled, since a cancelled callback ignores all later events.
		if (this.activity == null
				|| this.activity != activity) {
			this.activity = activity;
			initCallbacks();
		} else if (downloadCallback != null && downloadCallback.canceled) {
			downloadCallback = null;
			initCallbacks();
		}

		// Recorded before any request starts, so that callbacks and dialogs read the type for this
		// check.
		this.updateType = updateType;

		// Canceling both tasks means that a new check also stops a download already in progress.
		if (checkTask != null) {
			checkTask.cancel();
			checkTask = null;
		}

		if (downloadTask != null) {
			downloadTask.cancel();
			downloadTask = null;
		}

	}

}
