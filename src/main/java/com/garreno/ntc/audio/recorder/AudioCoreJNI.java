package com.garreno.ntc.audio.recorder;

import nativecodec.AacCodec;

import unnamed.AudioConfig;
import unnamed.EncoderException;

/**
 * The one AAC encoder of the app (through the codec stand-in nativecodec.AacCodec). init sets it
 * up, encode turns PCM (16-bit little-endian, interleaved) into AAC frames, flush gives the rest
 * and release ends it; isReady tells whether it is set up.
 */
public class AudioCoreJNI {

	private static AudioCoreJNI instance = null;

	private AacCodec codec = null;

	private AudioCoreJNI() {
	}

	public static synchronized AudioCoreJNI getInstance() {
		if (instance == null) {
			instance = new AudioCoreJNI();
		}
		return instance;
	}

	/**
	 * Takes the sample rate and channels of config. A new init replaces the previous encoder.
	 */
	public synchronized void init(AudioConfig config) throws EncoderException {
		AacCodec next = new AacCodec();
		try {
			next.open(config.getSampleRate(), config.getChannels());
		} catch (IllegalArgumentException e) {
			throw new EncoderException(e.getMessage());
		}
		if (codec != null) {
			codec.close();
		}
		codec = next;
	}

	/**
	 * Encodes len bytes of in from off into out and returns the bytes written; PCM short of a
	 * whole frame waits for the next call.
	 */
	public synchronized int encode(byte[] in, int off, int len, byte[] out) throws EncoderException {
		if (codec == null) {
			throw new EncoderException("encoder not initialised");
		}
		try {
			return codec.encode(in, off, len, out);
		} catch (IllegalArgumentException e) {
			throw new EncoderException(e.getMessage());
		}
	}

	/**
	 * The last frame (padded with silence), or no bytes when nothing is left or no encoder is set
	 * up.
	 */
	public synchronized byte[] flush() {
		if (codec == null) {
			return new byte[0];
		}
		return codec.flush();
	}

	public synchronized void release() {
		if (codec != null) {
			codec.close();
			codec = null;
		}
	}

	public synchronized boolean isReady() {
		return codec != null;
	}
}
