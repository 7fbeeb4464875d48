/*
 * Shows a non-cancelable dialog that plays one recorded song and tracks its progress. Calling
 * show() inflates the layout through onCreate and stops any earlier playback. It then starts a
 * SongPlayer on the record, starts the image switcher, and schedules a Timer that every 500 ms
 * sends UPDATE_PROGRESS to a Handler. The Handler refreshes the time text and progress bar on the
 * UI thread. dismiss() and release() cancel the timer and stop the player, while pause() and
 * continuePlay() let the hosting activity suspend and resume playback.
 */
package com.garreno.ntc.kok;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garreno.ntc.audio.player.SongPlayer;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.widget.RecycleImageSwitcher;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.ApiRequests;
import unnamed.DebugLog;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.ThreadedTask;

public class PlayDialog extends AlertDialog {

	private static final String TAG = "PlayDialog";
	/**
	 * Message code the timer sends to the handler to refresh the time label and progress bar.
	 */
	final int UPDATE_PROGRESS = 1000;
	final int UPDATE_IMG = 1001;

	/**
	 * Interval in milliseconds between progress refreshes, so the bar updates twice a second.
	 */
	final int NOTIFY_PREIOD_PROGRESS = 500;
	final int NOTIFY_PREIOD_IMG = 5000;

	SongPlayer player = null;
	RecordData record = null;

	Button btn_close = null;

	ProgressBar progressBar = null;
	TextView tvTime = null;
	TextView tvSongName = null;
	TextView tvSinger = null;

	RecycleImageSwitcher imgSwitcher = null;

	Timer timer = null;

	TimerTask timerTaskPro = null;

	Handler handler = null;

	Context ctx = null;

	public PlayDialog(Context context, RecordData record) {
		super(context, R.style.PlayDialog);
		this.ctx = context;
		this.record = record;

		DebugLog.info("record " + record.songUrl);
	}

	/**
	 * The Handler is created from onCreate, so it is bound to the UI thread's looper. Timer
	 * callbacks run on the Timer's own thread and must go through it to touch views.
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case UPDATE_PROGRESS: {
					// player is null before show() and after release(), so late messages change
					// nothing.
					if (null != player) {
						tvTime.setText(player.getTimeString());
						progressBar.setProgress(player
								.getCurrentProgress());
					}
				}
					break;
				default:
				}
			}
		};
	}

	private void initView() {
		btn_close = (Button) findViewById(R.id.btn_back);
		progressBar = (ProgressBar) findViewById(R.id.run_progress);
		tvTime = (TextView) findViewById(R.id.play_small_time);
		tvSongName = (TextView) findViewById(R.id.song_name);
		tvSinger = (TextView) findViewById(R.id.singer_name);

		imgSwitcher = (RecycleImageSwitcher) findViewById(R.id.imgSwitcher);

		// The 0–100 range lines up with the 0 and 100 bounds that pause() and continuePlay() test
		// on getCurrentProgress().
		progressBar.setMax(100);
		progressBar.setProgress(0);
		progressBar.setClickable(false);

		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		initHandler();

	}

	// 加试听数目
	void addListenNum() {
		// Only records whose state is 2 report a listen; any other state sends no request.
		if (record.state != 2) {
			return;
		}

		HttpCallback listener = new HttpCallback(ctx) {

			@Override
			public void onStop(HttpRequest R) {

			}

			@Override
			public void onResponse(HttpRequest R) {
				try {
					String body = R.getBody();
					// Success is recognized only by this exact body text. Any other reply, even
					// the same JSON with different spacing, only skips the log line.
					if (body.equals("{\"op\": \"done\"}")) {
						DebugLog.info("add listen num sucdess");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(HttpRequest R, Exception e) {
				DebugLog.error(e.toString());
				super.onFailed(R, e);
			}
		};

		HttpRequest R = new HttpRequest();
		ApiRequests.tryListen(R, record.id);
		// The request runs asynchronously, so show() returns without waiting for it.
		ThreadedTask process = new ThreadedTask(R, listener);
		process.startAsync();
	}

	public void continuePlay() {
		if (null != player) {
			// Resumes only mid-song: at 0 nothing has played yet and at 100 the song has ended, so
			// neither is resumed.
			if (player.getCurrentProgress() > 0
					&& player.getCurrentProgress() < 100) {
				player.continuePlay();
			}
		}
	}

	@Override
	public void dismiss() {
		// Releasing after the dialog closes stops the audio and the timer, so no further progress
		// messages are sent.
		super.dismiss();
		release();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_play);

		// The back key can't close the dialog; only the close button or the host calling dismiss()
		// closes it.
		setCancelable(false);

		initView();
	}

	public void pause() {
		if (null != player) {
			if (player.getCurrentProgress() > 0
					&& player.getCurrentProgress() < 100) {
				DebugLog.clear();
				player.pause();
			}
		}
	}

	public void release() {

		// timer and timerTaskPro are assigned together in show(), so a non-null timer means the
		// task exists too.
		if (null != timer) {
			timer.cancel();
			timer = null;

			timerTaskPro.cancel();
			timerTaskPro = null;
		}
		if (null != player) {
			player.stop();
			player = null;
		}
	}

	@Override
	public void show() {
		// super.show() runs first because it triggers onCreate, which finds the views and builds
		// the handler used below.
		super.show();

		// Stops any player and timer left from a previous show(), so only one playback runs at a
		// time.
		release();

		this.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consumes the search key; returning false lets every other key get its default
				// handling.
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}

		});

		player = new SongPlayer(ctx);
		player.startPlay(record);

		imgSwitcher.setImageList(record.songImageDataList);
		imgSwitcher.startSwitching(0);

		timer = new Timer();

		timerTaskPro = new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(UPDATE_PROGRESS);
			}

		};

		// The first refresh fires immediately (delay 0), then every 500 ms.
		timer.schedule(timerTaskPro, 0, NOTIFY_PREIOD_PROGRESS);

		String song = record.songData != null ? record.songData.songName : "";
		tvSongName.setText("<<" + song + ">>");
		tvSinger.setText(record.userName);

		// 性别
		tvSinger.setCompoundDrawablesWithIntrinsicBounds(0, 0, record.gender == 2 ? R.drawable.icon_boy : R.drawable.icon_girl, 0);
		// Gender 2 shows icon_boy and any other value shows icon_girl; with a null or empty user
		// name the icon is cleared again.
		if (record.userName == null || "".equals(record.userName)) {
			tvSinger.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		addListenNum();
	}
}
