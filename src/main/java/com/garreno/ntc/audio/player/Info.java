package com.garreno.ntc.audio.player;

/**
 * What a Decoder reports: the stream's format, filled by start, and the last decode round, filled
 * by each decode. Samples are counted as shorts over all channels (interleaved), so a round of
 * 2048 stereo samples is 1024 per channel.
 */
public class Info {
	/** Samples per channel in one frame of the stream (1152 for MPEG-1 Layer III, 1024 for AAC). */
	int frameSamples;
	int sampleRate;
	/** Channels of the decoded samples (always 2: mono streams are spread to both). */
	int channels;
	int roundSamples;
	int roundFrames;
	int roundBytesConsumed;

	public int getFrameSamples() {
		return frameSamples;
	}

	public int getRoundSamples() {
		return roundSamples;
	}

	public int getRoundFrames() {
		return roundFrames;
	}

	public int getRoundBytesConsumed() {
		return roundBytesConsumed;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getChannels() {
		return channels;
	}
}
