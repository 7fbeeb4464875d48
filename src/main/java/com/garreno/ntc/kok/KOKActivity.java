/*
 * Runs a karaoke singing session. It reads the song passed in the launching intent, moves its file
 * paths into local storage folders and checks that the files exist. It then starts an AudioWorker
 * that plays the track while the Karaoke and ScoreView widgets show lyrics and per-line scores.
 * Playback begins from onResume through start(), which stops any running worker, waits, builds a
 * new worker and posts UPDATE_UI to reset the screen. A broadcast receiver, registered only while
 * resumed, feeds playback time, duration, headset changes and recording results into shared
 * fields; the final score and the saved recording go to RecordSuccessActivity.
 */
package com.garreno.ntc.kok;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garreno.ntc.audio.player.AudioWorker;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.parser.SongData;
import com.garreno.ntc.widget.Karaoke;
import com.garreno.ntc.widget.RecyclableImageView;
import com.garreno.ntc.widget.ScoreView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.BaseCache;
import unnamed.CommonUtils;
import unnamed.DebugLog;
import unnamed.ScoreListener;
import unnamed.ScoreTracker;
import unnamed.FlagBar;

public class KOKActivity extends RRBaseActivity{
	private static final String TAG = "KOKActivity";

	/**
	 * Running total score: each finished line adds its average word score, and it is reset to zero
	 * when a new worker starts and when saving is interrupted in onPause.
	 */
	int score = 0;
	/**
	 * Sum and count of word scores in the current line; both return to zero once the line reports
	 * ready, so their quotient is that line's average.
	 */
	int singleLineScoreSum = 0;
	int wordScoredLineCount = 0;
	

	
	/**
	 * Message codes for the handler: the first two refresh the score labels, and UPDATE_UI resets
	 * lyrics, flag bar and progress for a new run.
	 */
	final int UPDATE_SCORE = 0;
	final int UPDATE_LINE_SCORE = 1;
	final int UPDATE_UI = 3;
	/**
	 * Wall-clock time of the latest start; getStartToNowDuration measures from it so Back can
	 * close after five seconds even before any playback time arrives.
	 */
	long kStartTime = 0;
	
	//避免重复按键
	long prePress = 0;
	/**
	 * Minimum gap in milliseconds between two accepted presses.
	 */
	long pressLimit = 1000;
	
	/**
	 * Returns true only if more than pressLimit ms have passed since the previous call, and every
	 * call, accepted or not, moves prePress to now. Example: a first press is accepted, a press
	 * 600 ms later is rejected, and one 900 ms after that is rejected too, because the gap is
	 * measured from the rejected press.
	 */
	final boolean pressClock(){
		long now = System.currentTimeMillis();
		boolean accepted =  now > (prePress + pressLimit);
		prePress = now;
		return accepted;
	}
	
	/**
	 * Milliseconds since kStartTime, logged before being returned.
	 */
	long getStartToNowDuration(){
		DebugLog.info(System.currentTimeMillis()-kStartTime+"");
		return System.currentTimeMillis()-kStartTime;
	}
	
	FrameLayout viewContainer = null;
	View topView = null;
	
	RecyclableImageView coverView= null;
	
	
	
	Random random = new Random();
	
	ProgressDialog proDialog = null;
	AlertDialog recordDoneDialog = null;
	AlertDialog finishDialog  = null;
	
	/**
	 * Builds the exit dialog once and reuses it. Confirming stops playback and closes the
	 * activity, cancelling only dismisses it, and the isShowing check keeps a second press from
	 * showing it again.
	 */
	final void finishConfirm(){
		if (finishDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setMessage(R.string.dialog_message_done);
			builder.setTitle(R.string.dialog_title_notice);
			
			builder.setPositiveButton(R.string.dialog_comfirm_sure,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							stop();
							KOKActivity.this.finish();
						}
					});
			
			builder.setNegativeButton(R.string.dialog_comfirm_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
			
			finishDialog = builder.create();
		}
		
		if (!finishDialog.isShowing()) {
			finishDialog.show();
		}
	}
	
	Karaoke karaoke = null;
    
    ToggleButton btnSwitch = null;
    Button btnDone = null;
    Button btnRestart = null;
    Button btnBack = null;
    View.OnClickListener onClickListener = null;
    
    ScoreView scoreView = null;
    
    /**
     * Created anew in initReceiver on each resume and unregistered in releaseReceiver on pause.
     */
    BroadcastReceiver musicReceiver = null;
    AudioWorker audioWorker = null;
    TextView tvTime = null;
    
    TextView tvSongTitle=null;    
    TextView tvTotalScore=null;
    TextView tvLineScore=null;
    TextView tvLocalHint=null;
    /**
     * Playback position as text and in milliseconds, both copied from the musicCurrentTime
     * broadcast; most buttons and keys act only once currentTimeMs passes 1000.
     */
    String currentTime =null;
    int currentTimeMs =0;
    
    /**
     * Formatted song length, set from song.duration in initSongData and replaced by the
     * musicDuration broadcast.
     */
    String totalTime=null;
    
	Handler handler=null;
	
	ProgressBar proBird=null;
	ScoreListener barListener=null;
	int birdPosX=0,birdPosY=0;
    
    RelativeLayout rlScorePanel = null;
    FrameLayout flScoreTrack = null;
    ImageView ivRed = null;
    
    AlphaAnimation animAlpha=null;
    
    SongData song = null;
    
    /**
     * Forwarded to RecordSuccessActivity under the same extra key it arrived with.
     */
    SongData extraSong = null;
    
	/**
	 * Resource format string applied to each line's average score.
	 */
	String strLineScoreFormat=null;
    /**
     * One listener shared by the four buttons, which tells them apart by comparing the clicked
     * view.
     */
    private void initClickListener(){
    	onClickListener = new View.OnClickListener() {			
    		
			
			@Override
			public void onClick(View v) {								
				
				// Toggling calls switchAudio on the running worker; the checked state is also read
				// at each start by setPlayAcpnAudio and by the scoring listener.
				if (v.equals(btnSwitch)) {	
					MobclickAgent.onEvent(KOKActivity.this, "k_kok_original");
					if (audioWorker != null) {		
						audioWorker.switchAudio();
					}
				} 
				
				else if (v.equals(btnDone)) {
					if (pressClock()) {
							
						MobclickAgent.onEvent(KOKActivity.this, "k_kok_finish");
						// Finishing needs more than one second of playback; the isShowing check
						// blocks a repeat, and a time text of 00:00 gets a toast instead of the
						// dialog.
						if (currentTimeMs > 1000) {
							if (recordDoneDialog.isShowing()) {
								return;
							}
							if (currentTime.equals("00:00")) {
								Toast.makeText(KOKApplication.context,
										KOKApplication.context.getString(R.string.toast_message_done_no),
										Toast.LENGTH_SHORT).show();
							} else {
								recordDoneDialog.show();
							}
						 } 
					}
				} 
				
				else if (v.equals(btnBack)) {
					if (pressClock()) {
						MobclickAgent.onEvent(KOKActivity.this, "k_kok_back", "custom_back");
						// Back asks for confirmation only after one second of playback or five
						// seconds since start; earlier presses do nothing.
						if (currentTimeMs >= 1000
								|| getStartToNowDuration() >= 5000) {
							finishConfirm();
						}
					}
				}
				else if (v.equals(btnRestart)) {									
					
					if(pressClock())
					{
					MobclickAgent.onEvent(KOKActivity.this, "k_kok_repeat");
					
					// Restart clears currentTimeMs and detaches lyric timing, then calls
					// pressClock so presses during the wait are rejected, and starts again after
					// pressLimit-100 = 900 ms.
					if(currentTimeMs>1000){
						currentTimeMs = 0;
						ivRed.clearAnimation();
						karaoke.unregisterTimeReceiver();
						pressClock();
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								pressClock();
								start();
							}
						}, pressLimit-100);
					}
						
					}
				}
			}
		};
		
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Keeps the display awake for the whole session.
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
    			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
    	// Order matters: initView creates the widgets, initHandler creates the handler that
    	// start() and the scorer post to, and initSongData reads the song before updateUI labels
    	// it.
    	initView();
        initHandler();
        initSongData();  
        if (song != null) {
            updateUI();
        }
    }
    
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Force-stops playback before the song reference and the listed bitmaps are released.
    	stop();
    	song = null;
    	DebugLog.clear();
    	releaseBitmap();
    }
    

    
    private void initHandler(){
    	// Created in onCreate, so its messages run on that thread whatever thread sends them.
    	handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_SCORE:
					// The %,d format groups thousands, so 12345 shows as 12,345 in locales that
					// use a comma, while proBird takes the raw score.
					tvTotalScore.setText(String.format("%,d", score));
					proBird.setProgress(score);
					break;
				case UPDATE_LINE_SCORE:
					// arg1 carries the line average computed in onScored.
					int lineScore = msg.arg1;
					tvLineScore.setText(String.format(strLineScoreFormat, lineScore));
					break;
				case UPDATE_UI:
					DebugLog.info("restart");
				
					// Resets the start time used by Back's five-second rule, then reloads the
					// lyrics and flag bar for the current song paths.
					kStartTime = System.currentTimeMillis();
					//初始化曲词 解析
					karaoke.loadKsc(song.kscUrl);					
					scoreView.showFlagBar(song.kscUrl,song.scoreUrl);
					//测量评分条
					FlagBar.setLineHeight(tvLineScore.getHeight());
					//设置评分监听
					scoreView.getFlagBar().setListener(barListener);
					//总得分置为0
					tvTotalScore.setText("0");
					tvLineScore.setText("");
					//设置鸟儿最大值
					proBird.setMax(scoreView.getFlagBar().getLineCount()*100);
					//设置鸟儿
					proBird.setProgress(0);
					// The pulsing animation runs while a session is active; stop, restart and the
					// done dialog clear it.
					ivRed.startAnimation(animAlpha);
					//开始评分					
					scoreView.setPlaying(true);

					DebugLog.info("restart");
					break;
				default:
					break;
				}
			}
			
    	};
    	
    }
    
    
    /**
     * Reads the song only while song is null, so later calls from startAudioWorker keep the paths
     * that were already rewritten.
     */
    private void initSongData()
    {
    	if(song==null)
    	{
    		song = getIntent().getParcelableExtra("extra_song_data");
	    	//将原始歌曲信息保留下来
	    	extraSong = song;
	    	// finish only schedules closing; a song that exists but has no songUrl still reaches
	    	// the file checks below, which report it missing.
	    	if (song == null || song.songUrl == null) {    	
	    		finish();
	    		if (song == null) {
	    			return;
	    		}
	    	}else{
	    		DebugLog.info(""+song.isLocal);
		    

		    // For songs whose isLocal is not 1001 and that have an original track, each path that
		    // does not already contain its storage folder becomes that folder plus
		    // BaseCache.toFileName of the old value, so a second pass leaves it unchanged.
		    if (!(song.isLocal == 1001) && song.originalSongUrl != null) {   	    
		    	DebugLog.info("kscUrl: " + song.kscUrl);
		    	
		    	if(-1 == song.kscUrl.indexOf(KOKApplication.lyricPath)){ 	
		    		song.kscUrl = KOKApplication.lyricPath + BaseCache.toFileName(song.kscUrl) ; //更改歌词文件存储路径
				}
		    	
		    	if(-1 == song.songUrl.indexOf(KOKApplication.musicPath)){
		    		DebugLog.info("song.songUrl:"+  song.songUrl );
			    	song.songUrl = KOKApplication.musicPath + BaseCache.toFileName(song.songUrl);    //更改歌曲文件存储路径
				}
		    	
		    	if(-1 == song.originalSongUrl.indexOf(KOKApplication.songPath)){
		    		DebugLog.info("song.originalSongUrl:"+ song.originalSongUrl );
		    		song.originalSongUrl = KOKApplication.songPath+ BaseCache.toFileName(song.originalSongUrl);    //更改伴奏文件存储路径
				}
		    	
		    	DebugLog.info("scoreUrl: " + song.scoreUrl);
		    	
		    	// scoreUrl may be null and is then left as it is.
		    	if(song.scoreUrl != null && -1 == song.scoreUrl.indexOf(KOKApplication.scorePath)){
		    		song.scoreUrl = KOKApplication.scorePath + BaseCache.toFileName(song.scoreUrl) ; //更改文件存储路径
				}
		    }
	    	}
		    
		    File file = null;
		    File originalFile = null;
		    // Becomes true if the song file is missing or, for songs whose isLocal is not 1001,
		    // the original track is missing; either case shows a toast, calls initFolder and
		    // finishes.
		    boolean isAllFileNotExists = false;
		    
		    if (!TextUtils.isEmpty(song.songUrl))
		    	file = new File(song.songUrl);
		    
		    if (file != null && file.exists()) {
		    	isAllFileNotExists = false;
		    }
		    else{
		    	isAllFileNotExists = true;
		    }
		    
		    if(!(song.isLocal == 1001))
		    {
		    	if (!TextUtils.isEmpty(song.originalSongUrl))
		    		originalFile = new File(song.originalSongUrl);	
		    	
		    	if (!isAllFileNotExists && (originalFile == null || !originalFile.exists()))
		    	isAllFileNotExists = true;
		    }
		    
		    if (isAllFileNotExists) {
		    	Toast.makeText(this, getString(R.string.song_file_not_exists_show),
		                Toast.LENGTH_SHORT).show();
		    	KOKApplication.application.initFolder();
		    	finish();
		    }else
		    {
		    	AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		    	// Without a wired headset only a warning toast appears; the session still goes
		    	// ahead.
		    	if (!audioManager.isWiredHeadsetOn()) {
		    		Toast toast = Toast.makeText(this, R.string.toast_message_headset_warning, Toast.LENGTH_SHORT);
		    		toast.setGravity(Gravity.CENTER, 0, 0);
		    		toast.show();
				}
		    }    
			
		    // song.duration is divided by 1000 before formatting, so 215000 is passed as 215; a
		    // zero duration leaves totalTime unset until musicDuration arrives.
		    if(song.duration!=0){
		    	totalTime =""+ CommonUtils.formatDuration(song.duration/1000);
		    }
		    
		    DebugLog.info("kscUrl: " + song.kscUrl);
		    DebugLog.info("songUrl: " + song.songUrl);
		    DebugLog.info("original: " + song.originalSongUrl);
		    DebugLog.info("song name" + song.songName);
		    DebugLog.info("singer" + song.singer);
		    DebugLog.info("picUrl: " + song.picUrl);
		    DebugLog.info("scoreUrl: " + song.scoreUrl);
		    DebugLog.info("dur:" + song.duration);
    	}
    }
    
    /**
     * A playing worker is only paused, so onResume can continue it; a worker that is not playing
     * is stopped, and the receiver is unregistered.
     */
    @Override
    protected void onPause() {        
        super.onPause();
        onPaused = true;
        if ( audioWorker != null) {
        	if (audioWorker.isPlaying()) {
        		audioWorker.setPaused(true);
        	}else {
        		audioWorker.forceStop();				
        	}
		}
        MobclickAgent.onPause(this);
        releaseReceiver();
        // A save still in progress at pause is treated as interrupted: the time text, lyrics and
        // scores are reset, savingerr is set for onResume's toast, and the worker is stopped.
        if (proDialog != null && proDialog.isShowing()) {
			btnDone.setEnabled(true);
			proDialog.dismiss();

			currentTime = "00:00";
			tvTime.setText(currentTime + "/" + totalTime);
			karaoke.loadKsc(song.kscUrl);	
			int screenWidth = CommonUtils.getScreenWidth(this);
			scoreView.createFlagBar(screenWidth, song.kscUrl, song.scoreUrl);
			score = 0;
			tvTotalScore.setText("");
			tvLineScore.setText("");
			savingerr = true;
			if (audioWorker != null) {				
				audioWorker.forceStop();				
			}
		}
    }
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// The receiver is registered again before any other resume logic runs.
    	initReceiver();
    	onPaused = false;
    	//检查是否保存出错
    	if(savingerr){
    		if(currentTime.equals("00:00")){
    	    	Toast.makeText(KOKApplication.context,
    	    			KOKApplication.context.getString(R.string.toast_message_recording_fail),
                        Toast.LENGTH_SHORT).show();
    			}
    		}

    	// A worker paused by onPause just continues, and the method returns early so no restart
    	// happens.
    	if (audioWorker != null && audioWorker.isPlaying() && audioWorker.isPaused()) {
    		audioWorker.setPaused(false);
    		return;
    		
		}
    	
    	MobclickAgent.onResume(this);
    	
		
		// Otherwise any worker is stopped and start() runs 500 ms later.
		if (audioWorker != null) {
			audioWorker.forceStop();
			
		}
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
    	handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				start();
			}
		}, 500);
    }
    
    @Override
    protected void onStop() 
    {
    	DebugLog.clear();
    	super.onStop();
    }
    
    private List mUsedBitmapList = new ArrayList();

    private List mUsedViewList = new ArrayList();
    /**
     * Clears each listed view's image first, then hands each listed bitmap back to imageStorage
     * with this activity's tag, and empties both lists.
     */
    private void releaseBitmap() {
		if (mUsedViewList != null && mUsedViewList.size() > 0) {
			int size = mUsedViewList.size();
			for (int i = 0; i < size; i++) {
				ImageView imageView = (ImageView) mUsedViewList.get(i);
				imageView.setImageBitmap(null);
			}
			
			mUsedViewList.clear();
		}
		
		if (mUsedBitmapList != null && mUsedBitmapList.size() > 0) {
			int size = mUsedBitmapList.size();
			for (int i = 0; i < size; i++) {
				Bitmap bm = (Bitmap)mUsedBitmapList.get(i);
				KOKApplication.imageStorage.release(bm,"KOKActivity");
			}
			mUsedBitmapList.clear();
		}
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	DebugLog.info("keyCode:" + keyCode);
    	// Back is throttled and confirmed like the Back button but is always consumed, even when
    	// too early to confirm.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (!pressClock()) {
    			return true;
			}
    		MobclickAgent.onEvent(this, "k_kok_back", "keyboard_back");    		

    		if (currentTimeMs >= 1000 || getStartToNowDuration()>=5000 ) {
    			finishConfirm();
    			return true;
    		} else {
    			return true;
    		}
    	}else if (keyCode == KeyEvent.KEYCODE_MENU) {
    		return true;
    	}
    	else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
    		// Volume keys are consumed only while currentTimeMs is under 1000 and either the press
    		// is throttled or a worker is playing; otherwise they reach the default handling.
    		if (!pressClock() && currentTimeMs < 1000) {
				return true;
			}
    		
    		if (audioWorker != null && audioWorker.isPlaying()) {
    			if(currentTimeMs < 1000){
    				return true;
    			}
			}
		}else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (!pressClock() && currentTimeMs < 1000) {
				return true;
			}

			if (audioWorker != null && audioWorker.isPlaying()) {
				if(currentTimeMs < 1000){
    				return true;
    			}
			}
		}
    	else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
    		return true;
		}
    	return super.onKeyDown(keyCode, event);
    }

	/**
	 * Starts true and is cleared in onResume; start() does nothing while it is set, so a delayed
	 * start that fires after a pause is dropped.
	 */
	boolean onPaused = true;
   
	/**
	 * Shows the title as name-singer with a fixed placeholder for empty parts; when isLocal is
	 * 1001 the switch is disabled and the score widgets give way to tvLocalHint.
	 */
	private void updateUI()
    {
    	String songName = song.songName;
		if (TextUtils.isEmpty(songName)) {
			songName = "未知";
		}
		String singer = song.singer;
		if (TextUtils.isEmpty(singer)) {
			singer = "未知";
		}
		tvSongTitle.setText(String.format("%1$s-%2$s", songName,singer));
		tvLineScore.setText("");
		if(song.isLocal == 1001)
		{
			btnSwitch.setEnabled(false);
			btnSwitch.setBackgroundResource(R.drawable.ic_btn_switch_disable_selector);
			rlScorePanel.setVisibility(View.INVISIBLE);		
			scoreView.setVisibility(View.INVISIBLE);
			tvLineScore.setVisibility(View.INVISIBLE);
			tvLocalHint.setVisibility(View.VISIBLE);
		}else
		{
			btnSwitch.setBackgroundResource(R.drawable.ic_btn_switch_selector);
			btnSwitch.setEnabled(true);
			rlScorePanel.setVisibility(View.VISIBLE);
			scoreView.setVisibility(View.VISIBLE);
			tvLineScore.setVisibility(View.VISIBLE);
			tvLocalHint.setVisibility(View.INVISIBLE);
		}
    }
	
	/**
	 * Rebuilds the flag bar for the screen width, zeroes score and currentTimeMs, stops any old
	 * worker and sleeps one second on the calling thread, then creates and starts a new worker.
	 * Any exception is printed and reported as false, so start() skips UPDATE_UI.
	 */
	private boolean startAudioWorker(){

		boolean success = true;
		DebugLog.info("restart");
		kStartTime = System.currentTimeMillis();
		try {
			initSongData();
			final int screenWidth = CommonUtils.getScreenWidth(this);
						
			scoreView.createFlagBar(screenWidth, song.kscUrl, song.scoreUrl);
	
			score = 0;
			
			currentTimeMs = 0;
			
			if ( audioWorker != null) {
				kStartTime = System.currentTimeMillis();
				audioWorker.forceStop();
			Thread.sleep(1000);
			// kStartTime is set again after the sleep so the wait does not count toward Back's
			// five seconds.
			kStartTime = System.currentTimeMillis();
			}
			audioWorker = new AudioWorker(song,scoreView.getFlagBar());
			
			// setPlayAcpnAudio receives true when the switch is unchecked.
			audioWorker.setPlayAcpnAudio(!btnSwitch.isChecked());
			DebugLog.info("restart");
			audioWorker.start();
			DebugLog.info("restart");
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
			}
		return success;		
	}
    
	/**
	 * If a worker exists it is force-stopped, and start() retries one second later only if
	 * audioWorker still points to that worker. A newer worker, or recordFinish setting the field
	 * to null, therefore cancels the retry.
	 */
	final void start(){
		if (onPaused) {
			DebugLog.clear();
			return;
		}
		
		if (audioWorker != null) {
			final AudioWorker stopped = audioWorker;
			stopped.forceStop();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (audioWorker == stopped) {
						audioWorker = null;
						start();
					}
				}
			}, 1000);
			return;
		}
		
		if (!startAudioWorker()) {
			
			DebugLog.error("start error");
		}
		else {
			// Success clears savingerr and posts UPDATE_UI to reset the lyrics and score display.
			savingerr = false;
			handler.sendEmptyMessage(UPDATE_UI);
		}
		
	}
		
	void addMNote(int mNote, int yPixel,int startTimeMs,int endTimeMs) {
	}
    
    boolean savingerr = false;
    
    /**
     * Builds the view tree around kok_top_view and wires the buttons, the scoring listener and the
     * two dialogs; it must run before any click or handler message.
     */
    void initView()
    {
    	KOKApplication.imageStorage.clearCache();
    	    	
    	viewContainer = new FrameLayout(this);
    	viewContainer.setKeepScreenOn(true);
    	FrameLayout.LayoutParams FPLP = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    	
    	topView = View.inflate(this, R.layout.kok_top_view, null);
    	
    	coverView = (RecyclableImageView)topView.findViewById(R.id.coverView);
    	coverView.setImageInfo(R.drawable.default_cover, null);
    	karaoke = (Karaoke) topView.findViewById(R.id.kor_musicView);
    	
    	flScoreTrack = (FrameLayout)topView.findViewById(R.id.fl_score_track);
    	scoreView = (ScoreView) topView.findViewById(R.id.score_view);	

    	
		viewContainer.addView(topView, FPLP);
		
		     	
    	tvSongTitle = (TextView) topView.findViewById(R.id.tv_song_title);   	
    	tvTime = (TextView) topView.findViewById(R.id.time);
    	tvLineScore=(TextView) topView.findViewById(R.id.tv_line_score);
    	tvLocalHint=(TextView) topView.findViewById(R.id.tv_local_hint);
    	strLineScoreFormat  = getString(R.string.kok_line__score_format);
    	
    	
    	tvTotalScore=(TextView) topView.findViewById(R.id.tv_total_score); 
    	
    	proBird=(ProgressBar)topView.findViewById(R.id.progress_bird);
    	// Placeholder maximum, replaced by the line-based value on UPDATE_UI.
    	proBird.setMax(200);
    	proBird.setProgress(0);
    	
    	ivRed = (ImageView)topView.findViewById(R.id.ivRed);
    	// Fades ivRed from full to 20% opacity over 800 ms, reversing and repeating indefinitely.
    	animAlpha=new AlphaAnimation(1,0.2f);
    	animAlpha.setDuration(800);
    	animAlpha.restrictDuration(8000);
    	animAlpha.setRepeatMode(Animation.REVERSE);
    	animAlpha.setRepeatCount(Animation.INFINITE);
    	
    	rlScorePanel = (RelativeLayout) topView.findViewById(R.id.layout_score_panel);
    	
    	btnDone = (Button) topView.findViewById(R.id.btnDone);
    	btnSwitch = (ToggleButton) topView.findViewById(R.id.btn_switch);
    	btnRestart = (Button) topView.findViewById(R.id.btnReset);
    	btnBack = (Button) topView.findViewById(R.id.btnBack);
    	
    	initClickListener();
    	
    	btnDone.setOnClickListener(onClickListener);
    	btnSwitch.setOnClickListener(onClickListener);
    	btnRestart.setOnClickListener(onClickListener);
    	btnBack.setOnClickListener(onClickListener);
    	

    	
    	// onScored ignores calls while the flag bar is ready. Otherwise it adds each word score to
    	// the line sum only while isErrPhoneOn is true, or the switch is enabled and unchecked;
    	// the word count grows either way.
    	barListener = new ScoreListener() {
			
			@Override
			public void onScoreBegin(int bar,int time) {
					if(btnSwitch.isChecked())
						return;
					
					if(scoreView.getFlagBar().isReady()){
						
					}		
			}
			
			@Override
			public void onScored(ScoreTracker user) {
				if(scoreView.getFlagBar().isReady()){
					return;
				}
				wordScoredLineCount++;
				
				if(audioWorker.isErrPhoneOn()){
					singleLineScoreSum += user.getScore();
				}else if (btnSwitch.isEnabled() && !btnSwitch.isChecked()) {
					singleLineScoreSum+=user.getScore();
				}
				// On a finished line the integer average is added under the same condition.
				// Example: words scoring 80, 90 and 80 give 250/3 = 83; both messages are posted
				// and the line counters reset.
				if(user.isReady()){
					if(audioWorker.isErrPhoneOn()){
						score += singleLineScoreSum/wordScoredLineCount;
					}else if(btnSwitch.isEnabled() && !btnSwitch.isChecked()){
						score += singleLineScoreSum/wordScoredLineCount;
					}
					handler.sendEmptyMessage(UPDATE_SCORE);					
					handler.obtainMessage(UPDATE_LINE_SCORE, singleLineScoreSum/wordScoredLineCount, 0).sendToTarget();
					singleLineScoreSum = 0;
					wordScoredLineCount = 0;
				}
					
			}
				
		};
    	
        
        setContentView(viewContainer, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // Non-cancellable spinner shown while a recording is saved; its key listener swallows
        // Search and passes other keys on.
        proDialog = new ProgressDialog(this);
        proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        proDialog.setTitle(getString(R.string.canceling_title));
        proDialog.setMessage(getString(R.string.reset_message));
        proDialog.setIndeterminate(false);
        proDialog.setCancelable(false);
        proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false; 
			}
        });
        // Confirming acts only while a worker is playing and time has advanced; it shows the
        // spinner and calls audioWorker.stop(), and the recordFinish broadcast later dismisses the
        // spinner.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_message_done);
        builder.setTitle(R.string.dialog_title_notice);
        builder.setPositiveButton(R.string.dialog_comfirm_ok, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
		    			if (currentTimeMs > 0 && audioWorker != null && audioWorker.isPlaying()) {
		    				
		        			proDialog.show();
		        			ivRed.clearAnimation();
		        			
		        			audioWorker.stop();
		        		}	
    		        }
    			});
    			builder.setNegativeButton(R.string.dialog_comfirm_cancel, 
    					new DialogInterface.OnClickListener() {				
					public void onClick(DialogInterface dialog, int which) {
					}
				});
    			recordDoneDialog = builder.create();
    }
    
    /**
     * Clears the animation, detaches lyric timing and force-stops the worker; the worker reference
     * is kept, so a later start() goes through its stop-and-retry path.
     */
    void stop(){    	   	

		ivRed.clearAnimation();
		karaoke.unregisterTimeReceiver();
		if (audioWorker != null) {
			audioWorker.forceStop();
		}
		
	}
    
    
    
    /**
     * Each call creates and registers a fresh receiver, paired with releaseReceiver in onPause.
     */
    void initReceiver()
    {
    	musicReceiver = new BroadcastReceiver() {
    		
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(action.equals("com.garreno.ntc.musicCurrentTime"))
				{
					// Each time update stops the flag bar, copies the text and millisecond
					// position, and redraws the label as current/total.
					if(currentTime!= null && totalTime !=null && currentTime.equals(totalTime))
					{
						scoreView.stopFlagBar();
						
						currentTime = intent.getExtras().getString("currentTimeString");
						currentTimeMs = intent.getExtras().getInt("currentTime");
						tvTime.setText(currentTime +"/"+totalTime);
					
					}
					else
					{
						scoreView.stopFlagBar();
						
						currentTime = intent.getExtras().getString("currentTimeString");
						currentTimeMs = intent.getExtras().getInt("currentTime");

						tvTime.setText(currentTime +"/"+totalTime);
					}
						
				}
				else if(action.equals("com.garreno.ntc.recordFinish"))
				{
					
					// Clearing audioWorker also cancels any pending retry in start(); a save path
					// of err closes with a toast, and any other path becomes a RecordData with the
					// duration and final score.
					proDialog.dismiss();
					DebugLog.clear();
					audioWorker = null;
					String saveUrl = intent.getStringExtra("record_save_path");
					if ("err".equals(saveUrl)) {
						Toast.makeText(KOKActivity.this,
			                    getString(R.string.card_not_exists_show), Toast.LENGTH_SHORT)
			                    .show();
						KOKActivity.this.finish();
					}else{
						DebugLog.info(saveUrl);
						RecordData record = new RecordData();
						record.songData = song;
						record.songUrl = saveUrl;
						record.duration = intent.getIntExtra("duration", 0);
						DebugLog.info("saved duration ms:" + record.duration);
						
						record.score = score;
						
						Intent i = new Intent(KOKActivity.this, RecordSuccessActivity.class);
						i.putExtra("current_record", record);
						//传入原始歌曲信息
						i.putExtra("extra_song_data", extraSong);
						KOKActivity.this.finish();
						startActivity(i);
					}			
				}
				//录制完成后开启等待对话框
				else if(action.equals("com.garreno.ntc.recordSaving"))
				{
					if (!proDialog.isShowing()) {
							proDialog.show();
					}
				}
				else if(action.equals("com.garreno.ntc.musicDuration"))
				{	
					totalTime = intent.getExtras().getString("durationString");
				}

				else if (intent.getAction().equals(
						Intent.ACTION_HEADSET_PLUG)) {
					// States 0 and 1 set isErrPhoneOn, which gates scoring, and the mixer's
					// headset flag; any other value, including -1 when the extra is absent,
					// changes nothing.
					int state = intent.getIntExtra("state", -1);  
					if (state == 0) { //拔出耳机
						if(audioWorker != null)
						if (audioWorker != null && audioWorker.getMixer() != null) {
							audioWorker.setErrPhoneOn(false);
							audioWorker.getMixer().setHeadsetOn(false);						
						}
					}
					else if (state == 1) { //插入耳机
						if(audioWorker != null)
						if (audioWorker != null && audioWorker.getMixer() != null) {	
							audioWorker.setErrPhoneOn(true);
							audioWorker.getMixer().setHeadsetOn(true);						
						}
					}
				}
				
			}
			
			
		};
		
		// Registered for the playback, duration, recording and headset broadcasts handled above.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.garreno.ntc.musicCurrentTime");
		intentFilter.addAction("com.garreno.ntc.musicDuration");
		intentFilter.addAction("com.garreno.ntc.recordFinish");
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction("com.garreno.ntc.recordSaving");
		
		registerReceiver(musicReceiver,  intentFilter);
		
    }
    
   
     /**
      * Called from onPause; onResume registers a new receiver each time, so the calls alternate.
      */
     void releaseReceiver(){
    	if (musicReceiver != null) {
    		unregisterReceiver(musicReceiver);
		}
    }
}
