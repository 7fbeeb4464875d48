/*
 * Runs one karaoke-style playback and recording session: an accompaniment AudioTrack, an extra
 * original-vocal track in KOK mode only, a mono microphone AudioRecord and an AudioRecorder mixer.
 * The constructor picks a mode from the accompaniment path, init sizes the buffers and creates the
 * devices, timer and mixer, and start tears down any earlier run through forceStop and release
 * before handing this object to a new PlaybackThread. The flags stopped, isPaused and forceStop,
 * plus switchQueue, are the state shared with that thread. Position, duration and recording events
 * go out as Intents through RRSystem's context. The static helpers convert between bytes, samples,
 * milliseconds and kbit/s for 16-bit PCM.
 */
package com.garreno.ntc.audio.player;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;

import com.garreno.ntc.kok.RRSystem;
import com.garreno.ntc.parser.SongData;

import java.io.File;
import java.io.InputStream;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import unnamed.DebugLog;
import unnamed.CommonUtils;
import unnamed.ProgressTimerTask;
import unnamed.AudioListener;
import unnamed.FlagBar;
import unnamed.PlaybackThread;
import unnamed.AudioRecorder;
import unnamed.RecordListener;

/**
 * 音频控制对象
 * 
 */
public class AudioWorker {
	private final int notifyPeriodMs = 100;

	// 全局的运行模式
	private final int KOK_MODE = 0x0002;
	// 火星的运行模式
	private final int FG_MODE = 0x0004;
	// KMS对象模式
	private final int KOK_MOBILE_SONG_MODE = 0x0008;

	// 默认值为KOK_MODE模式
	public int curMode = KOK_MODE;

	/**
	 * Output format used for both tracks and for the byte/ms conversions; init creates the tracks
	 * as stereo 16-bit at this rate.
	 */
	public int sampleRate = 44100;
	public int channels = 2;

	/**
	 * Volume applied while releaseTrack fades the tracks out; the shown code only ever scales it
	 * down.
	 */
	public float curVolum = 0;

	public int readerBufferSizeInBytes = 0;
	public int trackBufferSizeInBytes = 0;

	public AudioTrack accompanyTrack = null;
	public AudioTrack originalTrack = null;

	public String pathOriginal = null;
	public String pathAccompany = null;

	/**
	 * Starts true, so broadcastCurrent sends nothing until something clears it.
	 */
	public boolean stopped = true;

	// 当前放的是伴唱还是原唱：默认值为伴奏
	boolean isPlayAcpnAudio = true;

	public AudioRecord recorder = null;
	public AudioRecorder mixer = null;
	private RecordListener mixListener = null;

	private int totalTimeMs = 0;

	/**
	 * 伴奏文件的数据量大小
	 */
	public long totalAcpnSize = 0;

	/**
	 * Holds each requested vocal/accompaniment switch in order; setPlayAcpnAudio and switchAudio
	 * append to it.
	 */
	public Queue<Boolean> switchQueue = new LinkedBlockingQueue<Boolean>();

	public BufferReader reader = null;
	public Decoder decoder = null;
	public Info decoderInfo = null;

	public BufferReader reader2 = null;
	public Decoder decoder2 = null;
	public Info decoderInfo2 = null;

	public InputStream is = null;
	public InputStream is2 = null;

	private int recorderByteSize = 0;
	private int trackByteSize = 0;
	public int decoderByteSize = 0;
	/**
	 * Compared with the track's played bytes in releaseTrack to tell how much audio is still
	 * buffered.
	 */
	public long totalDecodedByteSize = 0;

	public long timeTick = 0;
	private long timeTickPre = 0;
	private long timeTickNow = 0;

	public Timer timer = null;
	public TimerTask timerTask = null;
	// 传入的歌曲数据
	private SongData songData = null;

	public boolean debugMode = false;

	public FlagBar flagBar = null;

	public boolean playing = false;
	public boolean isPaused = false;
	public boolean forceStop = false;
	private final int npInitTimeLimit = 3;
	public int npInitTimeCount = 0;

	private boolean isErrPhoneOn = false;

	PlaybackThread playbackThread = null;

	/**
	 * Same as the two-argument form, so a new FlagBar is built from the song's kscUrl.
	 */
	public AudioWorker(SongData songData) {
		this(songData, null);
	}

	/**
	 * Mode choice, checked in this order: an accompaniment ending in ".mp3" gives
	 * KOK_MOBILE_SONG_MODE even for an http URL; a local path with an original path gives
	 * KOK_MODE; anything else gives FG_MODE. A path with no '.' makes substring(-1) throw.
	 */
	public AudioWorker(SongData songData, FlagBar mixer) {

		this.songData = songData;

		pathOriginal = this.songData.originalSongUrl;
		pathAccompany = this.songData.songUrl;

		if (mixer != null) {
			flagBar = mixer;
		} else {
			flagBar = new FlagBar(this.songData.kscUrl);
		}

		String ext = pathAccompany.substring(pathAccompany.lastIndexOf("."), pathAccompany.length());
		if (ext.equals(".mp3")) {
			DebugLog.info("run in: KOK_MOBILE_SONG_MODE");
			curMode = KOK_MOBILE_SONG_MODE;
		} else if (pathOriginal != null && pathAccompany.indexOf("http://") == -1) {
			curMode = KOK_MODE;
		} else {
			// 火星模式
			curMode = FG_MODE;
		}
	}

	/**
	 * Converts a sample count across all channels to ms, with 1000L keeping the product in long.
	 * Example: 88200 samples at 44100 Hz stereo gives 1000 ms.
	 */
	public static int SamplesToMs(int size, int sampleRate, int ch) {
		return (int) ((1000L * size) / (sampleRate * ch));
	}

	/**
	 * Does nothing while paused, stopped or force-stopped. The head position is in frames, so ×4
	 * gives bytes of 16-bit stereo, and 176.4 is bytes per ms at 44100 Hz (44100×4/1000). Example:
	 * head 44100 frames → 176400 bytes → 1000 ms. With totalTimeMs at 0 the progress value is a
	 * float division and comes out infinite or NaN instead of throwing.
	 */
	public final void broadcastCurrent() {

		if (isPaused)
			return;

		if (stopped)
			return;

		if (forceStop)
			return;
		float value = 0;
		try {
			if (accompanyTrack != null && accompanyTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
				value = 2 * 2 * accompanyTrack.getPlaybackHeadPosition();
			}
		} catch (IllegalStateException ise) {
			return;
		}

		this.timeTick = (long) (value / 176.4F);
		Intent intent = new Intent("com.garreno.ntc.musicCurrentTime");
		intent.putExtra("currentTime", (int) this.timeTick);
		intent.putExtra("currentTimeString", getTotalTimeInString((int) this.timeTick));
		intent.putExtra("currentProgress", (float) (this.timeTick) / totalTimeMs);
		RRSystem.getInstance().getAt().sendBroadcast(intent);
	}

	/**
	 * Sends nothing until an average bitrate and frame size exist. A positive songData.duration
	 * wins over the size-based estimate.
	 */
	private void broadcastDuration() {
		if (avgKBitSecRate <= 0 || decoderInfo == null || decoderInfo.getFrameSamples() <= 0) {
			return;
		}
		if (songData.duration > 0)
			totalTimeMs = songData.duration;
		else
			totalTimeMs = getTimeMsByKbs(totalAcpnSize, decoderInfo.getFrameSamples(), avgKBitSecRate);
		Intent intent = new Intent("com.garreno.ntc.musicDuration");
		intent.putExtra("duration", totalTimeMs);
		intent.putExtra("durationString", getTotalTimeInString(totalTimeMs));
		RRSystem.getInstance().getAt().sendBroadcast(intent);
	}

	public final void broadcastRecordFinish(String outputPath) {
		DebugLog.clear();
		Intent intent = new Intent("com.garreno.ntc.recordFinish");
		intent.putExtra("record_save_path", outputPath);
		intent.putExtra("duration", getSavedDur());
		RRSystem.getInstance().getAt().sendBroadcast(intent);
	}

	public final void broadcastRecordSaving() {
		DebugLog.clear();
		Intent intent = new Intent("com.garreno.ntc.recordSaving");
		RRSystem.getInstance().getAt().sendBroadcast(intent);
	}

	/**
	 * The factor is 500 rather than 1000 because each sample is 2 bytes. Example: 176400 bytes at
	 * 44100 Hz stereo → 500×176400/88200 = 1000 ms.
	 */
	public static int bytesToMs(int bytes, int sampleRate, int channels) {
		return (int) ((500L * bytes) / (sampleRate * channels));
	}

	protected static int computeInputBufferSize(int inputSize, int bitsPerSample) {
		return inputSize * bitsPerSample / 8;
	}

	/**
	 * Bits per second is 8×bytes×channels×rate/samples, and the +500 then /1000 rounds to the
	 * nearest kbit. Example: 417 bytes over 2304 samples at 44100 Hz stereo → 127706 b/s → 128.
	 */
	protected static int computeKBitSecRate(int bytesConsumed, int samples, int sampleRate, int channelCount) {
		return ((int) ((8L * bytesConsumed * channelCount * sampleRate) / samples) + 500) / 1000;
	}

	/**
	 * Returns -1 when the round has no samples, which avoids dividing by zero.
	 */
	protected static int computeKBitSecRate(Info info) {
		if (info.getRoundSamples() <= 0) {
			return -1;
		}

		return computeKBitSecRate(info.getRoundBytesConsumed(), info.getRoundSamples(), info.getSampleRate(), info.getChannels());
	}

	/**
	 * Bits divided by kbit/s gives ms. Example: 1,000,000 bytes at 128 → 62500 ms. A kbs of 0
	 * throws ArithmeticException.
	 */
	public static int getTotalTimeInMs(long byteSize, int kbs) {
		int ret = (int) (8L * byteSize) / kbs;
		DebugLog.info("byteSize:" + byteSize + "kbs" + kbs + "ret" + ret);
		return ret;
	}

	/**
	 * Estimates from the file's length, which File.length reports as 0 for a missing file.
	 * Example: 1,024,000 bytes at 64 → 1,024,000×125/1024 = 125000 ms.
	 */
	public static int getTotalTimeInMs(String uri, int kbs) {
		long size = new File(uri).length();
		return (int) (size * 125L / (kbs * 16));
	}

	/**
	 * Truncates to whole seconds and does not cap minutes at 59, so 3,725,000 ms gives "62:05".
	 */
	public static String getTotalTimeInString(int ret) {
		ret = ret / 1000;
		int sec = ret % 60;
		int min = ret / 60;
		return String.format("%02d:%02d", Integer.valueOf(min), Integer.valueOf(sec));
	}

	public static String getTotalTimeInString(String uri, int kbs) {
		return getTotalTimeInString(getTotalTimeInMs(uri, kbs));
	}

	/**
	 * Inverse of bytesToMs. Example: 1000 ms at 44100 Hz stereo → 176400 bytes.
	 */
	public static int msToBytes(int ms, int sampleRate, int channels) {
		return (int) ((1L * ms * sampleRate * channels) / 500L);
	}

	public static int msToSamples(int ms, int sampleRate, int channels) {
		return (int) ((1L * ms * sampleRate * channels) / 1000L);
	}

	/**
	 * Frame-weighted running sums behind avgKBitSecRate.
	 */
	private int countKBitSecRate = 0;
	private int avgKBitSecRate = 0;
	private int sumKBitSecRate = 0;

	/**
	 * Averages each round's rate weighted by its frame count, and freezes the average once 2048
	 * frames have been counted. It still calls broadcastDuration on every call.
	 */
	public int computeAvgKBitSecRate(Info info) {
		if (countKBitSecRate < 2048) {
			final int roundKb = computeKBitSecRate(info);
			int frames = info.getRoundFrames();
			sumKBitSecRate += roundKb * frames;
			countKBitSecRate += frames;

			if (countKBitSecRate != 0) {
				avgKBitSecRate = (int) (sumKBitSecRate / countKBitSecRate);
			}

		}
		broadcastDuration();
		return avgKBitSecRate;
	}

	/**
	 * Each channel gets decoderByteSize/2 shorts, so init must have run first; otherwise the
	 * arrays have zero length.
	 */
	public short[][] createDecodeBuffers(int channels, Info info) {

		int size;

		size = decoderByteSize / 2;

		DebugLog.info("size" + size);

		short[][] ret = new short[channels][];

		for (int cnt = 0; cnt < ret.length; ++cnt) {
			ret[cnt] = new short[size];
		}

		return ret;
	}

	/**
	 * Sets the flags first so broadcastCurrent stops at once, and because forceStop is set,
	 * release pauses the mixer instead of stopping it. It waits at most 1 s for the playback
	 * thread before releasing.
	 */
	public void forceStop() {
		this.forceStop = true;
		this.stopped = true;
		if(mixer!=null){
			mixer.setPaused(true);
		}
		if (playbackThread != null) {
			try {
				playbackThread.join(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		DebugLog.info("restart");
		release();
		DebugLog.clear();
	}

	public AudioRecorder getMixer() {
		return mixer;
	}

	public int getSavedDur() {
		return mixer != null ? mixer.getRecordedSeconds() : 0;
	}

	/**
	 * Removes 7/packLen of the bytes before converting bits to ms. Example: 1,000,000 bytes,
	 * packLen 1024, 128 kbit/s → 993164.06×8/128 ≈ 62072 ms.
	 */
	public int getTimeMsByKbs(long byteSize, int packLen, int kbs) {

		return (int) ((byteSize - 7.0F * byteSize / packLen) * 8.0F / kbs);

	}

	/**
	 * A songData.duration of zero or more is used as is; a negative one falls back to a 64 kbit/s
	 * size estimate. The track size is the larger of the track minimum and twice the mono record
	 * minimum, e.g. max(14144, 2×3584) = 14144, then passed through nextPowerOfTwo. It is doubled
	 * on every model except ones matching meizu or haier. The tracks get twice that size and the
	 * recorder half of it. totalAcpnSize is filled only for non-http paths, and the original track
	 * is created only in KOK_MODE.
	 */
	public void init() {
		

		if(songData.duration>=0){
			totalTimeMs = songData.duration;
		}else{
			totalTimeMs=getTotalTimeInMs(pathAccompany, 64);
		}

		int minTrackSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT);
		DebugLog.info("minTrackSize:" + minTrackSize);
		int minRecordSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		DebugLog.info("minRecordSize:" + minRecordSize);

		trackByteSize = Math.max(minTrackSize, minRecordSize * 2);
		DebugLog.info("trackByteSize:" + trackByteSize);
		String model = Build.MODEL.trim().toLowerCase();
		DebugLog.info("model" + model);

		if (model.contains("htc desire s")) {
			trackByteSize = 2 * CommonUtils.nextPowerOfTwo(trackByteSize);
		} else if (model.contains("meizu") || model.contains("haier")) {
			trackByteSize = CommonUtils.nextPowerOfTwo(trackByteSize);
		} else {
			trackByteSize = 2 * CommonUtils.nextPowerOfTwo(trackByteSize);
		}
		DebugLog.info("after change power 2 trackByteSize:" + trackByteSize);

		trackBufferSizeInBytes = 2 * trackByteSize;

		decoderByteSize = trackByteSize;
		recorderByteSize = decoderByteSize / 2;
		readerBufferSizeInBytes = 6 * 1024; // 6K

		DebugLog.info("decoder size byte:" + decoderByteSize + " in ms:" + bytesToMs(decoderByteSize, sampleRate, channels));

		accompanyTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, trackBufferSizeInBytes, AudioTrack.MODE_STREAM);

		if (curMode == KOK_MODE) {
			originalTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_16BIT, trackBufferSizeInBytes, AudioTrack.MODE_STREAM);
		}

		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				recorderByteSize);

		if (pathAccompany.indexOf("http:") == -1) {

			totalAcpnSize = new File(pathAccompany).length();
		}

		timerTask = new ProgressTimerTask(this);

		timer = new Timer();
		mixer = new AudioRecorder(flagBar);
		mixListener = new AudioListener(this);
		mixer.setListener(mixListener);

		npInitTimeCount = 0;

	}

	public boolean isErrPhoneOn() {
		return isErrPhoneOn;
	}

	public boolean isPaused() {
		return isPaused;
	}

	public boolean isPlayAcpnAudio() {
		return isPlayAcpnAudio;
	}

	public boolean isPlaying() {
		return playing;
	}

	public boolean isStopped() {
		return this.stopped;
	}

	/**
	 * Synchronized, and tears down in a fixed order: tracks with fade-out, decoders, mixer,
	 * recorder, timer, flagBar. The recorder is nulled in finally even if stop throws, so a second
	 * call skips it. Decoders and mixer keep their references and are stopped again on repeat
	 * calls.
	 */
	public synchronized void release() {
		DebugLog.info("restart");
		releaseTrack();

		if (decoder != null) {
			decoder.stop();
		}

		if (decoder2 != null) {
			decoder2.stop();
		}

		if (mixer != null) {
			if (forceStop) {
				mixer.setPaused(true);
			} else {
				mixer.stop();
			}
		}

		DebugLog.info("restart");

		// release recorder
		if (recorder != null) {
			try {
				if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
					DebugLog.info("restart");
					recorder.stop();
					recorder.release();
					DebugLog.info("restart");
				}
			} catch (IllegalStateException ise) {
				ise.printStackTrace();
			} finally {
				recorder = null;
			}
		}

		if (timer != null) {
			timerTask.cancel();
			timer.cancel();
		}

		if (flagBar != null) {
			DebugLog.info("restart");
			flagBar.releaseBuffer();
		}

	}

	/**
	 * For each track that has played anything, the fade runs until the played bytes (head frames
	 * ×4) reach totalDecodedByteSize. Accompaniment halves curVolum every 50 ms; original scales
	 * by 0.8 and sleeps buffered/10 ms, e.g. 8000 bytes left → 800 ms. Any exception is only
	 * printed, leaving the failing track non-null.
	 */
	public void releaseTrack() {
		try {
			DebugLog.info("restart");
			if (accompanyTrack != null && accompanyTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
				// 淡出直到缓冲的数据播放完
				long curDone = 2 * 2 * accompanyTrack.getPlaybackHeadPosition();
				long buffered = totalDecodedByteSize - curDone;
				if (curDone > 0) {
					while (buffered > 0) {
						DebugLog.info(" buffered" + buffered);
						curVolum *= 0.5F;
						accompanyTrack.setStereoVolume(curVolum, curVolum);
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						curDone = 2 * 2 * accompanyTrack.getPlaybackHeadPosition();
						buffered = totalDecodedByteSize - curDone;
					}

				}
				accompanyTrack.flush();
				accompanyTrack.release();
				accompanyTrack = null;
			}
			if (originalTrack != null && originalTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {

				long curDone = 2 * 2 * originalTrack.getPlaybackHeadPosition();
				long buffered = totalDecodedByteSize - curDone;
				if (curDone > 0) {
					while (buffered > 0) {
						DebugLog.info(" buffered" + buffered);
						curVolum *= 0.8F;
						originalTrack.setStereoVolume(curVolum, curVolum);
						try {
							Thread.sleep(buffered / 10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						curDone = 2 * 2 * originalTrack.getPlaybackHeadPosition();
						buffered = totalDecodedByteSize - curDone;
					}
				}

				originalTrack.flush();
				originalTrack.release();
				originalTrack = null;
				DebugLog.info("restart");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setErrPhoneOn(boolean isErrPhoneOn) {
		this.isErrPhoneOn = isErrPhoneOn;
	}

	public void setMixer(AudioRecorder mixer) {
		this.mixer = mixer;
	}

	public void setPaused(boolean isPaused) {
		this.isPaused = isPaused;
	}

	/**
	 * Unlike switchAudio, this queues the value in every mode.
	 */
	public void setPlayAcpnAudio(boolean isPlayAcpnAudio) {
		this.isPlayAcpnAudio = isPlayAcpnAudio;
		switchQueue.add(isPlayAcpnAudio);
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	/**
	 * Does not call init, and the release after forceStop mostly finds fields already nulled.
	 */
	public void start() {

		DebugLog.info("original:" + pathOriginal);

		DebugLog.info("accompany:" + pathAccompany);

		forceStop();

		this.release();

		playbackThread = new PlaybackThread(this);

		playbackThread.start();

	}

	/**
	 * Sets only the flag; nothing is released here.
	 */
	public void stop() {
		this.stopped = true;
	}

	/**
	 * Limited to KOK_MODE, the only mode in which init creates originalTrack.
	 */
	public void switchAudio() {

		if (curMode == KOK_MODE) {
			isPlayAcpnAudio = !isPlayAcpnAudio;
			switchQueue.add(isPlayAcpnAudio);
		}
	}

}
