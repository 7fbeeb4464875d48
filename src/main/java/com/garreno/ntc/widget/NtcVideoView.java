/*
 * Wraps a MediaPlayer in a RelativeLayout that stacks a SurfaceView under a full-size cover image,
 * with a centered play toggle and progress spinner on top. play() finds a source in videoPath or
 * recordUrl, calls prepareAsync and moves curState to STATE_PREPARING. startPlayback then sets
 * STATE_PLAYING, broadcasts the duration and starts a 150 ms timer task, while pause, stop, reset
 * and release move the state back to STATE_PAUSED or STATE_IDLE. Each MediaPlayer created is also
 * offered to the static playerQueue, which releaseExtraPlayers trims down to its newest entry.
 * Player and surface callbacks are handled by helper objects that reach private state through the
 * static accessors.
 */
package com.garreno.ntc.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garreno.ntc.R;
import com.garreno.ntc.audio.player.AudioWorker;
import com.garreno.ntc.kok.PlaySongActivity15;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import unnamed.DebugLog;
import unnamed.HttpRequest;
import unnamed.BufferingUpdateListener;
import unnamed.HideControlsRunnable;
import unnamed.HideControllerTask;
import unnamed.ImageInfoLoader;
import unnamed.PreparedListener;
import unnamed.ReviewToggleListener;
import unnamed.ThreadedTask;
import unnamed.TouchAreaExpander;
import unnamed.VideoCompletionListener;
import unnamed.VideoErrorListener;
import unnamed.VideoInfoCallback;
import unnamed.VideoInfoListener;
import unnamed.VideoSeekListener;
import unnamed.VideoSizeListener;
import unnamed.VideoSurfaceCallback;

public class NtcVideoView extends RelativeLayout 
{

	/**
	 * Shared by all instances. initPlayer offers each new player here, and releaseExtraPlayers
	 * polls from the head, oldest first, so the most recently created player is the one left.
	 */
	public static Queue<MediaPlayer> playerQueue = null;
	/**
	 * Overwritten by each instance's initViews with its Context cast to Activity.
	 * releaseExtraPlayers acts only when this is a PlaySongActivity15.
	 */
	public static Activity activity = null;
	
	private SurfaceView surfaceView = null;
	private SurfaceHolder surfaceHolder = null;
	private RecyclableImageView coverImage = null;
	public ToggleButton toggleButton = null;
	private Context context = null;
	private MediaPlayer mediaPlayer = null;
	private ProgressBar progressBar = null;

	private OnPreparedListener preparedListener = null;
	private OnBufferingUpdateListener bufferingListener = null;
	private OnVideoSizeChangedListener videoSizeListener = null;
	private OnCompletionListener completionListener = null;
	private OnErrorListener errorListener = null;
	private OnInfoListener infoListener = null;
	private OnSeekCompleteListener seekCompleteListener = null;
	private Callback surfaceCallback = null;
	
	private String shotUrl = null;
	private String recordUrl = null;
	private String videoPath = null;

	/**
	 * MODE_POPUP shows an enabled play toggle, while MODE_REMOTE, the default, disables and hides
	 * it. See setCurMode.
	 */
	private int curMode = MODE_REMOTE;
	private int duration = 0;
	/**
	 * Last playback position in milliseconds sent to listeners. It is kept when getCurrentPosition
	 * returns 0 or less, and it is reset to 0 whenever the player is released.
	 */
	private int currentPosition = 0;

	private Timer progressTimer = null;
	private TimerTask progressTask = null;

	/**
	 * Normal path: IDLE, then PREPARING from play, then PLAYING from startPlayback, then PAUSED
	 * from pausePlayback, and back to PLAYING on the next play.
	 */
	public int curState = STATE_IDLE;
	public final static int STATE_IDLE = 102;
	public final static int STATE_PLAYING = 101;
	public final static int STATE_PREPARING = 100;
	public final static int STATE_PAUSED = 103;

	private final static int MODE_POPUP = 1;
	private final static int MODE_REMOTE = 2;

	private Handler handler = null;
	
	public NtcVideoView(Context context) 
	{
		super(context);
		this.context = context;
		initViews();
	}

	public NtcVideoView(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	public NtcVideoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	// Static accessors for the unnamed listeners and runnables; getHandler(NtcVideoView) overloads View.getHandler().
	public static Handler getHandler(NtcVideoView v) { return v.handler; }
	public static Context peekContext(NtcVideoView v) { return v.context; }
	public static RecyclableImageView getCoverImage(NtcVideoView v) { return v.coverImage; }
	public static int getCurMode(NtcVideoView v) { return v.curMode; }
	public static MediaPlayer getMediaPlayer(NtcVideoView v) { return v.mediaPlayer; }
	public static ProgressBar getProgressBar(NtcVideoView v) { return v.progressBar; }
	public static SurfaceHolder getSurfaceHolder(NtcVideoView v) { return v.surfaceHolder; }
	public static SurfaceView getSurfaceView(NtcVideoView v) { return v.surfaceView; }
	public static String getVideoPath(NtcVideoView v) { return v.videoPath; }
	public static void setVideoPathOf(NtcVideoView v, String path) { v.setVideoPath(path); }
	public static void assignVideoPath(NtcVideoView v, String path) { v.videoPath = path; }
	public static void initPlayerOf(NtcVideoView v) { v.initPlayer(); }
	public static void startPlaybackOf(NtcVideoView v) { v.startPlayback(); }
	public static void finishPlaybackOf(NtcVideoView v) { v.finishPlayback(); }
	public static void sendCurrentTime(NtcVideoView v) { v.sendCurrentTimeBroadcast(); }

	/**
	 * All three constructors run this. Child order matters: surfaceView and coverImage are both
	 * full size, and the cover is added second, so it hides the video until it is made invisible.
	 * The toggle and spinner are added last and centered, so they draw on top. A MediaPlayer is
	 * created here, before any source is known.
	 */
	private void initViews()
	{
		activity = (Activity)context;
		handler = new Handler();
		
		surfaceView = new SurfaceView(context);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		attachSurfaceCallback();
		
		toggleButton = new ToggleButton(context);
		toggleButton.setBackgroundResource(R.drawable.selector_video_play);
		toggleButton.setOnCheckedChangeListener(new ReviewToggleListener(this));
		
		coverImage = new RecyclableImageView(context,"ntcvideoview");
		coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		coverImage.setBackgroundResource(R.drawable.time_line_default_picture);
		coverImage.setVisibility(View.VISIBLE);
		
		progressBar = new ProgressBar(context);
		progressBar.setVisibility(View.INVISIBLE);
		
		LayoutParams par = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		addView(surfaceView, par);
		addView(coverImage, par);
		
		LayoutParams par2 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		par2.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(toggleButton,par2);
		addView(progressBar,par2);
		
		// Empty texts keep the ToggleButton from drawing its on and off labels over the selector
		// background.
		toggleButton.setTextOff("");
		toggleButton.setTextOn("");
		toggleButton.setText("");
		
		initPlayer();
	}
	
	/**
	 * Runs HideControllerTask at once and then every 150 ms on the Timer's own thread, not the UI
	 * thread. Each call creates a new Timer, and only stopProgressTimer cancels the previous one.
	 */
	private void startProgressTimer()
	{
		progressTimer = new Timer();
		progressTask = new HideControllerTask(this);
		progressTimer.schedule(progressTask, 0, 150);
	}
	/**
	 * Can run when nothing is scheduled, because both fields are null-checked. The timer field is
	 * cleared, so a second call skips it.
	 */
	private void stopProgressTimer()
	{
		if (progressTask != null) 
		{
			progressTask.cancel();
		}
		if (progressTimer != null) 
		{
			progressTimer.purge();
			progressTimer.cancel();
			progressTimer = null;
		}
	}

	/**
	 * Creates a fresh MediaPlayer, queues it and attaches all seven listeners before any source is
	 * set. If videoPath is still set, for example after resetPlayer released the old player, that
	 * source is applied again. A failure clears videoPath, so play() falls back to recordUrl or
	 * shows the damaged-video toast.
	 */
	private void initPlayer()
	{
		if(playerQueue == null)
		{
			playerQueue = new LinkedBlockingQueue<MediaPlayer>();
		}
		mediaPlayer = new MediaPlayer();
		if(mediaPlayer != null)
		{
			playerQueue.offer(mediaPlayer);
		}
		attachPreparedListener();
		attachBufferingListener();
		attachVideoSizeListener();
		attachCompletionListener();
		attachInfoListener();
		attachSeekListener();
		attachErrorListener();
		if(!TextUtils.isEmpty(videoPath))
		{
			try 
			{
				mediaPlayer.setDataSource(videoPath);
			} 
			catch (Exception e) 
			{
				videoPath = null;
				return;
			}
		}
	}
	
	private void attachInfoListener()
	{
		infoListener = new VideoInfoListener(this);
		mediaPlayer.setOnInfoListener(infoListener);
	}
	
	private void attachSeekListener()
	{
		seekCompleteListener = new VideoSeekListener(this);
		mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
	}

	private void attachErrorListener()
	{
		errorListener = new VideoErrorListener(this);
		mediaPlayer.setOnErrorListener(errorListener);
	}
	
	private void attachSurfaceCallback()
	{
		surfaceCallback = new VideoSurfaceCallback(this);
		surfaceHolder.addCallback(surfaceCallback);
	}
	
	private void attachCompletionListener()
	{
		completionListener = new VideoCompletionListener(this);
		mediaPlayer.setOnCompletionListener(completionListener);
	}
	
	private void attachVideoSizeListener()
	{
		videoSizeListener = new VideoSizeListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
	}
	
	private void attachBufferingListener()
	{
		bufferingListener = new BufferingUpdateListener(this);
		mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
	}
	
	/**
	 * Sends nothing unless the state is PREPARING or PLAYING and the player reports that it is
	 * playing. Progress is a whole percent: a position of 45000 ms with a duration of 180000 ms
	 * gives 45000*100/180000 = 25. A duration of 0 sends 0 instead of dividing. Any exception is
	 * swallowed.
	 */
	private void sendCurrentTimeBroadcast()
	{
		try 
		{
			if(curState != STATE_IDLE && curState != STATE_PAUSED)
			{
				if(mediaPlayer != null)
				{
					if(mediaPlayer.isPlaying())
					{
						currentPosition = (mediaPlayer.getCurrentPosition() > 0 ? mediaPlayer.getCurrentPosition() : currentPosition);
						Intent intent = new Intent("com.garreno.ntc.musicCurrentTime");  
						intent.putExtra("currentTime", currentPosition);  
						intent.putExtra("currentTimeString", AudioWorker.getTotalTimeInString(currentPosition));  
						if(duration > 0)
						{
							intent.putExtra("currentProgress",(currentPosition * 100) / duration);
						}
						else
						{
							intent.putExtra("currentProgress", 0);
						}
						context.sendBroadcast(intent); 
					}
				}
			}
		} 
		catch (Exception e) 
		{
			return;
		}
	}
	
	/**
	 * Sends the duration read in startPlayback. The value is 0 until a player has been started.
	 */
	private void sendDuration()
	{
		Intent intent = new Intent("com.garreno.ntc.musicDuration");  
		intent.putExtra("duration", duration);  
		intent.putExtra("durationString", AudioWorker.getTotalTimeInString(duration));  
		context.sendBroadcast(intent); 
	}
	
	/**
	 * A null path is ignored. videoPath is stored before setDataSource, so it stays set if that
	 * call throws.
	 */
	private void setVideoPath(String path) 
	{
		if(path != null)
		{
			videoPath = path;
			if(mediaPlayer != null)
			{
				try 
				{
					DebugLog.clear();
					mediaPlayer.setDataSource(videoPath);
				} 
				catch (IllegalArgumentException e) 
				{
					return;
				} 
				catch (IllegalStateException e) 
				{
					return;
				} 
				catch (IOException e) 
				{
					return;
				}
			}
		}
	}
	
	/**
	 * currentPosition is set to duration first, so a last time broadcast starts from the full
	 * length. That broadcast goes out only if the player is still playing, and a positive
	 * getCurrentPosition replaces the value. After playFinish is sent, the player is stopped,
	 * released and nulled, so the next play() builds a new one through initPlayer.
	 */
	private void finishPlayback()
	{
		currentPosition = duration;
		sendCurrentTimeBroadcast();
		Intent intent = new Intent("com.garreno.ntc.playFinish");  
		context.sendBroadcast(intent);
		stopPlayback();
		curState = STATE_IDLE;
		mediaPlayer.release();
		mediaPlayer = null;
		currentPosition = 0;
	}
	
	/**
	 * Requests recordUrl on a ThreadedTask tagged refreshMv. The response goes to
	 * VideoInfoCallback, which holds this view and the context.
	 */
	private void fetchRemoteRecord()
	{
		VideoInfoCallback callback = new VideoInfoCallback(this,context);
		HttpRequest request = new HttpRequest();
		request.setUrl(recordUrl);
		request.setTag("refreshMv");
		new ThreadedTask(request, callback).performRequest();
	}
	
	/**
	 * Only a PLAYING view becomes PAUSED, and its player stays prepared, so a later play() resumes
	 * it through startPlayback. Any other state falls through to stopPlayback.
	 */
	public void pausePlayback()
	{
		DebugLog.clear();
		try 
		{
			if(curState == STATE_PLAYING)
			{
				curState = STATE_PAUSED;
				stopProgressTimer();
				if(mediaPlayer != null)
				{
					if(mediaPlayer.isPlaying())
					{
						mediaPlayer.pause();
					}
				}
			}
			else
			{
				stopPlayback();
			}
		} 
		catch (Exception e)
		{
			return;
		}
	}
	
	/**
	 * Does not release the player. Only PLAYING is changed to IDLE, so PREPARING and PAUSED stay
	 * as they are. The cover is shown again in every mode, and the toggle only in MODE_POPUP.
	 */
	public void stopPlayback()
	{
		DebugLog.clear();
		stopProgressTimer();
		try
		{
			if(curState == STATE_PLAYING)
			{
				curState = STATE_IDLE;
			}
			if(mediaPlayer != null)
			{
				if(mediaPlayer.isPlaying())
				{
					mediaPlayer.stop();
				}
			}
			if(curMode == MODE_POPUP)
			{
				toggleButton.setVisibility(View.VISIBLE);
			}
			coverImage.setVisibility(View.VISIBLE);
		} 
		catch (Exception e) 
		{
			return;
		}
	}

	public void play()
	{
		DebugLog.info("curState:"+curState);
		// Calls made while preparing or playing are ignored, so a preparation already running is
		// not restarted.
		if(curState == STATE_PREPARING || curState == STATE_PLAYING)
		{
			return;
		}
		if(curState == STATE_PAUSED)
		{
			DebugLog.clear();
			startPlayback();
		}
		else
		{
			if(mediaPlayer == null)
			{
				DebugLog.clear();
				initPlayer();
			}
			
			if(TextUtils.isEmpty(videoPath))
			{
				DebugLog.clear();
				if(!TextUtils.isEmpty(recordUrl))
				{
					if(recordUrl.startsWith("http://"))
					{
						DebugLog.clear();
						fetchRemoteRecord();
						return;
					}
					else
					{
						videoPath = recordUrl;
						DebugLog.info("videoPath:"+videoPath);
						try 
						{
							// Paths under /data are opened here and passed as a file descriptor,
							// so the media player can read app-private files it could not open by
							// path. The stream is closed as soon as setDataSource returns.
							if(videoPath.startsWith("/data"))
							{
								FileInputStream s = new FileInputStream(new File(videoPath));
								try
								{
									mediaPlayer.setDataSource(s.getFD());
								}
								finally
								{
									s.close();
								}
							}
							else
							{
								mediaPlayer.setDataSource(videoPath);
							}
						} 
						catch (IllegalArgumentException e) 
						{
							videoPath = null;
						} 
						catch (IllegalStateException e) 
						{
							videoPath = null;
						} 
						catch (IOException e) 
						{
							videoPath = null;
						}
					}
				}
			}

			try 
			{
				// Preparation starts only when a source is set. The spinner is shown and the state
				// stays PREPARING until the prepared listener attached in attachPreparedListener
				// is called.
				if(mediaPlayer != null && !mediaPlayer.isPlaying() && !TextUtils.isEmpty(videoPath))
				{
					DebugLog.clear();
					progressBar.setVisibility(View.VISIBLE);
					curState = STATE_PREPARING;
					try 
					{
						DebugLog.info("preparing:"+videoPath);
						mediaPlayer.prepareAsync();
					} 
					catch (Exception e) 
					{
						// prepareAsync throws when the player is not in a state that allows it,
						// for example when it is already prepared. In that case playback is
						// started directly.
						startPlayback();
					}
				}
				if(curMode == MODE_POPUP)
				{
					toggleButton.setVisibility(View.INVISIBLE);
				}
				// Reached with an empty videoPath when no source was found or setDataSource
				// failed. Only the toast is shown, and the state is left unchanged.
				if(TextUtils.isEmpty(videoPath))
				{
					Toast.makeText(context, context.getString(R.string.video_damaged), Toast.LENGTH_SHORT).show();
				}
			} 
			catch (Exception e) 
			{
				return;
			}
		}
	}
	
	private void startPlayback()
	{
		try 
		{
			// PLAYING is set before anything that can throw, so the catch can roll it back to
			// IDLE. The duration must be read after start and before sendDuration.
			curState = STATE_PLAYING;
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.start();
			duration = mediaPlayer.getDuration();
			sendDuration();
			startProgressTimer();
			coverImage.postDelayed(new HideControlsRunnable(this), 1000);
		} 
		catch (Exception e) 
		{
			curState = STATE_IDLE;
			return;
		}
	}
	
	public void setCurState(int state)
	{
		curState = state;
	}
	
	public void clearVideoPath()
	{
		videoPath = null;
	}
	
	/**
	 * Releases the player and clears mediaPlayer so the next play() builds a new one.
	 */
	public void resetPlayer()
	{
		DebugLog.clear();
		stopProgressTimer();
		curState = STATE_IDLE;
		try 
		{
			if(mediaPlayer != null)
			{
				if(mediaPlayer.isPlaying())
				{
					mediaPlayer.stop();
				}
			}
			// videoPath is kept, so the next play() creates a player in initPlayer that applies
			// the same source again.
			if(mediaPlayer != null)
			{
				mediaPlayer.release();
				mediaPlayer = null;
				currentPosition = 0;
			}
		} 
		catch (Exception e) 
		{
			return;
		}
	}
	
	// Releases every queued player except the newest; on back, also pauses the remaining one
	public void releaseExtraPlayers()
	{
		if(activity != null)
		{
			if(activity instanceof PlaySongActivity15)
			{
				if(playerQueue != null)
				{
					try 
					{
						// For a queue of three players, the loop polls and releases the two
						// oldest, and the newest stays queued. Players that are playing are muted
						// and paused before they are stopped.
						while(playerQueue.size() > 1)
						{
							MediaPlayer mp = playerQueue.poll();
							if(mp != null)
							{
								if(mp.isPlaying())
								{
									mp.setVolume(0, 0);
									mp.pause();
									mp.stop();
								}
								mp.release();
							}
						}
						
						// When the activity's onBack flag is set, the one remaining player is
						// muted and paused but not released.
						if(((PlaySongActivity15)activity).onBack)
						{
							if(playerQueue.size() == 1)
							{
								MediaPlayer mp = playerQueue.peek();
								if(mp != null)
								{
									if(mp.isPlaying())
									{
										mp.setVolume(0, 0);
										mp.pause();
									}
								}
							}
						}
					} 
					catch (Exception e) 
					{
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Goes through stopPlayback first, then releases the player, forces IDLE whatever the previous
	 * state was, and shows the cover.
	 */
	public void releasePlayer()
	{
		stopPlayback();
		if(mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
			currentPosition = 0;
		}
		curState = STATE_IDLE;
		coverImage.setVisibility(View.VISIBLE);
		stopProgressTimer();
	}
	
	void attachPreparedListener()
	{
		preparedListener = new PreparedListener(this);
		mediaPlayer.setOnPreparedListener(preparedListener);
	}
	
	/**
	 * Any value other than MODE_POPUP behaves like MODE_REMOTE. In popup mode, a TouchAreaExpander
	 * is posted to run later on the UI thread.
	 */
	public void setCurMode(int mode)
	{
		curMode = mode;
		if(curMode == MODE_POPUP)
		{
			toggleButton.setEnabled(true);
			toggleButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			NtcVideoView.this.post(new TouchAreaExpander(this));
		}
		else
		{
			toggleButton.setEnabled(false);
			toggleButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
	}

	public void setRecordUrl(String recordUrl) 
	{
		DebugLog.info("recordUrl:"+recordUrl);
		this.recordUrl = recordUrl;
	}

	public void setShotUrl(String shotUrl)
	{
		if(shotUrl != null)
		{
			if(!TextUtils.isEmpty(shotUrl))
			{
				this.shotUrl = shotUrl;

				if(shotUrl.startsWith("http://"))
				{
					Bundle b = new Bundle();
					b.putInt("shotCut", coverImage.getId());
					coverImage.setImageInfo(shotUrl, b);
				}
				else
				{
					handler.post(new ImageInfoLoader(this,shotUrl));
				}
				
			}
		}
	}
}
