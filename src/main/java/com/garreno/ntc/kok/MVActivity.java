/*
 * Records a karaoke music video: a camera preview runs on a SurfaceView while an AudioWorker plays
 * the track, per-word scores from a FlagBar add up to a total, and the camera clip is then muxed
 * with the saved audio and handed to PublishMVActivity. The done button drives a take through
 * start() and startAudioWorker(), which sets shooting. The next preview frame in RRPreviewCallBack
 * saves a cover JPEG and calls startMr(), which prepares the MediaRecorder and starts audio and
 * video together. Broadcasts handled by the receiver from initReceiver() then drive the timer, the
 * button states and the save through doSave(). Camera, recorder and flags such as isRecording,
 * stopping and prePress are shared fields that many methods read and reset, so prepareCam() must
 * run before recording and stopMr() before releaseCamera().
 */
package com.garreno.ntc.kok;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garreno.ntc.audio.player.AudioWorker;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.parser.SongData;
import com.garreno.ntc.widget.Karaoke;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseCache;
import unnamed.CommonUtils;
import unnamed.DebugLog;
import unnamed.ScoreListener;
import unnamed.ScoreTracker;
import unnamed.FlagBar;
import unnamed.VideoMuxer;

public class MVActivity extends RRBaseActivity {
	/**
	 * Message codes for handler: UPDATE_SCORE redraws the total score, UPDATE_UI resets views
	 * through resetUIData(), and UPDATE_LINE_SCORE carries a line average in arg1.
	 */
	final int UPDATE_SCORE = 0; 
	final int UPDATE_LINE_SCORE = 1; 
	final int UPDATE_UI = 3; 
	
	PowerManager.WakeLock wakeLock;

	/**
	 * Preferred recording size; getBestVideoSize() takes it only when the camera lists exactly
	 * 640x480, otherwise it falls back to the nearest 4:3 size.
	 */
	final int EXPECT_VIDEO_WIDTH = 640;
	final int EXPECT_VIDEO_HEIGHT = 480;

	final String WAKE_LOCK_TAG = "TORCH_WAKE_LOCK";
	/**
	 * Preference keys that cache the chosen size and frame rate per facing, the facing choice and
	 * the front camera id, so later sessions skip the searches in getBestVideoSize(), getFps() and
	 * findFrontCamId().
	 */
	final String BACK_VIDEO_WIDTH = "back_video_width";
	final String BACK_VIDEO_HEIGHT = "back_video_height";
	final String FRONT_VIDEO_WIDTH = "front_video_width";
	final String FRONT_VIDEO_HEIGHT = "front_video_height";
	final String BACK_VIDEO_FPS = "back_video_fps";
	final String FRONT_VIDEO_FPS = "front_video_fps";
	final String VIDEO_IS_USE_FRONT_CAM = "video_is_use_front_cam";
	final String VIDEO_FRONT_CAM_ID = "video_is_front_cam_id";

	// 全局视图
	View topView = null;
	Karaoke karaoke = null;
	ToggleButton btnSwitch = null;
	ToggleButton btnDone = null;
	Button btnRestart = null;
	Button btnBack = null;
	Button btnFlash = null;
	Button btnSwitchCamera = null;
	TextView tvTime = null;
	TextView tvSongTitle = null;
	TextView tvTotalScore = null;
	TextView tvLineScore = null;
	OnClickListener onClickListener = null;
	ImageView ivRed = null;
	AlphaAnimation animAlpha = null;
	ProgressDialog proDialog = null;
	AlertDialog recordFinishDialog = null;
	AlertDialog finishDialog = null;
	SurfaceView surfaceView = null;
	SurfaceHolder surfaceHolder = null;
	SurfaceHolder.Callback sfCallback = null;
	MVActivity hostActivity = null;
	BroadcastReceiver musicReceiver = null;

	// 与音频播放器相关对象
	AudioWorker audioWorker = null;
	/**
	 * Playback position from the musicCurrentTime broadcast, kept as label text and as
	 * milliseconds; 1000 ms enables the buttons and 3000 ms allows restart() and clears stopping.
	 */
	String currentTime = null;
	int currentTimeMs = 0;
	String totalTimeInStr = null;
	Handler handler = null;
	SongData song = null;
	FlagBar flagBar = null;

	ScoreListener barListener = null;

	// 分数计算
	int score = 0;
	/**
	 * Running sum and count of word scores in the current lyric line; onScored() turns them into a
	 * line average and resets both when the tracker reports the line ready.
	 */
	int singleLineScoreSum = 0;
	int wordScoredLineCount = 0;

	// 录制相关
	MediaRecorder mediaRecorder = null;
	String outputPath = null;
	Camera camera = null;
	/**
	 * True from mediaRecorder.start() in startMr() until a stop; startMr() reads it to choose
	 * between starting and stopping.
	 */
	boolean isRecording = false;
	boolean isUsingFront = false;

	/**
	 * Camera id opened when isUsingFront is set; -1 means there is no front camera to switch to,
	 * and the switch button is then hidden in initView() and onResume().
	 */
	int frontCamId = 1;
	int fps = 10;
	int videoW = 0;
	int videoH = 0;

	/**
	 * Set by isBelow23() when SDK_INT is 8 or lower; opening a camera by id, the fps lookup,
	 * orientation hints and camera switching are then skipped.
	 */
	boolean isBelow23 = false;
	/**
	 * Cover frame built in onPreviewFrame(); it is recycled and cleared as soon as it has been
	 * saved.
	 */
	Bitmap mBitmap = null;

	String strScoreFormat = null;
	/**
	 * Guards doSave() so that a repeated recordFinish broadcast builds only one record and one mux
	 * job; start() clears it for the next take.
	 */
	boolean saving = false;

	// 特性支持
	boolean isSupportTorch = false;
	boolean isSupportAutoFocus = false;

	/**
	 * Last torch choice made in switchTorch(); restart() reads "on" to turn the torch back on
	 * after the camera is reopened.
	 */
	String preFlashMode = null;

	/**
	 * Time of the latest start; getStartToNowDuration() counts from it for the guard that ignores
	 * back presses early in a take.
	 */
	long kStartTime = 0;
	/**
	 * Set in onPause() when the save confirmation was open; onResume() then shows a save-error
	 * toast, and start() clears it.
	 */
	boolean savingerr = false;
	
	/**
	 * Time of the last press, accepted or not, and also bumped during camera and recorder work;
	 * pressClock() rejects any press within pressLimit ms of it.
	 */
	long prePress = 0;
	long pressLimit = 1000;
	
	/**
	 * Set when stopMr() stops the recorder so the stop happens once; cleared once playback passes
	 * 3 s and in onPause(). restart() does nothing while it is set.
	 */
	boolean stopping = false;
	/**
	 * Armed by startAudioWorker(); the first preview frame that sees it captures the cover, starts
	 * recording and clears it.
	 */
	boolean shooting = false;

	/**
	 * Preview callback installed by prepareCam(); it ignores every frame until shooting is set,
	 * then turns that one frame into the cover image and starts recording.
	 */
	class RRPreviewCallBack implements Camera.PreviewCallback {
		public void onPreviewFrame(byte[] data, Camera camera) {
			// shooting的目的就是让startMr只在拍摄照片结束后调用
			if (shooting) {
				// Cleared at once so that only this frame is captured and startMr() runs once per
				// start.
				shooting = false;
				prePress = System.currentTimeMillis();
				Camera.Parameters parameters = camera.getParameters();
				int imageFormat = parameters.getPreviewFormat();

				// NV21 and YUY2 frames go through the manual decoder; JPEG and RGB_565 data are
				// decoded by BitmapFactory.
				switch (imageFormat) {
				case ImageFormat.NV21:
				case ImageFormat.YUY2: {
					int w = parameters.getPreviewSize().width;
					int h = parameters.getPreviewSize().height;

					// Sized by data.length, which for an NV21 frame is w*h*3/2 (460800 for
					// 640x480), so it holds more than the w*h ints createBitmap reads.
					int[] colors = new int[data.length];

					MVActivity.decodeYUV420SP(colors, data, w, h);
					mBitmap = Bitmap.createBitmap(colors, w, h,
							Bitmap.Config.RGB_565);
				}
					break;
				case ImageFormat.JPEG:
				case ImageFormat.RGB_565:
					mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					break;
				}

				// setTransform()
				if (!isUsingFront) {
					// The frame is turned upright for the portrait screen: 90 degrees for the rear
					// camera, and for the front camera 270 by default, with 90 or 0 for two model
					// families matched by substrings of Build.MODEL.
					mBitmap = MVActivity.setTransform(mBitmap, 90);
				} else {
					String sysModel = Build.MODEL.toLowerCase().trim();
					if (sysModel.contains("meizu")) {
						mBitmap = MVActivity.setTransform(mBitmap, 90);
					} else if (sysModel.contains("dakele mc001")) {
						mBitmap = MVActivity.setTransform(mBitmap, 0);

					} else {
						mBitmap = MVActivity.setTransform(mBitmap, 270);
					}
				}
				// The cover goes to recordPath/new.jpg, which doSave() later attaches as
				// mvCoverImage; prePress is bumped around the save and startMr() so that presses
				// stay blocked for pressLimit afterwards.
				saveJpg(mBitmap, KOKApplication.recordPath + "/" + "new.jpg");
				prePress = System.currentTimeMillis();
				mBitmap.recycle();
				mBitmap = null;
				prePress = System.currentTimeMillis();
				startMr();
			}
		}
	};

	/**
	 * Converts an NV21 frame into packed ARGB ints, one per pixel in row order. The frame is a
	 * full Y plane of width*height bytes followed by interleaved V,U pairs at half resolution in
	 * both directions. uvp restarts each row at frameSize + (j/2)*width, so rows 0 and 1 read the
	 * same pairs, and a new pair is read at every even column, so each pair covers a 2x2 block.
	 */
	public static void decodeYUV420SP(int[] rgba, byte[] yuv420sp, int width,
			int height) {
		final int frameSize = width * height;
		int y1192 = 0;
		int r = 0;
		int g = 0;
		int b = 0;
		for (int j = 0, yp = 0; j < height; j++) {
			int uvp = frameSize + (j >> 1) * width;
			int u = 0;
			int v = 0;
			for (int i = 0; i < width; i++, yp++) {
				// Luma is offset by 16 and floored at 0; chroma values are centred on 128.
				int y = (0xff & ((int) yuv420sp[yp])) - 16;
				if (y < 0) {
					y = 0;
				}
				if ((i & 1) == 0) {
					v = (0xff & yuv420sp[uvp++]) - 128;
					u = (0xff & yuv420sp[uvp++]) - 128;
				}

				// Fixed-point math with coefficients scaled by 1024, and clamping to 262143 (2^18
				// - 1) keeps each channel within 0..255 after the shifts. Example: y byte 235
				// gives 219 after the offset, and with u = v = 0 every channel is 1192*219 =
				// 261048, which shifts down to 254.
				y1192 = 1192 * y;
				r = (y1192 + 1634 * v);
				g = (y1192 - 833 * v - 400 * u);
				b = (y1192 + 2066 * u);

				r = r < 0 ? 0 : (r > 262143 ? 262143 : r);
				g = g < 0 ? 0 : (g > 262143 ? 262143 : g);
				b = b < 0 ? 0 : (b > 262143 ? 262143 : b);

				// Each shift moves bits 10-17 of its channel into place: r<<6 into bits 16-23,
				// g>>2 into bits 8-15 and b>>10 into bits 0-7, with alpha forced to 0xff.
				rgba[yp] = 0xff000000 | ((r << 6) & 0xff0000)
						| ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
				// rgba, divide 2^10 ( >> 10)
			}
		}
	}

	/**
	 * Finds the front camera id and caches it in preferences. With one camera or fewer, the rear
	 * camera is forced and the id is -1. A stored value above 0 is reused; otherwise the cameras
	 * are scanned for the first front-facing one and the result is stored.
	 */
	@TargetApi(9)
	private void findFrontCamId() {
		if (isBelow23) {
			frontCamId = -1;
		}
		else {
			DebugLog.info("cameras " + Camera.getNumberOfCameras());
			if (Camera.getNumberOfCameras() <= 1) {
				isUsingFront = false;
				frontCamId = -1;
			} else {
				if (KOKApplication.preference
						.getInt(VIDEO_FRONT_CAM_ID) <= 0){
					for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
						CameraInfo info = new CameraInfo();
						Camera.getCameraInfo(i, info);
						if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
							frontCamId = i;
							// 有发现前置摄像头，退出
							break;
						}
					}
					KOKApplication.preference
								.putInt(VIDEO_FRONT_CAM_ID, frontCamId);
				}
				else {
					frontCamId = KOKApplication.preference
							.getInt(VIDEO_FRONT_CAM_ID);
				}
			}
		}
	}

	/**
	 * Builds the quit-while-recording dialog on first use and then reuses it. Confirming runs
	 * stop() before finish() so that recorder, camera and audio are released first. The isShowing
	 * check keeps repeated back presses from stacking the dialog.
	 */
	final void finishConfirm() {
		if (null == finishDialog) {
			AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
			builder.setMessage(R.string.finish_confirm);
			builder.setTitle(R.string.confirm);
			builder.setPositiveButton(R.string.i_know_confirm,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							stop();
							hostActivity.finish();
						}
					});
			builder.setNegativeButton(R.string.no_confirm,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			finishDialog = builder.create();
		}
		if (!finishDialog.isShowing()) {
			finishDialog.show();
		}
	}

	/**
	 * Returns {width, height} for the current facing, from preferences when cached. Otherwise
	 * 640x480 wins if listed, else the nearest 4:3 size is used, and the result is cached for next
	 * time.
	 */
	@TargetApi(9)
	private int[] getBestVideoSize(Camera.Parameters parameters) {
		int[] resultSize = new int[2];
		if (isUsingFront) {
			// find front cam's value in preference
			if (KOKApplication.preference.getInt(FRONT_VIDEO_WIDTH) > 0) {
				resultSize[0] = KOKApplication.preference
						.getInt(FRONT_VIDEO_WIDTH);
				resultSize[1] = KOKApplication.preference
						.getInt(FRONT_VIDEO_HEIGHT);
				DebugLog.info("find size from preference w:"
						+ resultSize[0] + " h:" + resultSize[1]);
				return resultSize;
			}
		} else {
			// find rear cam's value in preference
			if (KOKApplication.preference.getInt(BACK_VIDEO_WIDTH) > 0) {
				resultSize[0] = KOKApplication.preference
						.getInt(BACK_VIDEO_WIDTH);
				resultSize[1] = KOKApplication.preference
						.getInt(BACK_VIDEO_HEIGHT);
				DebugLog.info("find size from preference w:"
						+ resultSize[0] + " h:" + resultSize[1]);
				return resultSize;
			}
		}

		List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
		List<Integer> closeIdx = new ArrayList<Integer>();

		// Fallback search: a size joins closeIdx when its aspect ratio is at least as close to 4:3
		// as the best seen so far, and dis then shrinks to its distance. Example: for 800x480,
		// 320x240 and 1280x720 in that order, 800x480 (distance 0.333) and 320x240 (distance 0)
		// are kept and 1280x720 (distance 0.444) is not.
		float expectAr = 4.0f / 3.0f;
		float dis = 100.0f;
		int idx = -1;
		for (int i = 0; i < sizeList.size(); i++) {
			if (EXPECT_VIDEO_WIDTH == sizeList.get(i).width
					&& EXPECT_VIDEO_HEIGHT == sizeList.get(i).height) {
				resultSize[0] = EXPECT_VIDEO_WIDTH;
				resultSize[1] = EXPECT_VIDEO_HEIGHT;
				idx = i;
				break;
			} else {
				float ar = (float) sizeList.get(i).width
						/ sizeList.get(i).height;

				if ((Math.abs(expectAr - ar) <= dis)) {
					closeIdx.add(i);
					dis = Math.abs(expectAr - ar);
				}
			}
		}

		// 尝试在closeIdx中找宽最小的
		if (-1 == idx) {
			// Starting from the first kept size, the narrowest kept size wins, so the example
			// above yields 320x240.
			resultSize[0] = sizeList.get(closeIdx.get(0)).width;
			resultSize[1] = sizeList.get(closeIdx.get(0)).height;
			for (int i : closeIdx) {
				if (resultSize[0] > sizeList.get(i).width) {
					resultSize[0] = sizeList.get(i).width;
					resultSize[1] = sizeList.get(i).height;
				}
			}
		}

		if (isUsingFront) {
			KOKApplication.preference.putInt(FRONT_VIDEO_WIDTH,
					resultSize[0]);
			KOKApplication.preference.putInt(FRONT_VIDEO_HEIGHT,
					resultSize[1]);
		} else {
			KOKApplication.preference.putInt(BACK_VIDEO_WIDTH,
					resultSize[0]);
			KOKApplication.preference.putInt(BACK_VIDEO_HEIGHT,
					resultSize[1]);
		}
		DebugLog.info("get video size by cmp w:" + resultSize[0] + " h:"
				+ resultSize[1]);
		return resultSize;
	}

	/**
	 * Returns the preview frame rate for the current facing, from preferences when cached.
	 * Otherwise each supported range, reported in thousandths of a frame, is scaled down in place,
	 * and the midpoint of the last range in the list is kept and capped at 24. Example: a last
	 * range of 15000-30000 gives (15+30)/2 = 22.
	 */
	@TargetApi(9)
	private int getFps(Camera.Parameters parameters) {
		int value = 0;
		if (isUsingFront) {
			// find front cam's value in preference
			if (KOKApplication.preference.getInt(FRONT_VIDEO_FPS) > 0) {
				value = KOKApplication.preference
						.getInt(FRONT_VIDEO_FPS);
				return value;
			}
		} else {
			// find rear cam's value in preference
			if (KOKApplication.preference.getInt(BACK_VIDEO_FPS) > 0) {
				value = KOKApplication.preference
						.getInt(BACK_VIDEO_FPS);
				return value;
			}
		}

		List<int[]> fpsList = parameters.getSupportedPreviewFpsRange();
		for (int[] range : fpsList) {
			range[0] /= 1000;
			range[1] /= 1000;
			value = (range[0] + range[1]) / 2;
		}
		
		value = value > 24 ? 24 : value;

		if (isUsingFront) {
			KOKApplication.preference.putInt(FRONT_VIDEO_FPS, value);
		}

		else {
			KOKApplication.preference.putInt(BACK_VIDEO_FPS, value);
		}
		return value;
	}

	/**
	 * One listener serves all six buttons and dispatches on the clicked view. Every branch except
	 * the audio switch goes through pressClock(), so a press within pressLimit (1000 ms) of the
	 * last one, or of camera work that bumped prePress, is ignored.
	 */
	private void initClickListener() {
		onClickListener = new OnClickListener() {
			public void onClick(View v) {
				if (v.equals(btnSwitch)) {
					MobclickAgent.onEvent(MVActivity.this,
							"k_kmv_original");
					if (audioWorker != null) {
						audioWorker.switchAudio();
					}
				} else if (v.equals(btnDone)) {
					if(pressClock()){
						// 停止键盘响应。
						btnDone.setEnabled(false);
						btnRestart.setEnabled(false);

						// The toggle has already flipped when onClick runs: checked means start a
						// take, unchecked means finish it after confirmation. The buttons disabled
						// above come back through the receiver after 1 s of playback, or through
						// the confirmation dialog's negative button.
						if (btnDone.isChecked()) {
							MobclickAgent.onEvent(MVActivity.this,
									"k_kmv_start");
							currentTimeMs = 0;
							
							start();
							// Torch and camera switch stay hidden for the whole take; the save
							// dialog and onResume() show them again.
							btnFlash.setVisibility(View.INVISIBLE);
							btnSwitchCamera.setVisibility(View.INVISIBLE);
						} else {
							MobclickAgent.onEvent(MVActivity.this,
									"k_kmv_finish");

							recordFinishConfirm();
						}
					}
				} else if (v.equals(btnBack)) {
					if(pressClock()){
						MobclickAgent.onEvent(MVActivity.this,
								"k_kmv_back", "custom_back");
						// 保证按早了不退，不会按着按着点开始
						if (isRecording && currentTimeMs < 1000
								&& getStartToNowDuration() < 5 * 1000L) {
						} else {
							// A checked done button means a take is running, so leaving needs
							// confirmation; otherwise stop() releases everything and the activity
							// closes.
							if (btnDone.isChecked()) {
								finishConfirm();
							} else {
								stop();
								hostActivity.finish();
							}
						}
					}
				} else if (v.equals(btnRestart)) {
					if(pressClock()){
						restart();
					}
				} else if (v.equals(btnSwitchCamera)) {
					MobclickAgent.onEvent(MVActivity.this, "k_kmv_Switch");
					if(pressClock()){
						switchCam();
					}
				} else if (v.equals(btnFlash)) {
					if(pressClock()){
						switchTorch();
					}
				}
			}
		};
		btnDone.setOnClickListener(onClickListener);
		btnSwitch.setOnClickListener(onClickListener);
		btnRestart.setOnClickListener(onClickListener);
		btnBack.setOnClickListener(onClickListener);
		btnFlash.setOnClickListener(onClickListener);
		btnSwitchCamera.setOnClickListener(onClickListener);
	}

	/**
	 * Handler created on the thread running onCreate(), so UI updates posted from the score
	 * listener and from start() run there. UPDATE_SCORE shows the total with grouping separators,
	 * e.g. 12345 becomes "12,345" inside strScoreFormat.
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_UI: {
					resetUIData();
				}
					break;
				case UPDATE_SCORE:
					tvTotalScore.setText(String.format(strScoreFormat,
							String.format("%,d", score)));
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Reads the SongData from the launching intent. When isLocal is not 1001 and originalSongUrl
	 * is present, each remote URL is mapped onto the local cache: unless it already contains the
	 * matching KOKApplication folder, it is replaced by that folder plus
	 * BaseCache.toFileName(url).
	 */
	private void initSongData() {
		song = (SongData) getIntent().getParcelableExtra(
				"extra_song_data");

		if (song == null || song.songUrl == null) {
			this.finish();
			if (song == null)
				return;
		} else {
			DebugLog.info(song.isLocal + "");
			if (song.isLocal != 1001) {
				if(song.originalSongUrl!=null){
					DebugLog.info("kscUrl: " + song.kscUrl);
					if (-1 == song.kscUrl.indexOf(KOKApplication.lyricPath)) {
						song.kscUrl = KOKApplication.lyricPath
								+ BaseCache.toFileName(song.kscUrl);
					}
					if (-1 == song.songUrl.indexOf(KOKApplication.musicPath)) {
						song.songUrl = KOKApplication.musicPath
								+ BaseCache.toFileName(song.songUrl);
					}
					if (-1 == song.originalSongUrl
							.indexOf(KOKApplication.songPath)) {
						song.originalSongUrl = KOKApplication.songPath
								+ BaseCache.toFileName(song.originalSongUrl);
					}
					if (song.scoreUrl != null
							&& -1 == song.scoreUrl
									.indexOf(KOKApplication.scorePath)) {
						song.scoreUrl = KOKApplication.scorePath
								+ BaseCache.toFileName(song.scoreUrl);
					}
				}
			}
		}

		// 检测资源文件是否存在
		File songFile = null, originalFile = null;
		// The track file must exist, and when isLocal is not 1001 so must the original file; if
		// either is missing, the folders are re-initialised and the activity finishes. Otherwise,
		// with no wired headset, a centred toast asks for one.
		boolean doNotExist = false;
		if (!TextUtils.isEmpty(song.songUrl))
			songFile = new File(song.songUrl);
		doNotExist = songFile == null || !songFile.exists();
		if (song.isLocal != 1001) {
			if (!TextUtils.isEmpty(song.originalSongUrl))
				originalFile = new File(song.originalSongUrl);
			doNotExist = doNotExist || (originalFile == null || !originalFile.exists());
		}
		if (doNotExist) {
			Toast.makeText(this, getString(R.string.file_missing),
					Toast.LENGTH_SHORT).show();
			KOKApplication.application.initFolder();
			this.finish();
		}
		// 拔耳机的提示
		else if (!((AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn()) {
			Toast toast = Toast.makeText(this,
					R.string.please_plug_in_headphone, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		// duration is in milliseconds and is divided by 1000 before formatting, so 245000 is
		// formatted as 245 seconds.
		if (song.duration != 0) {
			totalTimeInStr = ""
					+ CommonUtils.formatDuration(song.duration / 1000);
		}

		DebugLog.info("kscUrl: " + song.kscUrl);
		DebugLog.info("songUrl: " + song.songUrl);
		DebugLog.info("original: " + song.originalSongUrl);
		DebugLog.info("song name" + song.songName);
		DebugLog.info("singer" + song.singer);
		DebugLog.info("picUrl: " + song.picUrl);
		DebugLog.info("scoreUrl: " + song.scoreUrl);
		DebugLog.info("duration: " + song.duration + " in str:"
				+ totalTimeInStr);
	}

	/**
	 * Registers a surface callback whose only effect is to set the torch button 500 ms after the
	 * surface appears: invisible for the front camera, and gone when the current camera has no
	 * torch mode. The push-buffers type is what camera preview needs on older platform versions.
	 */
	private void initSurfaceHolder() {
		surfaceHolder = surfaceView.getHolder();
		sfCallback = new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				DebugLog.clear();
				handler.postDelayed(new Runnable() {
					public void run() {
						if (isUsingFront) {
							btnFlash.setVisibility(View.INVISIBLE);
						} else {
							btnFlash.setVisibility(View.VISIBLE);
						}

						if (!isSupportTorch) {
							DebugLog.clear();
							btnFlash.setVisibility(View.GONE);
						} else {
							btnFlash.setEnabled(true);
						}
					}
				}, 500L);
			}

			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				DebugLog.clear();
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				DebugLog.clear();
			}
		};
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(sfCallback);
	}

	/**
	 * Inflates the layout and wires the views. It must follow initSongData() and findFrontCamId(),
	 * since it reads song.isLocal and frontCamId. The red dot fades between full and 20% alpha
	 * over 800 ms, reversing forever once the receiver starts it. proDialog cannot be cancelled
	 * and swallows the search key, so it stays up until the save ends.
	 */
	private void initView() {
		strScoreFormat = getString(R.string.record_score);

		topView = View.inflate(this, R.layout.activity_mv, null);
		karaoke = (Karaoke) topView.findViewById(R.id.mv_record_karaoke);

		tvSongTitle = (TextView) topView
				.findViewById(R.id.tv_mv_record_song_title);
		tvTime = (TextView) topView.findViewById(R.id.tv_mv_record_time);
		tvTotalScore = (TextView) topView
				.findViewById(R.id.tv_mv_record_total_score);
		ivRed = (ImageView) topView.findViewById(R.id.iv_mv_record_red_dot);
		animAlpha = new AlphaAnimation(1.0f, 0.2f);
		animAlpha.setDuration(800L);
		animAlpha.restrictDuration(800L);
		animAlpha.setRepeatMode(Animation.REVERSE);
		animAlpha.setRepeatCount(Animation.INFINITE);

		btnDone = (ToggleButton) topView
				.findViewById(R.id.tb_mv_record_done);
		btnDone.setChecked(false);
		btnSwitch = (ToggleButton) topView
				.findViewById(R.id.tb_mv_record_switch_bgm);
		btnRestart = (Button) topView
				.findViewById(R.id.btn_mv_record_restart);
		btnBack = (Button) topView.findViewById(R.id.btn_mv_record_back);
		btnFlash = (Button) topView.findViewById(R.id.btn_mv_record_torch);
		btnFlash.setVisibility(View.VISIBLE);
		btnFlash.setEnabled(false);
		btnFlash.setBackgroundResource(R.drawable.btn_mv_torch_off);

		btnSwitchCamera = (Button) topView
				.findViewById(R.id.btn_mv_record_switchcam);
		if (isBelow23 || -1 == frontCamId) {
			btnSwitchCamera.setEnabled(false);
			btnSwitchCamera.setVisibility(View.GONE);
		}

		if (song.isLocal == 1001)
			btnSwitch.setEnabled(false);
		else
			btnSwitch.setEnabled(true);

		setContentView(topView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		proDialog = new ProgressDialog(hostActivity);
		proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		proDialog.setTitle(getString(R.string.mv_finish_confirm));
		proDialog.setMessage(getString(R.string.audio_saving));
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
		surfaceView = (SurfaceView) topView
				.findViewById(R.id.sv_mv_record_show_view);

		tvTime.setVisibility(View.INVISIBLE);
		ivRed.setVisibility(View.INVISIBLE);
	}

	private void isBelow23() {
		if (android.os.Build.VERSION.SDK_INT > 8) {
			isBelow23 = false;
		} else {
			isBelow23 = true;
		}
	}

	/**
	 * True only if the camera lists the "auto" focus mode; a null list counts as unsupported.
	 */
	private boolean isSupportAutoFocus(Camera.Parameters parameters) {
		boolean isSupportAutoFocus = false;
		List<String> lFocusModelist = parameters.getSupportedFocusModes();
		if (lFocusModelist == null) {
			isSupportAutoFocus = false;
		} else {
			for (String str : lFocusModelist) {
				DebugLog.info("mode:" + str);
				if (str.equals("auto")) {
					isSupportAutoFocus = true;
					DebugLog.info("isSupportAutoFocus:" + isSupportAutoFocus);
					break;
				}
			}
		}
		return isSupportAutoFocus;
	}

	/**
	 * True only when "torch" is among the supported flash modes and the model is not the one
	 * excluded below; a null list means no torch.
	 */
	private boolean isSupportTorch(Camera.Parameters parameters) {
		boolean isSupportTorch = false;

		List<String> lFlashModelist = parameters.getSupportedFlashModes();
		if (lFlashModelist == null) {
			return isSupportTorch;
		} else {
			for (String str : lFlashModelist) {
				if (str.equals("torch")) {
					isSupportTorch = true;
					break;
				}
			}
			DebugLog.info("isSupportTorch:" + isSupportTorch);
			// 该型号屏蔽闪光灯功能
			if (Build.MODEL.equals("GT-P1000")) {
				isSupportTorch = false;
			}
		}
		return isSupportTorch;
	}

	/**
	 * Opens a fresh camera, configures it, starts the preview on sfh and installs the frame
	 * callback that starts recording. Any earlier camera is released first, because a camera
	 * cannot be opened twice. The inner try lets setParameters and startPreview still run when
	 * detection or sizing throws; the outer catch only logs.
	 */
	final void prepareCam(SurfaceHolder sfh) {
		try {
			releaseCamera();

			if (isUsingFront && !isBelow23) {
				camera = Camera.open(frontCamId);
			} else {
				camera = Camera.open();
			}

			Camera.Parameters parameters = camera.getParameters();
			try {
				isSupportTorch = isSupportTorch(parameters);
				isSupportAutoFocus = isSupportAutoFocus(parameters);
				camera.setPreviewDisplay(sfh);
				
				// 按机型设置预览方向
				String sysModel = Build.MODEL.toLowerCase().trim();
				// Preview rotation chosen by Build.MODEL substring: 90 degrees for most devices,
				// and 270 or 0 for the front camera on two model families.
				if (sysModel.contains("meizu")) {
					if (isUsingFront) {
						camera.setDisplayOrientation(270);
					}
					else {
						camera.setDisplayOrientation(90);
					}
				}
				else if (sysModel.contains("dakele mc001")) {
					if (isUsingFront) {
						camera.setDisplayOrientation(0);
					}
					else {
						camera.setDisplayOrientation(90);
					}
				}
				else
					camera.setDisplayOrientation(90);

				// The same size goes to the preview and, in prepareMr(), to
				// mediaRecorder.setVideoSize(), so the two match.
				int[] sz = getBestVideoSize(parameters);
				videoW = sz[0];
				videoH = sz[1];
				parameters.setPreviewSize(videoW, videoH);

				if (!isBelow23) {
					fps = getFps(parameters);
				}

				parameters.setPictureFormat(ImageFormat.JPEG);
				parameters.set("jpeg-quality", 100); // maximum quality
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (isSupportAutoFocus) {
				parameters.setFocusMode("auto");
			}
			camera.setParameters(parameters);

			camera.startPreview();

			// 自动聚焦只能在预览开始后调用
			if (isSupportAutoFocus) {
				camera.autoFocus(new Camera.AutoFocusCallback() {
					public void onAutoFocus(boolean success, Camera focusedCamera) {
						DebugLog.clear();
					}
				});
			}

			// The callback acts only while shooting is set, so frames between takes are ignored.
			camera.setPreviewCallback(new RRPreviewCallBack());
			if (!isSupportTorch) {
				btnFlash.setEnabled(false);
				btnFlash.setVisibility(View.INVISIBLE);
			} else {
				btnFlash.setVisibility(View.VISIBLE);
				btnFlash.setEnabled(true);
			}

		} catch (Exception e) {
			DebugLog.error(e.toString());
		}
	}

	// prepareRecord
	private boolean prepareMr() {
		
		// Moves the camera from preview to recording: preview stops, the recorder is created or
		// reset, and the camera is unlocked, as setCamera requires. Settings follow
		// MediaRecorder's required order: source, then output format, then encoder and size, then
		// output file and preview surface, then prepare(). Returns false if prepare() throws, and
		// startMr() then releases the recorder.
		boolean result = true;
		
		prePress = System.currentTimeMillis();
		if (camera != null)
			camera.stopPreview();

		if (mediaRecorder == null) {
			mediaRecorder = new MediaRecorder();
		} else {
			mediaRecorder.reset();
		}

		camera.unlock();
		mediaRecorder.setCamera(camera);
		// Step 2: Set sources
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		mediaRecorder.setVideoEncodingBitRate(1024000);

		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

		// 这里是为了修正垂直的视频播放问题
		setRotateHint();

		DebugLog.info("fps:" + fps + " videoW:" + videoW + " videoH:" + videoH);

		mediaRecorder.setVideoSize(videoW, videoH);

		// Any earlier clip at outputPath is deleted, so the recorder writes a fresh file for
		// doSave() to mux.
		File myRecAudioFile = new File(outputPath);
		if (myRecAudioFile.exists()) {
			myRecAudioFile.delete();
		}

		try {
			myRecAudioFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaRecorder.setOutputFile(myRecAudioFile.getAbsolutePath());
		mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());

		// 准备
		try {
			prePress = System.currentTimeMillis();
			mediaRecorder.prepare();
			prePress = System.currentTimeMillis();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Debounce: returns true only when more than pressLimit ms have passed since prePress, and
	 * always moves prePress to now. A rejected press therefore restarts the window: presses 600 ms
	 * apart are all rejected after the first.
	 */
	final boolean pressClock(){
		boolean canPress = false;
		long nowTime = System.currentTimeMillis();
		if((nowTime - prePress) > pressLimit){
			canPress = true;
		}
		prePress = nowTime;
		return canPress;
	}
	
	/**
	 * Asks whether to finish the take. If playback is past zero and audio is playing, confirming
	 * shows the progress dialog and stops the recorder, torch, lyric timing and AudioWorker;
	 * doSave() completes the save when a recordFinish broadcast arrives. Declining re-checks and
	 * re-enables the done button, so the take goes on.
	 */
	final void recordFinishConfirm() {
		if (null == recordFinishDialog) {
			AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
			builder.setMessage(R.string.finish_confirm);
			builder.setTitle(R.string.confirm);
			builder.setPositiveButton(R.string.saved_confirm,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (!isBelow23) {
								btnSwitchCamera.setVisibility(View.VISIBLE);
							}

							if (currentTimeMs > 0) {
								if (audioWorker != null && audioWorker.isPlaying()) {
									proDialog.show();
									// 停止，才释放
									stopMr();
									setTorchOff();
									// 清除标题动画
									ivRed.clearAnimation();
									karaoke.unregisterTimeReceiver();
									audioWorker.stop();
								}
							}

						}
					});
			builder.setNegativeButton(R.string.no_confirm,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							btnDone.setChecked(true);
							btnDone.setEnabled(true);
						}
					});
			recordFinishDialog = builder.create();
		}
		if (!recordFinishDialog.isShowing()) {
			recordFinishDialog.show();
		}
	}

	/**
	 * Clears the preview callback so that no frame reaches RRPreviewCallBack for a released
	 * camera, relocks the camera in case MediaRecorder unlocked it, then frees it. With no camera
	 * it does nothing.
	 */
	private void releaseCamera() {
		if (camera != null) {
			// remove preview callback
			camera.setPreviewCallback(null);

			// lock camera for later use
			camera.lock();

			camera.release();
			camera = null;
		}
	}

	/**
	 * Frees the recorder and relocks the camera so the app holds it again after recording; with no
	 * recorder it does nothing.
	 */
	private void releaseMediaRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.reset(); // clear recorder configuration

			mediaRecorder.release(); // release the recorder object

			mediaRecorder = null;

			if (camera != null) {
				camera.lock();
			}
		}
	}

	/**
	 * Restarts a take only after more than 3 s of playback and while no stop is in progress. It
	 * turns the torch off, stops and releases the recorder, then the camera, reopens the camera
	 * with prepareCam() and calls start(). If the torch was on, turning it back on and start() are
	 * delayed 3 s.
	 */
	final void restart() {
		MobclickAgent.onEvent(this, "k_kmv_repeat");
		prePress = System.currentTimeMillis();
		
		if (currentTimeMs > 3000 && !stopping) {
			btnSwitchCamera.setVisibility(View.INVISIBLE);

			currentTimeMs = 0;
			currentTime = "00:00";

			// 停止
			btnDone.setEnabled(false);
			btnFlash.setVisibility(View.INVISIBLE);

			// Keeps the total from the timer label: "01:23/04:56" becomes "00:00/04:56".
			String str = tvTime.getText().toString();

			if (!TextUtils.isEmpty(str)) {
				String newStr = "00:00"
						+ str.substring(str.lastIndexOf("/"), str.length());
				tvTime.setText(newStr);
			}

			setTorchOff();
			stopMr();
			btnDone.setChecked(false);
			// 清除标题动画
			ivRed.clearAnimation();
			// 释放了，才能准备
			releaseCamera();
			isRecording = false;
			karaoke.unregisterTimeReceiver();

			prepareCam(surfaceHolder);

			if (preFlashMode != null && preFlashMode.equals("on")) {
				// 延迟3秒再开灯并开始
				handler.postDelayed(new Runnable() {
					public void run() {
						try {
							Camera.Parameters cp = camera.getParameters();
							preFlashMode = "on";
							cp.setFlashMode("torch");
							camera.setParameters(cp);
						} catch (Exception e) {
							DebugLog.error(e.toString());
						}
						start();
					}
				}, 3000L);
			} else {
				start();
			}

		}
	}

	/**
	 * Turns the flash off only if "off" is a supported mode and then shows the off image; an error
	 * from setParameters is logged and the image still changes.
	 */
	final void setTorchOff() {
		if (camera != null) {
			Camera.Parameters cp = camera.getParameters();
			List<String> lFlashModelist = cp.getSupportedFlashModes();
			if (lFlashModelist == null) {
				return;
			} else {
				for (String str : lFlashModelist) {
					if (str.equals("off")) {
						try {
							cp.setFlashMode("off");
							if (camera != null) {
								camera.setParameters(cp);
							}
						} catch (RuntimeException e) {
							DebugLog.error(e.toString());
						}
						btnFlash.setBackgroundResource(R.drawable.btn_mv_torch_off);
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns a filtered copy of bit rotated by rotation degrees; createBitmap moves the result to
	 * start at 0,0, so 90 turns a 640x480 frame into 480x640. Any exception yields null.
	 */
	public static Bitmap setTransform(Bitmap bit, float rotation) {

		Bitmap newBit = null;
		try {
			int w = bit.getWidth();
			int h = bit.getHeight();
			Matrix matrix = new Matrix();// 实例化一个矩阵
			matrix.postScale(w, h);// 设置缩放比
			matrix.setRotate(rotation);// 设置旋转角度
			// 通过矩阵生产新的Bitmap
			newBit = Bitmap.createBitmap(bit, 0, 0, w, h, matrix, true);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return newBit;
	}

	/**
	 * Resets time, score and the saving guard, then creates a new AudioWorker; on success
	 * UPDATE_UI re-registers the receiver and reloads the lyrics. Recording starts later, from the
	 * preview frame that startAudioWorker() arms through shooting. pressClock() at both ends opens
	 * a window in which presses are ignored.
	 */
	final void start() {
		kStartTime = System.currentTimeMillis();
		pressClock();
		currentTimeMs = 0;
		currentTime = "00:00";

		saving = false;
		score = 0;

		if (startAudioWorker()) {
			savingerr=false;
			handler.sendEmptyMessage(UPDATE_UI);
		} else {
			DebugLog.error("start error");
		}
		pressClock();
	}

	// startRecord
	final void startMr() {
			// Toggles recording. While recording, it stops and releases the recorder, releases the
			// camera and reopens it in preview. Otherwise it prepares the recorder and, on
			// success, starts audio playback immediately before mediaRecorder.start(); on failure
			// the recorder is released. An IllegalStateException from these calls is swallowed.
			try {
				if (isRecording) {
					prePress = System.currentTimeMillis();
					mediaRecorder.stop();
					releaseMediaRecorder();
					camera.lock();
					prePress = System.currentTimeMillis();
					releaseCamera();
					isRecording = false;
					prePress = System.currentTimeMillis();
					prepareCam(surfaceHolder);
				} else {
					prePress = System.currentTimeMillis();
					if (prepareMr()) {
						// 准备好之后立即播放
						if (audioWorker != null)
							audioWorker.start();
						// 开始录制
						mediaRecorder.start();
						isRecording = true;
					} else {
						// prepare失败，释放
						prePress = System.currentTimeMillis();
						releaseMediaRecorder();
					}
				}
			} catch (IllegalStateException ex) {

			}
	}
	
	private void startWakeLock() {
	}

	/**
	 * Stops the recorder once: stopping blocks further stop() calls until it is cleared after 3 s
	 * of playback or in onPause(), and done and restart stay disabled meanwhile. Afterwards the
	 * recorder is released and isRecording cleared; exceptions are swallowed.
	 */
	final void stopMr() {
		try {
			if (mediaRecorder != null && !stopping) {
				// 停止键盘响应。
				btnDone.setEnabled(false);
				btnRestart.setEnabled(false);
				stopping = true;
				mediaRecorder.stop();
			}
			releaseMediaRecorder();
			isRecording = false;
		} catch (Exception ex) {
		}
	}

	private void stopWakeLock() {
	}

	/**
	 * Flips the facing, saves it for the next launch and reopens the camera; the torch is turned
	 * off on the old camera first, and the front camera never shows the torch button.
	 */
	final void switchCam() {
		isUsingFront = !isUsingFront;
		KOKApplication.preference.putBoolean(VIDEO_IS_USE_FRONT_CAM,
				isUsingFront);
		if (isUsingFront) {
			btnFlash.setVisibility(View.INVISIBLE);
			
		} else {
			btnFlash.setVisibility(View.VISIBLE);
		}
		setTorchOff();
		prepareCam(surfaceHolder);
	}

	/**
	 * Toggles between off and torch and records the choice in preFlashMode for restart(); any mode
	 * other than "off" counts as on, and errors are logged.
	 */
	final void switchTorch() {
		try {
			if (camera != null) {
				Camera.Parameters cp = camera.getParameters();
				if (cp == null) {
					DebugLog.info("cp is null");
					return;
				}
				String flashMode = cp.getFlashMode();
				if (flashMode == null) {
					DebugLog.info("can not get flash mode!");
				}

				if (!cp.getFlashMode().equals("off")) {
					DebugLog.clear();
					// 关闭闪光灯
					preFlashMode = "off";
					btnFlash.setBackgroundResource(R.drawable.btn_mv_torch_off);
					cp.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				} else {
					DebugLog.clear();
					preFlashMode = "on";
					cp.setFlashMode("torch");
					btnFlash.setBackgroundResource(R.drawable.btn_mv_torch_on);
				}
				camera.setParameters(cp);
			}
		} catch (Exception e) {
			DebugLog.error(e.toString());
		}
	}

	/**
	 * Shows "song-artist", with 未知 when the singer is empty, clears the score, and enables the
	 * switch between original and track unless isLocal is 1001.
	 */
	private void updateUI() {
		String artist = song.singer;
		if (TextUtils.isEmpty(artist)) {
			artist = "未知";
		}
		tvSongTitle.setText(String.format("%1$s-%2$s", song.songName, artist));
		tvTotalScore.setText("");
		if(song.isLocal == 1001){
			btnSwitch.setEnabled(false);
			btnSwitch.setBackgroundResource(R.drawable.btn_mv_switch_bgm_no);
		}
		else {
			btnSwitch.setBackgroundResource(R.drawable.btn_mv_switch_bgm);
			btnSwitch.setEnabled(true);
		}
	}

	long getStartToNowDuration() {
		return (System.currentTimeMillis() - kStartTime);
	}
	
	/**
	 * Each onScored() call always counts the word, but adds its score to the line sum only when
	 * isErrPhoneOn() is true or the switch is enabled and unchecked. When the tracker is ready,
	 * sum / count joins the total; the count is at least 1 there. Example: words 80, 90 and 100,
	 * all added, give 270 / 3 = 90; if the 90 was not added, 180 / 3 = 60.
	 */
	void initBarListener() {
		barListener = new ScoreListener() {
			public void onScoreBegin(int sIdx, int eIdx) {
				return;
			}

			public void onScored(ScoreTracker tracker) {

				wordScoredLineCount++;

				if (audioWorker.isErrPhoneOn()) {
					singleLineScoreSum += tracker.getScore();
				} else if (btnSwitch.isEnabled() && !btnSwitch.isChecked()) {
					singleLineScoreSum += tracker.getScore();
				}

				if (tracker.isReady()) {
					if (audioWorker.isErrPhoneOn()) {
						score += singleLineScoreSum / wordScoredLineCount;
					} else if (btnSwitch.isEnabled() && !btnSwitch.isChecked()) {
						score += singleLineScoreSum / wordScoredLineCount;
					}
					handler.sendEmptyMessage(UPDATE_SCORE);

					Message msg = handler.obtainMessage();
					msg.what = UPDATE_LINE_SCORE;
					msg.arg1 = singleLineScoreSum / wordScoredLineCount;
					msg.sendToTarget();

					singleLineScoreSum = 0;
					wordScoredLineCount = 0;
				}
			}
		};
		flagBar.setListener(barListener);
	}
	
	/**
	 * Replaces any earlier FlagBar, releasing its buffer first, loads lyrics and scores and
	 * attaches the score listener; it runs before the AudioWorker is built, which receives the
	 * bar.
	 */
	public void initFlagBar() {
		if (flagBar != null)
			flagBar.releaseBuffer();
		flagBar = new FlagBar(1000, song.kscUrl);
		flagBar.setScorePath(song.scoreUrl);
		flagBar.loadScore();

		initBarListener();
	}

	/**
	 * Creates and registers a new receiver for time, duration, save and headset broadcasts;
	 * callers unregister the previous one first, as resetUIData() does.
	 */
	void initReceiver() {
		musicReceiver = new BroadcastReceiver() {
			// Runs once per take because of saving. It stops lyric timing, drops the AudioWorker
			// and builds a RecordData with the score, the rotation from setRotate(), the song and
			// the saved audio path. A worker thread muxes the clip at outputPath with that audio
			// into recordPath/new.mp4; the UI thread then closes the progress dialog and either
			// reports an error or opens PublishMVActivity with the record and cover.
			public void doSave(Intent intent) {
				DebugLog.clear();
				if (saving) {
					DebugLog.clear();
					return;
				} else {
					saving = true;
				}

				setTorchOff();
				// 清除标题动画
				ivRed.clearAnimation();
				karaoke.unregisterTimeReceiver();
				audioWorker = null;

				String savePath = intent.getStringExtra("record_save_path");
				DebugLog.info(savePath);
				// 1. 构造record
				if ("err".equals(savePath)) {
					// A save path of "err" means the audio could not be saved; the activity closes
					// without muxing.
					Toast.makeText(MVActivity.this,
							getString(R.string.save_err), Toast.LENGTH_SHORT)
							.show();
					MVActivity.this.finish();
				} else {
					final RecordData rd = new RecordData();
					rd.score = score;
					// 旋转
					setRotate(rd);
					rd.songData = song;
					rd.shareType = 2;
					rd.songUrl = savePath;
					rd.duration = intent.getIntExtra("duration", 0);
					DebugLog.info("saved duration ms:" + rd.duration);
					// 2. 文件合成
					final String vPath = KOKApplication.recordPath
							+ "/new.mp4";
					new Thread(new Runnable() {
						public void run() {
							DebugLog.clear();
							// 在合成线程生成视频，然后在主线程跳转。
							try {
								VideoMuxer.mux(outputPath, savePath, vPath,
										rd.sortOrder, isUsingFront);
								// rd.songUrl points at the muxed file only if mux returns
								// normally; the UI step compares it with vPath to detect failure.
								rd.songUrl = vPath;
							} catch (Exception e) {
								e.printStackTrace();
							}
							handler.post(new Runnable() {
								public void run() {
									DebugLog.clear();
									proDialog.dismiss();
									if (!vPath.equals(rd.songUrl)) {
										Toast.makeText(MVActivity.this,
												getString(R.string.save_err), Toast.LENGTH_SHORT)
												.show();
										MVActivity.this.finish();
										return;
									}
									Intent intent = new Intent(
											MVActivity.this,
											PublishMVActivity.class);
									rd.mvCoverImage = KOKApplication.recordPath + "/" + "new.jpg";
									intent.putExtra("current_record", rd);
 									MVActivity.this.finish();
 									MVActivity.this.startActivity(intent);
								}
							});
						}
					}).start();
				}
			}

			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				
				if (action
						.equals("com.garreno.ntc.musicCurrentTime")) {
					// Once the label shows the full duration, a jump of more than 1 s is rejected
					// and the previous position is kept. Example: prev 245000 and report 250000
					// differ by 5000, so currentTimeMs stays 245000. Smaller steps update the
					// label and scroll the flag bar.
					if (currentTime != null && totalTimeInStr != null
							&& currentTime.equals(totalTimeInStr)) {
						currentTime = intent.getExtras().getString(
								"currentTimeString");
						int prev = currentTimeMs;
						currentTimeMs = intent.getExtras().getInt("currentTime");
						if (currentTimeMs - prev > 1000)
						{
							currentTimeMs = prev;
							currentTime = AudioWorker.getTotalTimeInString(currentTimeMs);
						}
						else {
							tvTime.setText(currentTime + "/" + totalTimeInStr);
							FlagBar.timeOffset = currentTimeMs;
							if (flagBar != null) {
								flagBar.updateScroll();
							}
						}
					} else {

						currentTime = intent.getExtras().getString(
								"currentTimeString");
						currentTimeMs = intent.getExtras().getInt("currentTime");
						tvTime.setText(currentTime + "/" + totalTimeInStr);
						FlagBar.timeOffset = currentTimeMs;
						if (flagBar != null) {
							flagBar.updateScroll();
						}

						// After 1 s of playback, unless the progress dialog is up, the take shows
						// as running: done and restart are enabled, the timer is visible, and the
						// red dot starts pulsing once while it is still invisible.
						if (currentTimeMs > 1000) {
							if (proDialog != null && !proDialog.isShowing()) {
								btnDone.setChecked(true);
								btnDone.setEnabled(true);
								btnRestart.setEnabled(true);
								tvTime.setVisibility(View.VISIBLE);
								if (ivRed.getVisibility() == View.INVISIBLE) {
									ivRed.setVisibility(View.VISIBLE);
									ivRed.startAnimation(animAlpha);
								}
							}
						}
						// After 3 s, stopping is cleared so stopMr() and restart() can act again.
						if (currentTimeMs > 3000) {
							if (proDialog != null && !proDialog.isShowing()) {
								btnDone.setChecked(true);
								btnDone.setEnabled(true);
								btnRestart.setEnabled(true);
								stopping = false;
							}
						}
					}
				} else if (action.equals("com.garreno.ntc.recordFinish")) {
					doSave(intent);
				} else if (action.equals("com.garreno.ntc.musicDuration")) {
					// The player's duration label replaces the one computed from song.duration.
					totalTimeInStr = intent.getExtras().getString(
							"durationString");
				} else if (action.equals("com.garreno.ntc.recordSaving")) {
					// Shows the progress dialog and stops the recorder, once while the dialog
					// stays up.
					if (!proDialog.isShowing()) {
						proDialog.show();
						// 停止，才释放
						stopMr();
					}
				} else if (intent.getAction().equals(
						Intent.ACTION_HEADSET_PLUG)) {
					// Per ACTION_HEADSET_PLUG, state 0 is unplugged and 1 plugged; the AudioWorker
					// and its mixer get the headset state, which also decides in onScored()
					// whether word scores count.
					int state = intent.getIntExtra("state", -1);

					if (state == 0) {
						if (audioWorker != null
								&& audioWorker.getMixer() != null) {
							audioWorker.setErrPhoneOn(false);
							audioWorker.getMixer().setHeadsetOn(false);
						}

					} else if (state == 1) {
						if (audioWorker != null
								&& audioWorker.getMixer() != null) {
							audioWorker.setErrPhoneOn(true);
							audioWorker.getMixer().setHeadsetOn(true);
						}
					}

				}
			}
		};

		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.garreno.ntc.musicCurrentTime");
		filter.addAction("com.garreno.ntc.musicDuration");
		filter.addAction("com.garreno.ntc.recordFinish");
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		filter.addAction("com.garreno.ntc.recordSaving");
		registerReceiver(musicReceiver, filter);

	}

	/**
	 * Order matters here. isBelow23() feeds findFrontCamId(), whose result initView() reads. A
	 * null song from initSongData() ends setup early. initView() creates the buttons that
	 * initClickListener() wires. The window also keeps the screen on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		hostActivity = this;
		isUsingFront = KOKApplication.preference.getBoolean(
				VIDEO_IS_USE_FRONT_CAM, false);
		outputPath = KOKApplication.recordPath + "/" + "video.mp4";

		isBelow23();
		findFrontCamId();
		initSongData();
		if (song == null)
			return;
		initView();
		updateUI();
		initClickListener();
		initHandler();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean callBack = true;
		// Back key uses the same debounce and early-press guard as the back button, and a guarded
		// press is consumed. During a take it asks for confirmation; otherwise super handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(pressClock()){
			}
			else {
				return true;
			}
			
			MobclickAgent.onEvent(MVActivity.this, "keyboard_back");
			// 保证按早了不退，不会按着按着点开始
			if (isRecording && currentTimeMs < 1000
					&& getStartToNowDuration() < 5 * 1000L) {
				return callBack;
			} else {
				if (btnDone.isChecked()) {
					finishConfirm();
					return true;
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
			// Search and menu keys are always consumed.
			callBack = true;
			return callBack;
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			if(pressClock()){

			}
			else {
				if(currentTimeMs < 1000){
					return true;
				}
			}
			if(shooting){
				// 拍摄的情况下
				return true;
			}
			// 录制的情况下，前1s
			else if(isRecording){
				if(currentTimeMs < 1000){
					return true;
				}
			}
		}
		callBack = super.onKeyDown(keyCode, event);
		return callBack;
	}

	/**
	 * Leaving the screen ends the take: the receiver is unregistered, recorder, camera and audio
	 * are stopped, lyrics are reloaded and the score cleared. If the save confirmation was open,
	 * the take is dropped and savingerr makes onResume() show an error.
	 */
	@Override
	protected void onPause() {
		DebugLog.clear();
		super.onPause();
		stopWakeLock();
		MobclickAgent.onPause(this);
		releaseReceiver();
		stop();
		stopping = false;
		karaoke.loadKsc(song.kscUrl);
		tvTotalScore.setText("");

		if (recordFinishDialog != null && recordFinishDialog.isShowing()) {
			currentTime = "00:00";
			tvTime.setText(currentTime + "/" + totalTimeInStr);
			savingerr = true;
			recordFinishDialog.dismiss();
		}
	}

	/**
	 * Rebuilds what onPause() tore down: the surface callback, the receiver and the timer and
	 * button states, then reopens the camera after a 500 ms delay.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		startWakeLock();

		initSurfaceHolder();
		MobclickAgent.onResume(this);
		DebugLog.info("before initReceiver");
		initReceiver();

		// The toast needs both savingerr and the 00:00 that onPause() wrote into currentTime.
		if (savingerr && currentTime.equals("00:00")) {
			Toast.makeText(
					KOKApplication.context,
					KOKApplication.context
							.getString(R.string.ktv_save_error_when_paused),
					Toast.LENGTH_SHORT).show();
		}

		
		if (audioWorker != null) {
			audioWorker.forceStop();
		}

		if (karaoke != null) {
			tvTime.setText("");
			tvTime.setVisibility(View.INVISIBLE);
			ivRed.setVisibility(View.INVISIBLE);
			ivRed.clearAnimation();
			tvTotalScore.setText("");
		}

		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}

		if (isSupportTorch) {
			btnFlash.setVisibility(View.VISIBLE);
		}

		DebugLog.info("frontCamId:" + frontCamId);
		if (isBelow23 || frontCamId == -1) {
			btnSwitchCamera.setVisibility(View.INVISIBLE);
		} else {
			btnSwitchCamera.setVisibility(View.VISIBLE);
		}

		// 初始化按钮状态
		btnDone.setEnabled(true);
		btnDone.setChecked(false);
		btnRestart.setEnabled(true);

		if (surfaceHolder != null) {
			handler.postDelayed(new Runnable() {
				public void run() {
					prepareCam(surfaceHolder);

					if (isUsingFront) {
						btnFlash.setVisibility(View.INVISIBLE);
					} else {
						btnFlash.setVisibility(View.VISIBLE);
					}
					if (!isSupportTorch) {
						DebugLog.clear();
						btnFlash.setVisibility(View.GONE);
					} else {
						btnFlash.setEnabled(true);
					}
				}
			}, 500L);
		}
	}

	@Override
	protected void onStop() {
		DebugLog.clear();
		super.onStop();
	}
	
	/**
	 * Unregisters musicReceiver if one was created; the field itself is not cleared.
	 */
	void releaseReceiver() {
		if (musicReceiver != null) {
			unregisterReceiver(musicReceiver);
		}
	}

	/**
	 * Runs on UPDATE_UI from start(): it registers a fresh receiver, reloads the lyrics and clears
	 * the score for the new take.
	 */
	public void resetUIData() {
		DebugLog.info("before initReceiver");
		releaseReceiver();
		initReceiver();
		karaoke.loadKsc(song.kscUrl);
		tvTotalScore.setText("");
		btnFlash.setVisibility(View.INVISIBLE);
	}

	/**
	 * Writes bm as a JPEG at quality 80 to fileUrl, replacing any existing file; IO errors are
	 * only logged.
	 */
	public void saveJpg(Bitmap bm, String fileUrl) {

		try {
			File f = new File(fileUrl);
			if (f.exists()) {
				f.delete();
			}
			f = new File(fileUrl);
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(f));
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sets rd.sortOrder, the rotation that doSave() passes to VideoMuxer.mux. The default is 270
	 * for the front camera and 90 for the rear, with 0 for several model families and 90 for one
	 * front-camera family, all matched by Build.MODEL substring.
	 */
	public void setRotate(RecordData rd) {
		if (isUsingFront) {
			String sysModel = Build.MODEL.toLowerCase().trim();
			if (sysModel.contains("htc incredible s")) {
				rd.sortOrder = 0;
				DebugLog.info(sysModel);
			} else if (sysModel.contains("meizu")) {
				rd.sortOrder = 90;
			} else if (sysModel.contains("htc desire s")) {
				rd.sortOrder = 0;
				DebugLog.info(sysModel);
			} else if (sysModel.contains("htc z710e")) {
				rd.sortOrder = 0;
				DebugLog.clear();
			} else if (sysModel.contains("htc s720e")) {
				rd.sortOrder = 0;
				DebugLog.clear();
			} else if (sysModel.contains("dakele mc001")) {
				rd.sortOrder = 0;
			}

			else {
				rd.sortOrder = 270;
			}
		} else {
			String sysModel = Build.MODEL.toLowerCase().trim();
			if (sysModel.contains("htc incredible s")) {
				rd.sortOrder = 0;
				DebugLog.info(sysModel);
			}
			else if (sysModel.contains("htc desire s")) {
				rd.sortOrder = 0;
				DebugLog.info(sysModel);
			} else if (sysModel.contains("htc z710e")) {
				rd.sortOrder = 0;
				DebugLog.info(sysModel);
			} else if (sysModel.contains("htc s720e")) {
				rd.sortOrder = 0;
				DebugLog.info(sysModel);
			}

			else {
				rd.sortOrder = 90;
			}
		}
	}

	// 按机型设置录制视频的方向
	public void setRotateHint() {
		// Sets the MP4 orientation hint before prepare(): 90 for the rear camera, and for the
		// front camera 270 by default and 90 for three model families. Skipped when isBelow23 is
		// set.
		if (!isBelow23) {
			String sysModel;
			if (isUsingFront) {
				sysModel = Build.MODEL.toLowerCase().trim();
				if (sysModel.contains("htc incredible s")) {
					mediaRecorder.setOrientationHint(90);
				} else if (sysModel.contains("htc desire s")) {
					mediaRecorder.setOrientationHint(90);
				} else if (sysModel.contains("htc z710e")) {
					mediaRecorder.setOrientationHint(90);
				} else if (sysModel.contains("htc s720e")) {
					DebugLog.clear();
					mediaRecorder.setOrientationHint(270);
				} else {
					mediaRecorder.setOrientationHint(270);
				}
			} else {
				sysModel = Build.MODEL.toLowerCase().trim();
				if (sysModel.contains("if err happen,fill this string,and change the angle,but till now,not happen")) {
					mediaRecorder.setOrientationHint(90);
				} else {
					mediaRecorder.setOrientationHint(90);
				}
			}
		}
	}

	/**
	 * Arms a new take. Any previous AudioWorker is stopped, and the calling thread waits 1 s. The
	 * FlagBar is then rebuilt, an AudioWorker is created with the switch toggle applied, and
	 * shooting is set so that the next preview frame captures the cover and calls startMr().
	 * Returns false if any step throws; kStartTime is refreshed after the wait.
	 */
	public boolean startAudioWorker() {
		kStartTime = System.currentTimeMillis();
		boolean result = true;
		try {
			if (audioWorker != null) {
				kStartTime = System.currentTimeMillis();
				audioWorker.forceStop();
				Thread.sleep(1000L);
				kStartTime = System.currentTimeMillis();
			}

			initFlagBar();

			audioWorker = new AudioWorker(song, flagBar);
			if (btnSwitch.isChecked() && audioWorker != null)
				audioWorker.switchAudio();

			shooting = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Full teardown used by back, finish and onPause(). The torch goes off while the camera is
	 * still open, and the recorder is stopped and released before the camera, since releasing the
	 * recorder relocks the camera. Audio and lyric timing stop last.
	 */
	void stop() {
		// 停止，才释放
		setTorchOff();
		stopMr();
		btnDone.setChecked(false);
		// 清除标题动画
		ivRed.clearAnimation();
		releaseCamera();
		isRecording = false;

		if (audioWorker != null) {
			audioWorker.forceStop();
		}
		karaoke.unregisterTimeReceiver();
	}
}
