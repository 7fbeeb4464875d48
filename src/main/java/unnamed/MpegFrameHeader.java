package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The first MPEG audio frame header of a file, found past any ID3v2 tag. parseHeader gives null
 * when the file holds none: a header counts only with the sync bits, no reserved version, layer,
 * bitrate, sample rate or emphasis, a bitrate that is not free-format, and a next frame that
 * starts where this one ends (or the file ends there). isAccepted tells whether the song can be
 * sung to: Layer III at 44100 Hz, the rate the accompaniment is played at.
 */
public class MpegFrameHeader {
	/** Bytes past the ID3v2 tag searched for the first frame. */
	static final int SCAN_LIMIT = 64 * 1024;
	/** The playback rate of the app's AudioTracks (AudioWorker.sampleRate). */
	static final int PLAYBACK_RATE = 44100;

	static final int MPEG1 = 3;
	static final int MPEG2 = 2;
	static final int MPEG25 = 0;

	/** kbps by [MPEG-1 ? 0 : 1][layer - 1][bitrate index]; index 0 is free format. */
	static final int[][][] BITRATES = {
			{ { 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 },
					{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 },
					{ 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 } },
			{ { 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 },
					{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 },
					{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } } };

	/** Hz by version bits (MPEG-2.5, reserved, MPEG-2, MPEG-1) and sample rate index. */
	static final int[][] SAMPLE_RATES = { { 11025, 12000, 8000 }, { 0, 0, 0 }, { 22050, 24000, 16000 },
			{ 44100, 48000, 32000 } };

	static final String[] MODES = { "Stereo", "Joint stereo", "Dual channel", "Mono" };

	private int version;
	private int layer;
	private int bitrate;
	private int sampleRate;
	private boolean padding;
	private boolean crc;
	private int channelMode;
	private int frameLength;
	private long offset;

	/**
	 * Reads the header of the first frame in the file at path; null when the file can't be read
	 * or holds no frame.
	 */
	public static MpegFrameHeader parseHeader(String path) {
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(path, "r");
			long start = id3v2Size(file);
			long length = file.length();
			int window = (int) Math.min(length - start, SCAN_LIMIT + 4);
			if (window < 4) {
				return null;
			}
			byte[] data = new byte[window];
			file.seek(start);
			file.readFully(data);
			byte[] next = new byte[4];
			for (int i = 0; i + 4 <= window; i++) {
				MpegFrameHeader header = parse(data, i);
				if (header == null) {
					continue;
				}
				header.offset = start + i;
				long nextOffset = header.offset + header.frameLength;
				if (nextOffset == length) {
					return header;
				}
				if (nextOffset + 4 > length) {
					continue;
				}
				file.seek(nextOffset);
				file.readFully(next);
				MpegFrameHeader following = parse(next, 0);
				if (following != null && following.version == header.version
						&& following.layer == header.layer && following.sampleRate == header.sampleRate) {
					return header;
				}
			}
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The bytes an ID3v2 tag at the start takes (10 header bytes, the syncsafe size, 10 more with
	 * a footer), or 0 without one.
	 */
	static long id3v2Size(RandomAccessFile file) throws IOException {
		if (file.length() < 10) {
			return 0;
		}
		byte[] tag = new byte[10];
		file.seek(0);
		file.readFully(tag);
		if (tag[0] != 'I' || tag[1] != 'D' || tag[2] != '3') {
			return 0;
		}
		long size = ((tag[6] & 0x7F) << 21) | ((tag[7] & 0x7F) << 14) | ((tag[8] & 0x7F) << 7) | (tag[9] & 0x7F);
		boolean footer = (tag[5] & 0x10) != 0;
		return 10 + size + (footer ? 10 : 0);
	}

	/** The header at b[pos..pos+3], or null when those bytes break a rule. */
	static MpegFrameHeader parse(byte[] b, int pos) {
		int b0 = b[pos] & 0xFF;
		int b1 = b[pos + 1] & 0xFF;
		int b2 = b[pos + 2] & 0xFF;
		int b3 = b[pos + 3] & 0xFF;
		if (b0 != 0xFF || (b1 & 0xE0) != 0xE0) {
			return null;
		}
		int version = (b1 >> 3) & 3;
		int layerBits = (b1 >> 1) & 3;
		int bitrateIndex = (b2 >> 4) & 0xF;
		int rateIndex = (b2 >> 2) & 3;
		int emphasis = b3 & 3;
		if (version == 1 || layerBits == 0 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3
				|| emphasis == 2) {
			return null;
		}
		MpegFrameHeader header = new MpegFrameHeader();
		header.version = version;
		header.layer = 4 - layerBits;
		header.crc = (b1 & 1) == 0;
		header.bitrate = BITRATES[version == MPEG1 ? 0 : 1][header.layer - 1][bitrateIndex];
		header.sampleRate = SAMPLE_RATES[version][rateIndex];
		header.padding = ((b2 >> 1) & 1) == 1;
		header.channelMode = (b3 >> 6) & 3;
		int pad = header.padding ? 1 : 0;
		if (header.layer == 1) {
			header.frameLength = (12 * header.bitrate * 1000 / header.sampleRate + pad) * 4;
		} else if (header.layer == 3 && version != MPEG1) {
			header.frameLength = 72 * header.bitrate * 1000 / header.sampleRate + pad;
		} else {
			header.frameLength = 144 * header.bitrate * 1000 / header.sampleRate + pad;
		}
		return header;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public boolean isAccepted() {
		return layer == 3 && sampleRate == PLAYBACK_RATE;
	}

	@Override
	public String toString() {
		String name = version == MPEG1 ? "MPEG-1" : version == MPEG2 ? "MPEG-2" : "MPEG-2.5";
		String layerName = layer == 1 ? "I" : layer == 2 ? "II" : "III";
		return name + " Layer " + layerName + ", " + bitrate + " kbps, " + sampleRate + " Hz, "
				+ MODES[channelMode] + (crc ? ", CRC" : "") + (padding ? ", padded" : "") + ", frame of "
				+ frameLength + " bytes at " + offset;
	}
}
