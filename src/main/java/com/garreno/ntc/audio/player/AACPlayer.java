package com.garreno.ntc.audio.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import unnamed.AudioPlayRunnable;

/**
 * Plays an AAC stream (a local file or an http URL), decoded by Decoder.create(), on an
 * AudioTrack whose buffer holds audioBufferCapacityMs; each decode round covers
 * decodeBufferCapacityMs. The callback hears playerStarted, playerDuration once the stream's
 * rate is known, after each round playerPCMFeedBuffer (playing, ms buffered in the track, the
 * track's capacity in ms, the playback position in ms), and playerStopped when playing ends, at
 * the stream's end or after stop(). A failure is thrown to the caller of play.
 */
public class AACPlayer {
	/** Bytes the BufferReader reads at a time. */
	static final int READ_BUFFER_SIZE = 6 * 1024;

	public PlayerCallback playerCallback;
	private final int audioBufferCapacityMs;
	private final int decodeBufferCapacityMs;
	private volatile boolean stopped = false;
	private volatile boolean paused = false;
	private volatile boolean playing = false;

	public AACPlayer(PlayerCallback playerCallback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
		this.playerCallback = playerCallback;
		this.audioBufferCapacityMs = audioBufferCapacityMs;
		this.decodeBufferCapacityMs = decodeBufferCapacityMs;
	}

	/**
	 * Plays url from its start on a new thread.
	 */
	public void playAsync(String url) {
		new Thread(new AudioPlayRunnable(this, url, 0)).start();
	}

	/**
	 * Plays url from startPos ms and returns when playing has ended.
	 */
	public void play(String url, int startPos) throws Exception {
		InputStream is;
		long totalBytes;
		if (url.startsWith("http:") || url.startsWith("https:")) {
			URLConnection conn = new URL(url).openConnection();
			conn.connect();
			// -1 when the server sends no length; the duration is then not told.
			totalBytes = conn.getContentLength();
			is = conn.getInputStream();
		} else {
			totalBytes = new File(url).length();
			is = new FileInputStream(url);
		}
		BufferReader reader = new BufferReader(READ_BUFFER_SIZE, is);
		new Thread(reader).start();
		Decoder decoder = Decoder.create();
		AudioTrack track = null;
		try {
			Info info = decoder.start(reader);
			if (info.getSampleRate() <= 0) {
				throw new IOException("no AAC frame in " + url);
			}
			int sampleRate = info.getSampleRate();
			int channels = info.getChannels();
			int trackBytes = Math.max(AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_16BIT), (int) ((long) audioBufferCapacityMs * sampleRate / 1000) * channels * 2);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_16BIT, trackBytes, AudioTrack.MODE_STREAM);
			short[] samples = new short[Math.max(1, (int) ((long) decodeBufferCapacityMs * sampleRate / 1000)) * channels];
			byte[] bytes = new byte[samples.length * 2];
			boolean durationTold = false;

			// Decoded samples before startPos are dropped.
			long skipFrames = (long) startPos * sampleRate / 1000;
			while (skipFrames > 0 && !stopped) {
				info = decoder.decode(samples, (int) Math.min(samples.length, skipFrames * channels));
				int n = info.getRoundSamples();
				if (n == 0) {
					break;
				}
				durationTold = durationTold || tellDuration(info, totalBytes);
				skipFrames -= n / channels;
			}

			playerCallback.playerStarted();
			long writtenFrames = 0;
			playing = true;
			track.play();
			while (!stopped) {
				if (paused) {
					if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
						track.pause();
					}
					Thread.sleep(50);
					continue;
				}
				if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
					track.play();
				}
				info = decoder.decode(samples, samples.length);
				int n = info.getRoundSamples();
				if (n == 0) {
					break;
				}
				if (!durationTold) {
					durationTold = tellDuration(info, totalBytes);
				}
				// Little-endian 16-bit, as the track takes it.
				for (int i = 0; i < n; i++) {
					bytes[2 * i] = (byte) samples[i];
					bytes[2 * i + 1] = (byte) (samples[i] >> 8);
				}
				int off = 0;
				while (off < n * 2 && !stopped) {
					int written = track.write(bytes, off, n * 2 - off);
					if (written < 0) {
						throw new IOException("AudioTrack.write failed: " + written);
					}
					if (written == 0) {
						Thread.sleep(10);
					}
					off += written;
				}
				writtenFrames += off / 2 / channels;
				report(track, writtenFrames, startPos, sampleRate);
			}

			// What is written still plays out; the wait is bounded by the track's capacity.
			long limit = System.currentTimeMillis() + audioBufferCapacityMs + 1000;
			while (!stopped && track.getPlaybackHeadPosition() < writtenFrames
					&& (paused || System.currentTimeMillis() < limit)) {
				Thread.sleep(50);
				if (!paused) {
					report(track, writtenFrames, startPos, sampleRate);
				}
			}
		} finally {
			playing = false;
			decoder.stop();
			if (track != null) {
				if (track.getState() == AudioTrack.STATE_INITIALIZED) {
					track.stop();
				}
				track.release();
			}
		}
		playerCallback.playerStopped();
	}

	/**
	 * Tells the duration the stream's length gives at the bytes per frame of this round. False
	 * when that can't be known (no length, no frame this round).
	 */
	private boolean tellDuration(Info info, long totalBytes) {
		if (totalBytes <= 0 || info.getRoundBytesConsumed() <= 0 || info.getRoundFrames() <= 0) {
			return false;
		}
		long duration = totalBytes * info.getRoundFrames() * info.getFrameSamples() * 1000L
				/ ((long) info.getRoundBytesConsumed() * info.getSampleRate());
		playerCallback.playerDuration((int) duration);
		return true;
	}

	private void report(AudioTrack track, long writtenFrames, int startPos, int sampleRate) {
		long played = track.getPlaybackHeadPosition();
		int bufferedMs = (int) (1000L * (writtenFrames - played) / sampleRate);
		int positionMs = startPos + (int) (1000L * played / sampleRate);
		playerCallback.playerPCMFeedBuffer(true, bufferedMs, audioBufferCapacityMs, positionMs);
	}

	public void setPause(boolean pause) {
		this.paused = pause;
	}

	public boolean isPause() {
		return paused;
	}

	/**
	 * True while a stream plays and isn't paused.
	 */
	public boolean isPlaying() {
		return playing && !paused;
	}

	/**
	 * Ends playing; play then returns (after playerStopped).
	 */
	public void stop() {
		stopped = true;
	}
}
