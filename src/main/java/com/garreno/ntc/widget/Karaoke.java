/*
 * A RelativeLayout that inflates a layout holding two lyric lines, a hidden seek bar and hidden
 * time labels, then loads a parsed lyric document into those lines. Loading or replaying puts the
 * first line in the top view and the following one in the bottom view, resets the sentence and
 * word indices, and registers a KaraokeBroadcastReceiver for three playback actions on the
 * constructor's context. Static accessors hand private views and state to code that receives the
 * instance as a parameter. The static loaders choose between a local lyric file, a cached download
 * path and a network download, and post view work to the UI thread of the Activity passed in.
 */
package com.garreno.ntc.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garreno.ntc.kok.KOKApplication;

import java.io.File;

import unnamed.HttpRequest;
import unnamed.ThreadedTask;
import unnamed.ApiRequests;
import unnamed.LyricParser;
import unnamed.LyricDocument;
import unnamed.LyricNode;
import unnamed.DebugLog;
import unnamed.LyricSyncListener;
import unnamed.SeekBarTimeListener;
import unnamed.KaraokeBroadcastReceiver;
import unnamed.KaraokeRefreshTask;
import unnamed.LyricDownloadCallback;
import unnamed.SongLoadTask;
import unnamed.KaraokeListener;

public class Karaoke extends RelativeLayout {
	private LrcTextView topLrcView;
	private LrcTextView bottomLrcView;
	/**
	 * Whichever of the two lines is active; loadKsc and replay set it to the top view, and
	 * setCurrentLrcView changes it.
	 */
	private LrcTextView currentLrcView;
	private SeekBar progressBar;
	private TextView currentTimeText;
	private TextView durationText;
	private Context context;
	private int progress;
	private KaraokeListener kokListener;
	private LyricParser parser = new LyricParser();
	public LyricDocument lyricFile;
	/**
	 * Reset to 0, together with wordIndex, on every successful load and on replay; public so other
	 * classes can advance them.
	 */
	public int sentenceIndex;
	public int wordIndex;
	public boolean loading = false;
	public boolean receiverRegistered = false;
	protected BroadcastReceiver timeReceiver;
	/**
	 * Assigned only by the two-argument constructor; the one-argument constructor leaves it
	 * unchanged.
	 */
	public static Karaoke instance;

	public Karaoke(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		instance = this;
		View view = LayoutInflater.from(context).inflate(R.layout.karaoke_test, null);
		addView(view);
		initViews();
	}

	public Karaoke(Context context) {
		super(context);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.karaoke_test, null);
		addView(view);
		initViews();
	}

	private void initViews() {
		topLrcView = (LrcTextView) findViewById(R.id.topLrc);
		bottomLrcView = (LrcTextView) findViewById(R.id.bottomLrc);
		progressBar = (SeekBar) findViewById(R.id.progress);
		progressBar.setVisibility(View.GONE);
		currentTimeText = (TextView) findViewById(R.id.currentTime);
		durationText = (TextView) findViewById(R.id.duration);
		currentTimeText.setVisibility(View.INVISIBLE);
		durationText.setVisibility(View.INVISIBLE);
		// One LyricSyncListener instance is shared by both lines, so updates from either line
		// reach the same listener and the same Karaoke.
		LyricSyncListener lyricSync = new LyricSyncListener(this);
		topLrcView.setListener(lyricSync);
		bottomLrcView.setListener(lyricSync);
		SeekBarTimeListener sbTimeListner = new SeekBarTimeListener(this);
		progressBar.setOnSeekBarChangeListener(sbTimeListner);
	}

	public void reset() {
		unregisterTimeReceiver();
		lyricFile = null;
		if (topLrcView != null) {
			topLrcView.clearText();
		}
		if (bottomLrcView != null) {
			bottomLrcView.clearText();
		}
	}

	/**
	 * A null path does nothing beyond the log, and a failed parse leaves lyricFile null without
	 * touching the views or the receiver; loading is cleared on every exit.
	 */
	public void loadKsc(String kscPath) {
		DebugLog.info(kscPath);
		loading = true;
		if(kscPath != null){
			lyricFile = (LyricDocument) parser.parser(kscPath);
			if (lyricFile != null) {
				unregisterTimeReceiver();
				LyricNode lrc = lyricFile.seekLine(0);
				topLrcView.setLrc(lrc);
				if (null == lrc) {
					DebugLog.error("lyric.getSentence(0) is null");
				} else {
					DebugLog.info(lyricFile.seekLine(0).text);
				}
				bottomLrcView.setLrc(lyricFile.nextLine());
				currentLrcView = topLrcView;
				sentenceIndex = 0;
				wordIndex = 0;
				registerTimeReceiver();
				loading = false;
			} else {
				DebugLog.error("can not parser ksc file " + kscPath);
			}
		}
		loading = false;
	}

	/**
	 * 重放
	 */
	public void replay() {
		if (this.lyricFile != null) {
			this.unregisterTimeReceiver();
			LyricNode lrc = this.lyricFile.seekLine(0);
			this.topLrcView.setLrc(lrc);
			if (null == lrc) {
				DebugLog.error("lyric.getSentence(0) is null");
			} else {
				DebugLog.info(this.lyricFile.seekLine(0).text);
			}
			this.bottomLrcView.setLrc(this.lyricFile.nextLine());
			this.currentLrcView = this.topLrcView;
			this.sentenceIndex = 0;
			this.wordIndex = 0;
			this.registerTimeReceiver();
			this.loading = false;
		}

	}

	/**
	 * Unregisters first, so calling this twice never leaves two receivers attached to the context.
	 */
	private void registerTimeReceiver() {
		unregisterTimeReceiver();
		timeReceiver = new KaraokeBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garreno.ntc.musicCurrentTime");
		filter.addAction("com.garreno.ntc.musicDuration");
		filter.addAction("com.garreno.ntc.recordFinish");
		context.registerReceiver(timeReceiver, filter);
		receiverRegistered = true;
	}

	/**
	 * The null check turns repeated calls into no-ops; context.unregisterReceiver throws for a
	 * receiver that is not registered.
	 */
	public void unregisterTimeReceiver() {
		if (timeReceiver != null) {
			context.unregisterReceiver(timeReceiver);
			timeReceiver = null;
			receiverRegistered = false;
		}
	}

	public void setKokListener(KaraokeListener listener) {
		kokListener = listener;
	}

	/**
	 * These static accessors take the instance as a parameter and give code outside the class
	 * direct access to private fields.
	 */
	public static LrcTextView getTopLrcView(Karaoke karaoke) {
		return karaoke.topLrcView;
	}

	public static LrcTextView getCurrentLrcView(Karaoke karaoke) {
		return karaoke.currentLrcView;
	}

	public static LrcTextView getBottomLrcView(Karaoke karaoke) {
		return karaoke.bottomLrcView;
	}

	public static TextView getDurationText(Karaoke karaoke) {
		return karaoke.durationText;
	}

	public static TextView getCurrentTimeText(Karaoke karaoke) {
		return karaoke.currentTimeText;
	}

	public static SeekBar getProgressBar(Karaoke karaoke) {
		return karaoke.progressBar;
	}

	public static void setProgress(Karaoke karaoke, int pro) {
		karaoke.progress = pro;
	}

	public static int getProgress(Karaoke karaoke) {
		return karaoke.progress;
	}

	public static KaraokeListener getKokListener(Karaoke karaoke) {
		return karaoke.kokListener;
	}

	/**
	 * The context must be an Activity because of the cast, and a null url or null karaoke does
	 * nothing. Otherwise a refresh task is posted, then a url containing lyricPath that names an
	 * existing file goes through showKsc; else an existing file at the path from
	 * buildSignedRequest is loaded on the calling thread; else a download starts with a callback
	 * given that path.
	 */
	public static void loadKscUrl(String Kscurl, Karaoke karaoke, Context context) {
		DebugLog.info("kscurl " + Kscurl);
		if (Kscurl != null && karaoke != null) {
			((Activity) context).runOnUiThread(new KaraokeRefreshTask(karaoke));

			if (-1 != Kscurl.indexOf(KOKApplication.lyricPath) && new File(Kscurl).exists()) {
				showKsc(karaoke,context, Kscurl);
				return;
			}

			HttpRequest req = new HttpRequest();
			// The returned path serves both as the request's alternate body and as the file
			// checked for a cached copy.
			String path = ApiRequests.buildSignedRequest(req, Kscurl, KOKApplication.lyricPath);
			req.setAltBody(path);
			if (new File(path).exists()) {
				DebugLog.debug("kscurl", Kscurl);
				DebugLog.debug("kscurl", Kscurl);
				karaoke.loadKsc(path);
				return;
			}
			DebugLog.debug("kscurl", Kscurl);
			(new ThreadedTask(req, new LyricDownloadCallback(context,karaoke,context,path))).performRequest();
		}
	}

	public static void startKsc(Karaoke kok,Context context,String kscPath){
		showKsc(kok, context, kscPath);
	}

	/**
	 * Clears the debug log, then posts a SongLoadTask to the UI thread only when the file exists
	 * and karaoke is non-null; otherwise nothing is loaded and nothing is reported.
	 */
	private static void showKsc(Karaoke karaoke,Context context, String kscPath) {
		DebugLog.clear();
		if (new File(kscPath).exists()) {
			DebugLog.info("kscPath:" + kscPath);
			if (karaoke != null) {
				((Activity) context).runOnUiThread(new SongLoadTask(karaoke,kscPath));
			}
		}
	}

	public static void setCurrentLrcView(Karaoke karaoke, LrcTextView view) {
		karaoke.currentLrcView = view;
	}
}
