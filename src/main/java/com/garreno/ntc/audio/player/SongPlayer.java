/*
 * Plays one song at a time from a RecordData, sending names that end in ".aac" to an AACPlayer and
 * all others to an Android MediaPlayer. startPlay picks the backend. On the MediaPlayer path,
 * playback and a 100 ms timer that runs a PlaybackProgressTask begin only in onPrepared. pause,
 * play and continuePlay stop or restart that timer along with the backend. Position and length
 * live in the shared curTimeMs and totalTimeMs fields, in milliseconds, and the broadcast methods
 * turn them into Intents and SongPlayerListener calls.
 */
package com.garreno.ntc.audio.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

import com.garreno.ntc.kok.PlaySongActivity15;
import com.garreno.ntc.parser.RecordData;

import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.DebugLog;
import unnamed.SongPlayerListener;
import unnamed.PlaybackProgressTask;
import unnamed.SongPlayerCallback;

public class SongPlayer implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	final int NOTIFY_PERIOD = 100;
	/**
	 * Null until a non-AAC song starts, and null again after stop releases it.
	 */
	public MediaPlayer m4aPlayer = null;
	private Timer timer = null;
	private TimerTask timerTask = null;
	private Context ctx = null;
	private SongPlayerListener listener = null;
	public AACPlayer aacPlayer = null;
	/**
	 * Milliseconds. Only MediaPlayer updates these here; on the AAC path they keep whatever was
	 * assigned from outside.
	 */
	public int totalTimeMs = 0;
	public int curTimeMs = 0;
	public RecordData record = null;// 正在播放的歌的数据
	private boolean playing = false;
	private boolean paused = true;
	public PlaySongActivity15 songPlayAt = null;// 是否在点歌界面

	/**
	 * The context must be an Activity, or the cast throws ClassCastException.
	 */
	public SongPlayer(Context ctx) {
		this.ctx = ctx;
		Activity act = (Activity) ctx;
		if (act instanceof PlaySongActivity15) {
			this.songPlayAt = (PlaySongActivity15) act;
		}
	}

	public final void broadcastComplete() {
		DebugLog.clear();
		// Pinning the position to the end makes the final report read 100 percent. The equality
		// test in broadcastCurrent lets a finished MediaPlayer still report.
		this.curTimeMs = this.totalTimeMs;
		broadcastCurrent();
		Intent localIntent = new Intent("com.garreno.ntc.playFinish");
		this.ctx.sendBroadcast(localIntent);
		// With a MediaPlayer, the stop() below already calls OnStop, so this avoids a second call.
		if ((this.listener != null) && (this.m4aPlayer == null))
			this.listener.OnStop();
		stop();
	}

	public final void broadcastCurrent() {
		if ((this.aacPlayer == null) && (this.m4aPlayer == null))
			return;
		// The AAC path has no MediaPlayer, so it always reports; a paused MediaPlayer sends
		// nothing unless its position is at the full duration.
		if ((this.m4aPlayer == null) || (this.m4aPlayer.isPlaying())
				|| (this.curTimeMs == this.totalTimeMs)) {
			int curTime = (int) getCurTimeMs();
			Intent localIntent = new Intent("com.garreno.ntc.musicCurrentTime");
			localIntent.putExtra("currentTime", curTime);
			localIntent.putExtra("currentTimeString",
					AudioWorker.getTotalTimeInString((int) getCurTimeMs()));
			localIntent.putExtra("currentProgress", getCurrentProgress());
			// Duration extras are added only once a length is known, not while it is still 0.
			if (this.totalTimeMs != 0) {
				int duration = this.totalTimeMs;
				String durationString = AudioWorker
						.getTotalTimeInString(duration);
				localIntent.putExtra("duration", duration);
				localIntent.putExtra("durationString", durationString);
			}
			this.ctx.sendBroadcast(localIntent);
			if (this.listener != null)
				this.listener.OnProgress((int) getCurTimeMs(),
						getCurrentProgress(),
						AudioWorker.getTotalTimeInString((int) getCurTimeMs()));
		}
	}

	public final void broadcastDuration() {
		// getDuration is in milliseconds. Without a MediaPlayer, the existing field value is
		// broadcast as is.
		if (this.m4aPlayer != null)
			this.totalTimeMs = this.m4aPlayer.getDuration();
		Intent localIntent = new Intent("com.garreno.ntc.musicDuration");
		int duration = this.totalTimeMs;
		String durationString = AudioWorker.getTotalTimeInString(duration);
		localIntent.putExtra("duration", duration);
		localIntent.putExtra("durationString", durationString);

		this.ctx.sendBroadcast(localIntent);
	}

	private void destroyTimer() {
		if (this.timer != null)
			this.timer.cancel();
		if (this.timerTask != null) {
			this.timerTask.cancel();
			this.timerTask = null;
		}
	}

	private void startTimer() {
		// Clearing first ensures at most one timer runs. The task fires at once, then every 100
		// ms.
		destroyTimer();
		this.timerTask = new PlaybackProgressTask(this);
		this.timer = new Timer();
		this.timer.schedule(this.timerTask, 0L, 100L);
	}

	/**
	 * Resumes whichever backends exist. It does the same work as play.
	 */
	public void continuePlay() {
		startTimer();
		if (m4aPlayer != null) {
			m4aPlayer.start();
		}
		if (this.aacPlayer != null) {
			this.aacPlayer.setPause(false);
		}
	}

	/**
	 * Refreshes from MediaPlayer only while it is playing. When paused or stopped, it returns the
	 * last cached value. An IllegalStateException from a MediaPlayer in a bad state also falls
	 * back to the cache.
	 */
	public long getCurTimeMs() {
		try {
			if (this.m4aPlayer != null) {
				if (this.m4aPlayer.isPlaying()) {
					this.curTimeMs = this.m4aPlayer.getCurrentPosition();
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return this.curTimeMs;
	}

	public int getCurrentProgress() {
		// Returns 0 when the length is unknown, which also avoids dividing by zero.
		if (0L >= getTotalTimeMs()) {
			return 0;
		}
		// Long math avoids overflow. For example, 45000 of 180000 ms gives 4500000 / 180000 = 25.
		return (int) (100L * getCurTimeMs() / getTotalTimeMs());
	}

	public SongPlayerListener getListener() {
		return this.listener;
	}

	public String getTimeString() {
		int curTime = (int) getCurTimeMs();
		String cur = AudioWorker.getTotalTimeInString(curTime);
		int totalSec = (int) getTotalTimeMs();
		String total = AudioWorker.getTotalTimeInString(totalSec);
		return cur + "/" + total;
	}

	public long getTotalTimeMs() {
		return this.totalTimeMs;
	}

	public boolean isPlaying() {
		// MediaPlayer wins when both backends exist.
		if (this.m4aPlayer != null)
			return this.m4aPlayer.isPlaying();
		if (this.aacPlayer != null) {
			return this.aacPlayer.isPlaying();
		}
		return false;
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	/**
	 * broadcastComplete stops the MediaPlayer itself, so the later stop() skips that
	 * branch.
	 */
	public void onCompletion(MediaPlayer mp) {
		broadcastComplete();
		stop();
	}

	public void onPrepared(MediaPlayer mp) {
		// The length must be stored before OnStart and the first timer tick read it.
		broadcastDuration();
		if (this.listener != null) {
			int duration = this.totalTimeMs;
			String durationString = AudioWorker.getTotalTimeInString(duration);
			this.listener.OnStart(durationString, duration);
		}
		startTimer();
		mp.start();
		Log.e("mediaPlayer", "onPrepared");
	}

	public void pause() {
		// Stopping the timer halts progress broadcasts while paused, and curTimeMs keeps the
		// paused position.
		destroyTimer();
		DebugLog.clear();
		if (m4aPlayer != null) {
			DebugLog.clear();
			this.m4aPlayer.pause();
		}
		DebugLog.clear();
		if (this.aacPlayer != null) {
			DebugLog.clear();
			this.aacPlayer.setPause(true);
		}
		this.paused = true;
	}

	public void play() {
		startTimer();
		DebugLog.clear();
		if (this.m4aPlayer != null) {
			DebugLog.clear();
			this.m4aPlayer.start();
		}
		if (this.aacPlayer != null) {
			DebugLog.clear();
			this.aacPlayer.setPause(false);
		}
		DebugLog.clear();
	}

	public void setListener(SongPlayerListener listener) {
		this.listener = listener;
	}

	public void startPlay(RecordData record) {
		try {
			this.record = record;
			String song = record.songUrl;
			// Names without one of these local or "http:" prefixes are resolved against a fixed
			// remote base. For example, "a/b.aac" is prefixed, and "/sdcard/b.aac" is kept as is.
			if ((!record.songUrl.startsWith("//"))
					&& (!record.songUrl.startsWith("/mnt"))
					&& (!record.songUrl.startsWith("//mnt"))
					&& (!record.songUrl.startsWith("/sdcard"))
					&& (!record.songUrl.startsWith("//sdcard"))
					&& (!record.songUrl.startsWith("http:"))
					&& (!record.songUrl.startsWith("/data")))
				song = "http://v.rrimg.com/" + record.songUrl;
			else {
				song = record.songUrl;
			}
			// Takes everything from the last dot on, so "x/song.aac" gives ".aac". The match is
			// case-sensitive. A name with no dot makes substring(-1) throw, and the catch below
			// swallows it, so nothing plays.
			String songType = song.substring(song.lastIndexOf("."), song
					.length());
			DebugLog.info("songType" + songType + "song:" + song);
			// Existence is only logged and does not change which path runs.
			File file = new File(song);
			if (file.exists()) {
				DebugLog.info("exist");
			} else {
				DebugLog.info("not exist");
			}
			if (songType.equals(".aac")) {
				if (this.aacPlayer != null) {
					// Detached first: its playerStopped would complete, and so stop, the new player.
					this.aacPlayer.playerCallback = new PlayerCallback() {
						public void playerDuration(int duration) {}
						public void playerException(Throwable t) {}
						public void playerMetadata(String key, String value) {}
						public void playerPCMFeedBuffer(boolean playing, int size, int capacity, int frame) {}
						public void playerStarted() {}
						public void playerStopped() {}
					};
					this.aacPlayer.stop();
				}
				this.aacPlayer = new AACPlayer(new SongPlayerCallback(this),
						1500, 700);
				this.aacPlayer.playAsync(song);
			} else {
				DebugLog.clear();
				// Any previous MediaPlayer is released before a new one replaces it.
				if (this.m4aPlayer != null)
					this.m4aPlayer.release();
				this.m4aPlayer = new MediaPlayer();
				// 3 is AudioManager.STREAM_MUSIC.
				this.m4aPlayer.setAudioStreamType(3);
				this.m4aPlayer.setOnBufferingUpdateListener(this);
				this.m4aPlayer.setOnPreparedListener(this);
				this.m4aPlayer.setOnCompletionListener(this);

				// Under /data the file is opened and handed over as a descriptor. The stream is
				// closed once setDataSource returns.
				if (record.songUrl.startsWith("/data")) {
					FileInputStream fis = new FileInputStream(new File(song));
					try {
						this.m4aPlayer.setDataSource(fis.getFD());
					} finally {
						fis.close();
					}
				} else {
					this.m4aPlayer.setDataSource(song);
				}
				// Playback starts later in onPrepared, not here.
				this.m4aPlayer.prepareAsync();
			}
			// Reached only if no step above threw.
			this.paused = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		// The MediaPlayer is stopped, released and cleared, and OnStop fires only on that path.
		// The AACPlayer is stopped but kept, so isPlaying can still ask it.
		destroyTimer();
		if (m4aPlayer != null) {
			this.m4aPlayer.stop();
			this.m4aPlayer.release();
			this.m4aPlayer = null;
			if (this.listener != null) {
				this.listener.OnStop();
			}
		}
		if (this.aacPlayer != null)
			this.aacPlayer.stop();
	}
}
