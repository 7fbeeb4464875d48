/*
 * Runs one queued recording upload per intent: it takes a notification slot from a stored counter,
 * drives the two-step upload through fields the HTTP callbacks write, then records the outcome in
 * the database and stateMap, swaps the progress notification for a result one, and broadcasts
 * ACTION_UPLOAD_FINISH. The upload fields are reset at the start of each upload, so a queued
 * intent never sees the previous one's result. showProgress must run before showResult, because it
 * creates the manager and notification that showResult reuses.
 */
package com.garreno.ntc.kok.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.MainActivity;
import com.garreno.ntc.kok.PlaySongActivity15;
import com.garreno.ntc.kok.R;
import com.garreno.ntc.parser.RecordData;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.DebugLog;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.HttpTask;
import unnamed.UploadResponse;
import unnamed.UploadResultParser;

/**
 * Publishes an audio recording, as UploadMVService does for an MV: the file goes to upload.fcgi
 * (pagetype koksong), then api/share/save creates the share with the uploaded url. Each upload
 * has a progress notification with id 33010 + the count kept in pref upload_record_count, which
 * SettingActivity cancels on logout.
 */
public class UploadRecordService extends IntentService {

	private static final String TAG = UploadRecordService.class.getSimpleName();

	/**
	 * Base notification id; each upload adds the stored count to it.
	 */
	public static final int noti_start = 33010;
	public static final String UPLOAD_RECORD_COUNT = "upload_record_count";
	public static final String ACTION_UPLOAD_FINISH = "com.garreno.ntc.action_upload_finish";

	private static UploadResultParser uploadParser = new UploadResultParser();

	private int mNotiId = noti_start;
	private NotificationManager manager;
	private Notification notiProg;

	RecordData uploadRecord;
	private int rrFlag;
	private int sinaFlag;
	private int qqFlag;
	private int neFlag;

	/**
	 * Written by the HTTP callbacks and read by uploadRecord after each request to decide whether
	 * to go on.
	 */
	UploadResponse uploadResult;
	String shareId;
	boolean breakUpload;
	int progress;

	public UploadRecordService() {
		super("UploadRecordService");
	}

	/**
	 * Packs the record and the four share flags as extras; a flag of 1 adds that platform to the
	 * share list built in uploadRecord.
	 */
	public static void uploadRecord(Context context, RecordData record,
			int rrFlag, int sinaFlag, int qqFlag, int neFlag) {
		Intent intent = new Intent(context, UploadRecordService.class);
		intent.putExtra("current_record", record);
		intent.putExtra("rrFlag", rrFlag);
		intent.putExtra("sinaFlag", sinaFlag);
		intent.putExtra("qqFlag", qqFlag);
		intent.putExtra("neFlag", neFlag);
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		// The count is read and stored back incremented before the upload starts, so each upload
		// gets its own id: a count of 3 gives id 33013 and stores 4.
		int count = KOKApplication.preference.getInt(UPLOAD_RECORD_COUNT);
		mNotiId = noti_start + count;
		KOKApplication.preference.putInt(UPLOAD_RECORD_COUNT, count + 1);
		uploadRecord = bundle.getParcelable("current_record");
		rrFlag = bundle.getInt("rrFlag");
		sinaFlag = bundle.getInt("sinaFlag");
		qqFlag = bundle.getInt("qqFlag");
		neFlag = bundle.getInt("neFlag");
		// The local path keys the database row and stateMap before and after the upload.
		String localUrl = uploadRecord.songUrl;
		// Success writes state 2, failure state 1; on success the row's new key is the share id,
		// or stays the local path when the reply carried none.
		if (uploadRecord(localUrl)) {
			DebugLog.info("上传成功");
			KOKApplication.sqlDataBase.updateRecord(localUrl, TextUtils.isEmpty(shareId) ? localUrl : shareId, 2);
			KOKApplication.stateMap.put(localUrl, 2);
			uploadRecord.id = shareId;
			uploadRecord.state = 2;
			showResult(true);
		} else {
			DebugLog.info("上传失败");
			KOKApplication.sqlDataBase.updateRecord(localUrl, localUrl, 1);
			KOKApplication.stateMap.put(localUrl, 1);
			// Step two of uploadRecord replaced songUrl with the uploaded url, so the local path
			// is put back for the failed record.
			uploadRecord.songUrl = localUrl;
			showResult(false);
		}
		// Sent after success and after failure alike.
		sendBroadcast(new Intent(ACTION_UPLOAD_FINISH));
	}

	/**
	 * Returns true only when the file upload gave a url and the share save reported no error.
	 */
	private boolean uploadRecord(String localUrl) {
		breakUpload = false;
		uploadResult = null;
		shareId = null;
		progress = 0;
		// The first call builds the notification, showing 0%.
		showProgress();

		// 1, 上传录音文件
		HttpRequest uploadReq = new HttpRequest();
		ApiRequests.uploadSongFile(uploadReq, localUrl);
		// The fields set in these callbacks are read right after start(), so the checks below
		// depend on the callbacks having run by then.
		new HttpTask(uploadReq, new HttpCallback(this) {
			@Override
			public void onResponse(HttpRequest req) {
				uploadResult = (UploadResponse) uploadParser.parser(req.getBody());
				// A reply without a usable url counts as a failure even though the request itself
				// succeeded.
				if (uploadResult == null || TextUtils.isEmpty(uploadResult.url)) {
					breakUpload = true;
				}
			}

			@Override
			public boolean onProgress(HttpRequest req, int percent) {
				// The file takes the first 90 %, the share the rest.
				int p = percent * 90 / 100;
				if (p != progress) {
					progress = p;
					showProgress();
				}
				return true;
			}

			@Override
			public void onFailed(HttpRequest req, Exception e) {
				breakUpload = true;
			}
		}).start();
		// uploadResult is still null when no response arrived, which also counts as a failure.
		if (breakUpload || uploadResult == null) {
			return false;
		}

		// 2, 保存分享
		String share = "";
		// Joins the chosen platforms with commas in this fixed order; sina and qq give "sina,qq",
		// no flags give an empty string.
		if (rrFlag == 1) {
			share += "rr";
		}
		if (sinaFlag == 1) {
			share += TextUtils.isEmpty(share) ? "sina" : ",sina";
		}
		if (qqFlag == 1) {
			share += TextUtils.isEmpty(share) ? "qq" : ",qq";
		}
		if (neFlag == 1) {
			share += TextUtils.isEmpty(share) ? "ne" : ",ne";
		}
		// The share carries the uploaded url in place of the local path.
		uploadRecord.songUrl = uploadResult.url;
		HttpRequest saveReq = new HttpRequest();
		ApiRequests.saveShare(saveReq, uploadRecord, uploadRecord.songImageDataList, share);
		new HttpTask(saveReq, new HttpCallback(this) {
			@Override
			public void onResponse(HttpRequest req) {
				// Success is a JSON reply without an error object; its data.share_id names the
				// new share.
				try {
					JSONObject json = new JSONObject(req.getBody());
					// A data object without share_id leaves shareId null, and onHandleIntent then
					// keeps the local path as the key.
					if (json.optJSONObject("error") != null) {
						breakUpload = true;
					} else if (json.optJSONObject("data") != null) {
						shareId = json.optJSONObject("data").optString("share_id", null);
					}
				} catch (JSONException e) {
					// A body that is not JSON is a failure.
					breakUpload = true;
				}
			}

			@Override
			public void onFailed(HttpRequest req, Exception e) {
				breakUpload = true;
			}
		}).start();
		if (breakUpload) {
			return false;
		}
		// Makes the result notification show a full bar.
		progress = 100;
		return true;
	}

	/**
	 * Later calls only change the title and bar of the same notification, which replaces the shown
	 * one because the id stays mNotiId.
	 */
	private void showProgress() {
		if (manager == null) {
			manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notiProg = new Notification(R.drawable.icon, "正在上传录音...", System.currentTimeMillis());
			notiProg.flags |= Notification.FLAG_AUTO_CANCEL;
			notiProg.contentView = new RemoteViews(getPackageName(), R.layout.upload_progress);
			notiProg.contentView.setImageViewResource(R.id.d_icon, R.drawable.icon);
			// An empty intent fills the content intent while uploading; showResult replaces it.
			notiProg.contentIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		}
		notiProg.contentView.setTextViewText(R.id.d_title, "正在上传录音《" + uploadRecord.songData.songName + "》 " + progress + "%");
		notiProg.contentView.setProgressBar(R.id.progress_bar, 100, progress, false);
		manager.notify(mNotiId, notiProg);
	}

	/**
	 * Replaces the progress notification: success opens the new share in the player, failure
	 * opens the recordings tab of the VOD page.
	 */
	private void showResult(boolean success) {
		Intent intent;
		if (success) {
			notiProg.tickerText = "上传成功";
			notiProg.contentView.setTextViewText(R.id.d_title, "录音《" + uploadRecord.songData.songName + "》上传成功");
			intent = new Intent(this, PlaySongActivity15.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("current_record", uploadRecord);
		} else {
			notiProg.tickerText = "上传失败";
			notiProg.contentView.setTextViewText(R.id.d_title, "录音《" + uploadRecord.songData.songName + "》上传失败 " + progress + "%");
			intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("extra_pageindex", 6);
			intent.putExtra("extra_type_from", 1);
		}
		// After a failure the bar stays at the last progress reached.
		notiProg.contentView.setProgressBar(R.id.progress_bar, 100, progress, false);
		// mNotiId as the request code keeps each upload's PendingIntent separate, so
		// FLAG_UPDATE_CURRENT does not overwrite another upload's extras.
		notiProg.contentIntent = PendingIntent.getActivity(this, mNotiId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Only the result notification plays a sound.
		notiProg.defaults = Notification.DEFAULT_SOUND;
		manager.notify(mNotiId, notiProg);
	}
}
