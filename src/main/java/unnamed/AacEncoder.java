/*
 * Wraps a single native AAC encoder: setParameters initializes it and allocates the output buffer,
 * encode reuses that one buffer for each chunk of PCM, and readOutput flushes the last bytes and
 * releases the encoder. Each encode result is overwritten by the next call, so the caller must
 * consume it first.
 */
package unnamed;

import com.garreno.ntc.audio.recorder.AudioCoreJNI;

public class AacEncoder implements AudioEncoder {

	AudioConfig config = new AudioConfig(AudioFormat.AAC);
	private ByteBuf output;

	@Override
	public ByteBuf encode(byte[] input, int startPos, int length) {

		int encodeNums = 0;
		try {
			output.reset();
			encodeNums = AudioCoreJNI.getInstance().encode(input, startPos, length,
					output.getData());
			output.setPositions(0, encodeNums);
		} catch (EncoderException e) {
			e.printStackTrace();
		}

		return output;
	}

	@Override
	public void setParameters(IntStore mediaConfig) {

		try {
			AudioCoreJNI.getInstance().init(config);

			// allocate output buffer
			output = new ByteBuf(bufferSize());
		} catch (EncoderException e) {
			e.printStackTrace();
		}
	}

	@Override
	public byte[] readOutput() {

		DebugLog.clear();
		byte[] leftData = AudioCoreJNI.getInstance().flush();
		AudioCoreJNI.getInstance().release();

		return leftData;
	}

	/**
	 * For example, 44100 Hz and 2 channels give 176400 bytes.
	 */
	public int bufferSize() {

		// each sample takes 2 bytes (short)
		int bufferSize = config.getSampleRate() * config.getChannels() * 2;
		return bufferSize;
	}
}
