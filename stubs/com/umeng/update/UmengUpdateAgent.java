// Stand-in for com.umeng.update.UmengUpdateAgent of the Umeng update SDK (not served by any
// registry). The published version is read from a setting instead of Umeng's service: the Java
// system properties kok.update.version and kok.update.path. An update is out when a version is set
// and differs from the installed versionName. The listener is answered on the main thread.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class UmengUpdateAgent {
	private static boolean updateOnlyWifi = true;
	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** Checks for an update; context may be null (the installed version is then not compared). */
	public static void update(final Context context) {
		int status;
		UpdateResponse response = null;
		String version = System.getProperty("kok.update.version");
		if (updateOnlyWifi && context != null && !onWifi(context)) {
			status = 2;
		} else if (TextUtils.isEmpty(version) || version.equals(installedVersion(context))) {
			status = 1;
		} else {
			status = 0;
			response = new UpdateResponse(version, System.getProperty("kok.update.path"));
		}
		final int updateStatus = status;
		final UpdateResponse updateInfo = response;
		final UmengUpdateListener listener = updateListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (updateStatus == 0 && updateAutoPopup && context != null) {
					showUpdateDialog(context, updateInfo);
				}
				if (listener != null) {
					listener.onUpdateReturned(updateStatus, updateInfo);
				}
			}
		});
	}

	/** Asks whether to get the new version; yes opens its path. */
	public static void showUpdateDialog(final Context context, final UpdateResponse updateInfo) {
		new AlertDialog.Builder(context)
				.setTitle("New version " + updateInfo.version)
				.setMessage(updateInfo.path)
				.setPositiveButton("Update", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (!TextUtils.isEmpty(updateInfo.path)) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.path));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					}
				})
				.setNegativeButton("Later", null)
				.show();
	}

	private static boolean onWifi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static String installedVersion(Context context) {
		if (context == null) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}
}
