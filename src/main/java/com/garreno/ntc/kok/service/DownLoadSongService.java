package com.garreno.ntc.kok.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.parser.SongData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import unnamed.BaseCache;
import unnamed.DebugLog;
import unnamed.HttpRequest;
import unnamed.HttpTask;
import unnamed.RequestCallback;

/**
 * Downloads the files a song needs for singing: the accompaniment (songUrl) into musicPath, the
 * original vocal into songPath, the lyric into lyricPath and the score file into scorePath, each
 * named BaseCache.toFileName(url), the name KOKActivity, MVActivity and CommonUtils read back.
 * Each song runs on a thread of its own; a cancel command stops it between two reads.
 */
public class DownLoadSongService extends Service {

	private static final String TAG = DownLoadSongService.class.getSimpleName();

	/**
	 * Sent when a download ends. DOWNLOAD_STATE is 1 when every file arrived (song_table state 2)
	 * and 2 when it failed or was cancelled (state 0); a cancel adds DOWNLOAD_STATE_SECOND 4.
	 */
	public static final String ACTION_DOWNLOAD_STATE = "action_download_state";
	/** Sent while a song downloads, with DOWNLOAD_SONGID and "progress" (0 to 100). */
	public static final String ACTION_DOWNLOAD_PROGRESS = "action_progress";
	public static final String DOWNLOAD_PROGRESS = "progress";
	public static final String DOWNLOAD_SONGID = "download_songid";
	public static final String DOWNLOAD_STATE = "download_state";
	public static final String DOWNLOAD_STATE_SECOND = "download_state_second";

	public static final int STATE_SUCCESS = 1;
	public static final int STATE_FAILED = 2;
	public static final int STATE_SECOND_CANCELED = 4;

	public static final String COMMAND = "command";
	public static final int COMMAND_DOWNLOAD = 1;
	public static final int COMMAND_CANCEL = 2;

	/** Running downloads by song id; touched on the main thread only. */
	private Map<String, DownloadThread> mTasks = new HashMap<String, DownloadThread>();

	private Handler mHandler = new Handler();

	public static void downloadSong(Context context, SongData song) {
		Intent intent = new Intent(context, DownLoadSongService.class);
		intent.putExtra(COMMAND, COMMAND_DOWNLOAD);
		intent.putExtra("extra_song_data", song);
		context.startService(intent);
	}

	public static void cancelDownload(Context context, String songId) {
		Intent intent = new Intent(context, DownLoadSongService.class);
		intent.putExtra(COMMAND, COMMAND_CANCEL);
		intent.putExtra(DOWNLOAD_SONGID, songId);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			int command = intent.getIntExtra(COMMAND, 0);
			if (command == COMMAND_DOWNLOAD) {
				SongData song = intent.getParcelableExtra("extra_song_data");
				// A second request for a song that is still downloading is dropped.
				if (song != null && song.songId != null && !mTasks.containsKey(song.songId)) {
					DownloadThread task = new DownloadThread(song);
					mTasks.put(song.songId, task);
					task.start();
				}
			} else if (command == COMMAND_CANCEL) {
				DownloadThread task = mTasks.get(intent.getStringExtra(DOWNLOAD_SONGID));
				if (task != null) {
					task.canceled = true;
				}
			}
		}
		if (mTasks.isEmpty()) {
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	final void onTaskFinished(final DownloadThread task) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mTasks.remove(task.song.songId);
				if (mTasks.isEmpty()) {
					stopSelf();
				}
			}
		});
	}

	final void sendProgress(String songId, int progress) {
		Intent intent = new Intent(ACTION_DOWNLOAD_PROGRESS);
		intent.putExtra(DOWNLOAD_SONGID, songId);
		intent.putExtra(DOWNLOAD_PROGRESS, progress);
		sendBroadcast(intent);
	}

	final void sendState(String songId, int state, int secondState) {
		Intent intent = new Intent(ACTION_DOWNLOAD_STATE);
		intent.putExtra(DOWNLOAD_SONGID, songId);
		intent.putExtra(DOWNLOAD_STATE, state);
		if (secondState != 0) {
			intent.putExtra(DOWNLOAD_STATE_SECOND, secondState);
		}
		sendBroadcast(intent);
	}

	class DownloadThread extends Thread {
		final SongData song;
		volatile boolean canceled = false;
		boolean received;
		/** Files already done and files to fetch, for the overall percent. */
		int done;
		int count;
		int lastProgress = -1;

		DownloadThread(SongData song) {
			super("DownLoadSong-" + song.songId);
			this.song = song;
		}

		@Override
		public void run() {
			String[] urls = { song.songUrl, song.originalSongUrl, song.kscUrl, song.scoreUrl };
			String[] folders = { KOKApplication.musicPath, KOKApplication.songPath,
					KOKApplication.lyricPath, KOKApplication.scorePath };
			for (int i = 0; i < urls.length; i++) {
				if (!TextUtils.isEmpty(urls[i])) {
					count++;
				}
			}
			// The accompaniment is the one file singing cannot do without.
			boolean ok = !TextUtils.isEmpty(song.songUrl);
			for (int i = 0; ok && i < urls.length; i++) {
				if (TextUtils.isEmpty(urls[i])) {
					continue;
				}
				ok = download(urls[i], folders[i] + BaseCache.toFileName(urls[i])) && !canceled;
				done++;
			}
			if (ok) {
				KOKApplication.sqlDataBase.updateSongState(song.songId, 2);
				sendProgress(song.songId, 100);
				sendState(song.songId, STATE_SUCCESS, 0);
			} else {
				DebugLog.info(TAG + " download failed or canceled: " + song.songId);
				// Partial files are removed, so a later download starts clean.
				for (int i = 0; i < urls.length; i++) {
					if (!TextUtils.isEmpty(urls[i])) {
						new File(folders[i] + BaseCache.toFileName(urls[i])).delete();
					}
				}
				KOKApplication.sqlDataBase.updateSongState(song.songId, 0);
				sendState(song.songId, STATE_FAILED, canceled ? STATE_SECOND_CANCELED : 0);
			}
			onTaskFinished(this);
		}

		/**
		 * Saves one url to path through HttpTask's alt body; true when the reply was read whole.
		 */
		final boolean download(String url, String path) {
			received = false;
			HttpRequest request = new HttpRequest();
			request.setUrl(url);
			request.setAltBody(path);
			new HttpTask(request, new RequestCallback(DownLoadSongService.this) {
				@Override
				public void onResponse(HttpRequest request) {
					received = true;
				}

				@Override
				public boolean onProgress(HttpRequest request, int percent) {
					// Returning false stops HttpTask reading the stream.
					if (canceled) {
						return false;
					}
					int progress = (done * 100 + Math.min(percent, 100)) / count;
					if (progress != lastProgress && progress < 100) {
						lastProgress = progress;
						sendProgress(song.songId, progress);
					}
					return true;
				}
			}).start();
			return received && new File(path).exists();
		}
	}
}
