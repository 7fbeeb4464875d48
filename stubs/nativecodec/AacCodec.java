// Stand-in for the native AAC codec the app loaded: the encoder behind
// com.garreno.ntc.audio.recorder.AudioCoreJNI and the decoder behind
// com.garreno.ntc.audio.player.Decoder.create() (used by PlaybackThread for non-MP3 songs and by
// AACPlayer for .aac records). No registry serves a Java AAC encoder (nor, here, a decoder), so
// this one keeps the stream format the app reads: ADTS frames of 1024 samples per channel, each
// with its 7-byte header (profile LC, no CRC). Each frame's payload is not AAC data but the
// frame's PCM itself, 16-bit little-endian, channels interleaved; only this class reads such
// payloads back. The last frame is padded with silence to 1024 samples, as an AAC encoder does.
package nativecodec;

import java.io.IOException;
import java.io.InputStream;

public class AacCodec {
	public static final int HEADER_SIZE = 7;
	/** Samples per channel in one frame. */
	public static final int FRAME_SAMPLES = 1024;
	/** ADTS sampling_frequency_index values 0..12. */
	public static final int[] SAMPLE_RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000,
			22050, 16000, 12000, 11025, 8000, 7350 };
	/** ADTS profile field: AAC LC (object type 2). */
	public static final int PROFILE_LC = 1;

	/** The fields of one ADTS header. */
	public static final class Frame {
		public int profile;
		public int sampleRateIndex;
		public int sampleRate;
		public int channels;
		/** Whole frame, header included. */
		public int frameLength;
		/** Header size: 7, or 9 with CRC. */
		public int headerLength;

		public int payloadLength() {
			return frameLength - headerLength;
		}
	}

	private int sampleRate;
	private int channels;
	private byte[] pending;
	private int pendingLength;

	/**
	 * Sets up the encoder. Channels are 1 or 2 (a PCM frame of more would pass the 13-bit frame
	 * length) and the sample rate must be one ADTS can name.
	 */
	public void open(int sampleRate, int channels) {
		if (sampleRateIndex(sampleRate) < 0) {
			throw new IllegalArgumentException("sample rate not allowed in ADTS: " + sampleRate);
		}
		if (channels < 1 || channels > 2) {
			throw new IllegalArgumentException("channels must be 1 or 2: " + channels);
		}
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.pending = new byte[frameBytes()];
		this.pendingLength = 0;
	}

	public boolean isOpen() {
		return pending != null;
	}

	/** PCM bytes in one frame. */
	private int frameBytes() {
		return FRAME_SAMPLES * channels * 2;
	}

	/** Bytes that encode may write for len bytes of input. */
	public int maxOutput(int len) {
		return (pendingLength + len) / frameBytes() * (HEADER_SIZE + frameBytes());
	}

	/**
	 * Encodes PCM bytes (16-bit little-endian, interleaved): every full frame goes to out, the
	 * rest waits for the next call. Returns the bytes written to out.
	 */
	public int encode(byte[] in, int off, int len, byte[] out) {
		if (!isOpen()) {
			throw new IllegalStateException("encoder not open");
		}
		if (maxOutput(len) > out.length) {
			throw new IllegalArgumentException("output buffer too small: " + out.length);
		}
		int written = 0;
		int end = off + len;
		while (off < end) {
			int n = Math.min(end - off, pending.length - pendingLength);
			System.arraycopy(in, off, pending, pendingLength, n);
			pendingLength += n;
			off += n;
			if (pendingLength == pending.length) {
				written += writeFrame(pending, pending.length, out, written);
				pendingLength = 0;
			}
		}
		return written;
	}

	/**
	 * Ends the stream: what is left (whole samples) goes out as a last frame padded with silence.
	 * Returns no bytes when nothing is left.
	 */
	public byte[] flush() {
		if (!isOpen() || pendingLength == 0) {
			return new byte[0];
		}
		for (int i = pendingLength; i < pending.length; i++) {
			pending[i] = 0;
		}
		byte[] out = new byte[HEADER_SIZE + pending.length];
		writeFrame(pending, pending.length, out, 0);
		pendingLength = 0;
		return out;
	}

	public void close() {
		pending = null;
		pendingLength = 0;
	}

	private int writeFrame(byte[] pcm, int length, byte[] out, int pos) {
		writeHeader(out, pos, PROFILE_LC, sampleRateIndex(sampleRate), channels, HEADER_SIZE + length);
		System.arraycopy(pcm, 0, out, pos + HEADER_SIZE, length);
		return HEADER_SIZE + length;
	}

	public static int sampleRateIndex(int sampleRate) {
		for (int i = 0; i < SAMPLE_RATES.length; i++) {
			if (SAMPLE_RATES[i] == sampleRate) {
				return i;
			}
		}
		return -1;
	}

	/** Writes a 7-byte ADTS header: MPEG-4, no CRC, buffer fullness 0x7FF (VBR), one block. */
	public static void writeHeader(byte[] b, int pos, int profile, int sampleRateIndex, int channels,
			int frameLength) {
		b[pos] = (byte) 0xFF;
		b[pos + 1] = (byte) 0xF1;
		b[pos + 2] = (byte) ((profile << 6) | (sampleRateIndex << 2) | ((channels >> 2) & 1));
		b[pos + 3] = (byte) (((channels & 3) << 6) | ((frameLength >> 11) & 3));
		b[pos + 4] = (byte) ((frameLength >> 3) & 0xFF);
		b[pos + 5] = (byte) (((frameLength & 7) << 5) | 0x1F);
		b[pos + 6] = (byte) 0xFC;
	}

	/**
	 * Reads the ADTS header at pos into frame. False when the bytes are no ADTS header: no
	 * 0xFFF sync, layer not 0, reserved sampling index, or a frame length shorter than its header.
	 */
	public static boolean parseHeader(byte[] b, int pos, Frame frame) {
		if ((b[pos] & 0xFF) != 0xFF || (b[pos + 1] & 0xF6) != 0xF0) {
			return false;
		}
		boolean protectionAbsent = (b[pos + 1] & 1) == 1;
		frame.profile = (b[pos + 2] >> 6) & 3;
		frame.sampleRateIndex = (b[pos + 2] >> 2) & 0xF;
		if (frame.sampleRateIndex >= SAMPLE_RATES.length) {
			return false;
		}
		frame.sampleRate = SAMPLE_RATES[frame.sampleRateIndex];
		frame.channels = ((b[pos + 2] & 1) << 2) | ((b[pos + 3] >> 6) & 3);
		frame.frameLength = ((b[pos + 3] & 3) << 11) | ((b[pos + 4] & 0xFF) << 3)
				| ((b[pos + 5] >> 5) & 7);
		frame.headerLength = protectionAbsent ? HEADER_SIZE : HEADER_SIZE + 2;
		return frame.frameLength >= frame.headerLength;
	}

	/**
	 * Reads the next frame from in, skipping any bytes before an ADTS sync. Returns the payload
	 * (frame holds the header) or null at the end of the stream; a frame cut short by the end is
	 * dropped.
	 */
	public static byte[] readFrame(InputStream in, Frame frame) throws IOException {
		byte[] header = new byte[HEADER_SIZE + 2];
		int b = in.read();
		while (true) {
			if (b < 0) {
				return null;
			}
			if (b != 0xFF) {
				b = in.read();
				continue;
			}
			int b1 = in.read();
			if (b1 < 0) {
				return null;
			}
			if ((b1 & 0xF6) != 0xF0) {
				b = b1;
				continue;
			}
			header[0] = (byte) b;
			header[1] = (byte) b1;
			if (!readFully(in, header, 2, HEADER_SIZE - 2)) {
				return null;
			}
			if (!parseHeader(header, 0, frame)) {
				b = in.read();
				continue;
			}
			if (frame.headerLength > HEADER_SIZE && !readFully(in, header, HEADER_SIZE, 2)) {
				return null;
			}
			byte[] payload = new byte[frame.payloadLength()];
			if (!readFully(in, payload, 0, payload.length)) {
				return null;
			}
			return payload;
		}
	}

	/**
	 * Decodes one payload written by this encoder into out at outPos (interleaved shorts).
	 * Returns the number of shorts.
	 */
	public static int decodePayload(byte[] payload, int length, short[] out, int outPos) {
		int n = length / 2;
		for (int i = 0; i < n; i++) {
			out[outPos + i] = (short) ((payload[2 * i] & 0xFF) | (payload[2 * i + 1] << 8));
		}
		return n;
	}

	private static boolean readFully(InputStream in, byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			int n = in.read(b, off, len);
			if (n < 0) {
				return false;
			}
			off += n;
			len -= n;
		}
		return true;
	}
}
