package com.garreno.ntc.audio.player;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;
import nativecodec.AacCodec;

/**
 * Decodes the stream a BufferReader reads into 16-bit stereo samples, interleaved: MP3 through
 * JLayer (createMp3Decoder), AAC through the codec stand-in nativecodec.AacCodec (create). start
 * decodes the first frame, so its Info tells the format; each decode then fills the caller's
 * array, carrying a frame that doesn't fit over to the next call, and reports the round. A round
 * of 0 samples means the stream has ended.
 */
public class Decoder {
	/** The rate the app's AudioTracks play at (AudioWorker.sampleRate). */
	static final int PLAYBACK_RATE = 44100;
	/** Frames decodeMp3HeadAcceptable tries. */
	static final int HEAD_FRAMES = 5;

	private final boolean mp3;
	private final Info info = new Info();
	private BufferReader reader = null;
	private InputStream stream = null;
	private Bitstream bitstream = null;
	private javazoom.jl.decoder.Decoder mp3Decoder = null;
	private final AacCodec.Frame aacFrame = new AacCodec.Frame();
	private short[] aacSamples = new short[0];
	private volatile boolean stopped = false;
	/** Set once the stream has no more frames; it is not read again after that. */
	private boolean ended = false;

	/** The last decoded frame, stereo, and how much of it is handed out. */
	private short[] frame = new short[0];
	private int frameLength = 0;
	private int framePos = 0;
	/** Frames and input bytes decoded since the last round was reported. */
	private int pendingFrames = 0;
	private int pendingBytes = 0;

	private Decoder(boolean mp3) {
		this.mp3 = mp3;
	}

	public static Decoder create() {
		return new Decoder(false);
	}

	public static Decoder createMp3Decoder() {
		return new Decoder(true);
	}

	/**
	 * True when the first frames of the MP3 at path decode, at the 44100 Hz the accompaniment
	 * plays at.
	 */
	public static boolean decodeMp3HeadAcceptable(String path) {
		Bitstream bs = null;
		try {
			bs = new Bitstream(new BufferedInputStream(new FileInputStream(path)));
			javazoom.jl.decoder.Decoder decoder = new javazoom.jl.decoder.Decoder();
			int decoded = 0;
			for (int i = 0; i < HEAD_FRAMES; i++) {
				Header header = bs.readFrame();
				if (header == null) {
					break;
				}
				SampleBuffer out = (SampleBuffer) decoder.decodeFrame(header, bs);
				bs.closeFrame();
				if (out.getSampleFrequency() != PLAYBACK_RATE || out.getBufferLength() <= 0) {
					return false;
				}
				decoded++;
			}
			return decoded > 0;
		} catch (Exception e) {
			return false;
		} finally {
			if (bs != null) {
				try {
					bs.close();
				} catch (BitstreamException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Starts decoding what reader reads (its thread must run) and decodes the first frame. With
	 * no frame at all, the Info keeps a sample rate of 0 and decode gives 0 samples.
	 */
	public Info start(BufferReader reader) {
		this.reader = reader;
		this.stream = new ReaderStream(reader);
		info.channels = 2;
		if (mp3) {
			// JLayer reads an ID3v2 tag with mark/reset, which a buffered stream offers.
			bitstream = new Bitstream(new BufferedInputStream(stream));
			mp3Decoder = new javazoom.jl.decoder.Decoder();
		}
		framePos = 0;
		frameLength = 0;
		nextFrame();
		return info;
	}

	/**
	 * Fills samples with up to outLen decoded samples and reports the round: the samples given,
	 * the frames decoded and the input bytes they took.
	 */
	public Info decode(short[] samples, int outLen) {
		int written = 0;
		while (written < outLen && !stopped) {
			if (framePos >= frameLength) {
				if (!nextFrame()) {
					break;
				}
			}
			int n = Math.min(outLen - written, frameLength - framePos);
			System.arraycopy(frame, framePos, samples, written, n);
			framePos += n;
			written += n;
		}
		info.roundSamples = written;
		info.roundFrames = pendingFrames;
		info.roundBytesConsumed = pendingBytes;
		pendingFrames = 0;
		pendingBytes = 0;
		return info;
	}

	public void stop() {
		stopped = true;
		if (reader != null) {
			reader.stop();
		}
		if (bitstream != null) {
			try {
				bitstream.close();
			} catch (BitstreamException e) {
				e.printStackTrace();
			}
		}
	}

	/** Decodes the next frame into frame; false at the end of the stream. */
	private boolean nextFrame() {
		if (stopped || ended || stream == null) {
			return false;
		}
		try {
			ended = !(mp3 ? nextMp3Frame() : nextAacFrame());
		} catch (IOException e) {
			e.printStackTrace();
			ended = true;
		}
		return !ended;
	}

	private boolean nextMp3Frame() {
		while (true) {
			Header header;
			try {
				header = bitstream.readFrame();
			} catch (BitstreamException e) {
				// A stream cut short or gone: the end.
				return false;
			}
			if (header == null) {
				return false;
			}
			try {
				SampleBuffer out = (SampleBuffer) mp3Decoder.decodeFrame(header, bitstream);
				info.sampleRate = out.getSampleFrequency();
				info.frameSamples = header.layer() == 1 ? 384
						: (header.layer() == 3 && header.version() != Header.MPEG1 ? 576 : 1152);
				setFrame(out.getBuffer(), out.getBufferLength(), out.getChannelCount());
				pendingFrames++;
				// framesize leaves out the 4 header bytes.
				pendingBytes += header.framesize + 4;
				return true;
			} catch (DecoderException | RuntimeException e) {
				// A frame that doesn't decode is skipped (JLayer throws runtime exceptions on
				// damaged frames too).
				e.printStackTrace();
			} finally {
				bitstream.closeFrame();
			}
		}
	}

	private boolean nextAacFrame() throws IOException {
		byte[] payload = AacCodec.readFrame(stream, aacFrame);
		if (payload == null) {
			return false;
		}
		if (aacSamples.length < payload.length / 2) {
			aacSamples = new short[payload.length / 2];
		}
		int n = AacCodec.decodePayload(payload, payload.length, aacSamples, 0);
		info.sampleRate = aacFrame.sampleRate;
		info.frameSamples = AacCodec.FRAME_SAMPLES;
		setFrame(aacSamples, n, aacFrame.channels);
		pendingFrames++;
		pendingBytes += aacFrame.frameLength;
		return true;
	}

	/** Keeps a decoded frame as stereo: mono goes to both channels, past two only two are kept. */
	private void setFrame(short[] samples, int length, int channels) {
		if (channels < 1) {
			channels = 1;
		}
		int perChannel = length / channels;
		if (frame.length < perChannel * 2) {
			frame = new short[perChannel * 2];
		}
		for (int i = 0; i < perChannel; i++) {
			short left = samples[i * channels];
			short right = channels > 1 ? samples[i * channels + 1] : left;
			frame[2 * i] = left;
			frame[2 * i + 1] = right;
		}
		frameLength = perChannel * 2;
		framePos = 0;
	}

	/** The bytes of the reader's buffers, one after the other. */
	private static final class ReaderStream extends InputStream {
		private final BufferReader reader;
		private Buffer buffer = null;
		private int pos = 0;

		ReaderStream(BufferReader reader) {
			this.reader = reader;
		}

		private boolean fill() throws IOException {
			while (buffer == null || pos >= buffer.getSize()) {
				try {
					buffer = reader.next();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new InterruptedIOException();
				}
				if (buffer == null) {
					return false;
				}
				pos = 0;
			}
			return true;
		}

		@Override
		public int read() throws IOException {
			if (!fill()) {
				return -1;
			}
			return buffer.getData()[pos++] & 0xFF;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (len == 0) {
				return 0;
			}
			if (!fill()) {
				return -1;
			}
			int n = Math.min(len, buffer.getSize() - pos);
			System.arraycopy(buffer.getData(), pos, b, off, n);
			pos += n;
			return n;
		}
	}
}
