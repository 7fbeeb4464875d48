package com.garreno.ntc.kok.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A speaker for Robolectric's AudioTrack, which on its own takes byte writes only (a write of
 * shorts, as PlaybackThread makes, returns 0) and counts every byte as played the moment it is
 * written. Here shorts go the byte way, little-endian, and the track behaves as a real one: the
 * head moves not before play(), then at the track's sample rate while it plays, never past what
 * was written, and not while paused or stopped; a write takes what fits in the track's buffer,
 * and a blocking write to a playing track waits for room.
 */
@Implements(AudioTrack.class)
public class AudioTrackShadow extends ShadowAudioTrack {
	@RealObject
	private AudioTrack realTrack;

	/** Frames played up to `since`. */
	private long playedFrames = 0;
	/** System.nanoTime() the head was last moved while playing; 0 while not playing. */
	private long since = 0;

	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format,
			boolean isBlocking) {
		sizeInShorts = room(sizeInShorts * 2, isBlocking) / 2;
		byte[] bytes = new byte[sizeInShorts * 2];
		for (int i = 0; i < sizeInShorts; i++) {
			short s = audioData[offsetInShorts + i];
			bytes[2 * i] = (byte) s;
			bytes[2 * i + 1] = (byte) (s >> 8);
		}
		int written = super.native_write_byte(bytes, 0, bytes.length, format, isBlocking);
		return written < 0 ? written : written / 2;
	}

	@Override
	@Implementation
	protected int native_write_byte(byte[] audioData, int offsetInBytes, int sizeInBytes, int format,
			boolean isBlocking) {
		return super.native_write_byte(audioData, offsetInBytes, room(sizeInBytes, isBlocking), format,
				isBlocking);
	}

	/**
	 * The bytes of a write of sizeInBytes that fit in the buffer, in whole frames; a blocking
	 * write to a playing track waits until all fit.
	 */
	private int room(int sizeInBytes, boolean isBlocking) {
		int frameBytes = realTrack.getChannelCount() * 2;
		int frames = sizeInBytes / frameBytes;
		while (true) {
			advance();
			long queued = super.getPlaybackHeadPosition() - playedFrames;
			long free = realTrack.getBufferSizeInFrames() - queued;
			if (free >= frames || !isBlocking || since == 0) {
				return (int) Math.max(0, Math.min(frames, free)) * frameBytes;
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return 0;
			}
		}
	}

	@Override
	@Implementation
	protected void play() {
		super.play();
		if (since == 0) {
			since = System.nanoTime();
		}
	}

	@Implementation
	protected void pause() {
		advance();
		since = 0;
		reflector(AudioTrackReflector.class, realTrack).pause();
	}

	@Implementation
	protected void stop() {
		advance();
		since = 0;
		reflector(AudioTrackReflector.class, realTrack).stop();
	}

	@Override
	@Implementation
	protected int getPlaybackHeadPosition() {
		advance();
		return (int) playedFrames;
	}

	/**
	 * Moves the head by the time played since the last move, up to the frames written; time the
	 * track spent with nothing left to play is not made up later.
	 */
	private void advance() {
		long written = super.getPlaybackHeadPosition();
		if (since != 0) {
			long now = System.nanoTime();
			int rate = realTrack.getSampleRate();
			long frames = (now - since) * rate / 1000000000L;
			if (playedFrames + frames >= written) {
				playedFrames = written;
				since = now;
			} else {
				// Only the time of whole frames is used up; the rest counts next time.
				playedFrames += frames;
				since += frames * 1000000000L / rate;
			}
		}
	}

	@ForType(AudioTrack.class)
	interface AudioTrackReflector {
		@Direct
		void pause();

		@Direct
		void stop();
	}
}
