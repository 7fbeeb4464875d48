// Stand-in for the native muxer behind unnamed.VideoMuxer (no registry serves a Java one that
// takes these inputs). It writes plain ISO/MP4 files:
// - writeAudio: an ADTS stream (AudioCoreJNI's output) becomes an .mp4 with one 'soun' track,
//   each ADTS frame one sample (header stripped) of 1024 samples per channel, described by an
//   'mp4a' entry whose esds carries the AudioSpecificConfig built from the ADTS header;
// - remux: the tracks of a video .mp4 (MediaRecorder's) and of such an audio .mp4 go into one
//   file. The sample data of both files is copied as it is and their chunk offsets are moved to
//   the new places; the audio tracks get new track ids and their durations the video's movie
//   timescale; a rotation of 0, 90, 180 or 270 degrees is written into the video tracks' matrix.
package nativecodec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.BufferedInputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Mp4Muxer {

	/**
	 * Wraps the ADTS stream at adtsPath into an MP4 at outPath. Returns the number of frames
	 * written; with none, no file is left and 0 is returned.
	 */
	public static int writeAudio(String adtsPath, String outPath) throws IOException {
		AacCodec.Frame frame = new AacCodec.Frame();
		AacCodec.Frame first = null;
		List<Integer> sizes = new ArrayList<Integer>();
		long payloadBytes = 0;

		RandomAccessFile out = new RandomAccessFile(outPath, "rw");
		InputStream in = new BufferedInputStream(new FileInputStream(adtsPath));
		long mdatStart;
		try {
			out.setLength(0);
			byte[] ftyp = box("ftyp", concat(fourcc("M4A "), u32(0), fourcc("M4A "), fourcc("mp42"),
					fourcc("isom")));
			out.write(ftyp);
			mdatStart = out.getFilePointer();
			out.write(u32(0));
			out.write(fourcc("mdat"));
			byte[] payload;
			while ((payload = AacCodec.readFrame(in, frame)) != null) {
				if (first == null) {
					first = new AacCodec.Frame();
					first.profile = frame.profile;
					first.sampleRateIndex = frame.sampleRateIndex;
					first.sampleRate = frame.sampleRate;
					first.channels = frame.channels;
				}
				out.write(payload);
				sizes.add(payload.length);
				payloadBytes += payload.length;
			}
			if (first == null) {
				out.close();
				new java.io.File(outPath).delete();
				return 0;
			}
			long mdatEnd = out.getFilePointer();
			out.seek(mdatStart);
			out.write(u32(mdatEnd - mdatStart));
			out.seek(mdatEnd);
			out.write(audioMoov(first, sizes, payloadBytes, mdatStart + 8));
		} finally {
			in.close();
			out.close();
		}
		return sizes.size();
	}

	private static byte[] audioMoov(AacCodec.Frame f, List<Integer> sizes, long payloadBytes,
			long dataOffset) throws IOException {
		int frames = sizes.size();
		long mediaDuration = (long) frames * AacCodec.FRAME_SAMPLES;
		long durationMs = mediaDuration * 1000 / f.sampleRate;
		long bitrate = durationMs > 0 ? payloadBytes * 8 * 1000 / durationMs : 0;

		byte[] mvhd = fullBox("mvhd", 0, 0, concat(u32(0), u32(0), u32(1000), u32(durationMs),
				u32(0x00010000), u16(0x0100), new byte[10], identityMatrix(), new byte[24], u32(2)));
		byte[] tkhd = fullBox("tkhd", 0, 7, concat(u32(0), u32(0), u32(1), u32(0), u32(durationMs),
				new byte[8], u16(0), u16(0), u16(0x0100), u16(0), identityMatrix(), u32(0), u32(0)));
		byte[] mdhd = fullBox("mdhd", 0, 0, concat(u32(0), u32(0), u32(f.sampleRate),
				u32(mediaDuration), u16(0x55C4), u16(0)));
		byte[] hdlr = fullBox("hdlr", 0, 0, concat(u32(0), fourcc("soun"), new byte[12],
				"SoundHandler\0".getBytes(StandardCharsets.US_ASCII)));
		byte[] smhd = fullBox("smhd", 0, 0, concat(u16(0), u16(0)));
		byte[] dinf = box("dinf", fullBox("dref", 0, 0, concat(u32(1), fullBox("url ", 0, 1, new byte[0]))));

		// AudioSpecificConfig: object type (ADTS profile + 1), sampling index, channels.
		int objectType = f.profile + 1;
		int asc = (objectType << 11) | (f.sampleRateIndex << 7) | (f.channels << 3);
		byte[] decoderSpecific = descriptor(5, u16(asc));
		byte[] decoderConfig = descriptor(4, concat(new byte[] { 0x40, 0x15 }, u24(0), u32(bitrate),
				u32(bitrate), decoderSpecific));
		byte[] esDescriptor = descriptor(3, concat(u16(0), new byte[] { 0 }, decoderConfig,
				descriptor(6, new byte[] { 2 })));
		byte[] esds = fullBox("esds", 0, 0, esDescriptor);
		byte[] mp4a = box("mp4a", concat(new byte[6], u16(1), new byte[8], u16(f.channels), u16(16),
				u16(0), u16(0), u32((long) f.sampleRate << 16), esds));
		byte[] stsd = fullBox("stsd", 0, 0, concat(u32(1), mp4a));
		byte[] stts = fullBox("stts", 0, 0, concat(u32(1), u32(frames), u32(AacCodec.FRAME_SAMPLES)));
		byte[] stsc = fullBox("stsc", 0, 0, concat(u32(1), u32(1), u32(frames), u32(1)));
		ByteArrayOutputStream sizeTable = new ByteArrayOutputStream();
		for (int size : sizes) {
			sizeTable.write(u32(size));
		}
		byte[] stsz = fullBox("stsz", 0, 0, concat(u32(0), u32(frames), sizeTable.toByteArray()));
		byte[] stco = fullBox("stco", 0, 0, concat(u32(1), u32(dataOffset)));

		byte[] stbl = box("stbl", concat(stsd, stts, stsc, stsz, stco));
		byte[] minf = box("minf", concat(smhd, dinf, stbl));
		byte[] mdia = box("mdia", concat(mdhd, hdlr, minf));
		byte[] trak = box("trak", concat(tkhd, mdia));
		return box("moov", concat(mvhd, trak));
	}

	/** A top-level box of a file: where it starts, its header and whole size, its type. */
	static final class TopBox {
		String type;
		long start;
		int headerSize;
		long size;
	}

	/** A source file's sample data: the mdat box at [start, start + size) lands at newStart. */
	static final class DataMove {
		long start;
		long size;
		long newStart;
	}

	/**
	 * Puts the tracks of the video file and of the audio file into one MP4 at outPath, the video
	 * tracks turned by rotation degrees.
	 */
	public static void remux(String videoPath, String audioPath, String outPath, int rotation)
			throws IOException {
		RandomAccessFile video = new RandomAccessFile(videoPath, "r");
		RandomAccessFile audio = new RandomAccessFile(audioPath, "r");
		RandomAccessFile out = new RandomAccessFile(outPath, "rw");
		try {
			List<TopBox> videoBoxes = topBoxes(video);
			List<TopBox> audioBoxes = topBoxes(audio);
			byte[] videoMoov = read(video, find(videoBoxes, "moov"));
			byte[] audioMoov = read(audio, find(audioBoxes, "moov"));
			TopBox ftyp = findOrNull(videoBoxes, "ftyp");

			out.setLength(0);
			if (ftyp != null) {
				out.write(read(video, ftyp));
			}
			List<DataMove> videoMoves = copyData(video, videoBoxes, out);
			List<DataMove> audioMoves = copyData(audio, audioBoxes, out);

			long videoTimescale = mvhdTimescale(videoMoov);
			long audioTimescale = mvhdTimescale(audioMoov);
			moveChunks(videoMoov, 8, videoMoov.length, videoMoves);
			moveChunks(audioMoov, 8, audioMoov.length, audioMoves);
			int[] matrix = rotationMatrix(rotation);

			ByteArrayOutputStream children = new ByteArrayOutputStream();
			long nextTrackId = 1;
			long duration = 0;
			int mvhdAt = -1;
			for (int pos = 8; pos < videoMoov.length;) {
				int size = (int) u32At(videoMoov, pos);
				String type = typeAt(videoMoov, pos);
				if (type.equals("mvhd")) {
					mvhdAt = children.size();
					nextTrackId = Math.max(nextTrackId, u32At(videoMoov, pos + size - 4));
					duration = Math.max(duration, mvhdDuration(videoMoov, pos));
				} else if (type.equals("trak") && matrix != null && "vide".equals(handlerType(videoMoov, pos, size))) {
					int tkhd = child(videoMoov, pos, size, "tkhd");
					if (tkhd >= 0) {
						int at = tkhd + 8 + (videoMoov[tkhd + 8] == 1 ? 52 : 40);
						for (int i = 0; i < 9; i++) {
							putU32(videoMoov, at + 4 * i, matrix[i]);
						}
					}
				}
				children.write(videoMoov, pos, size);
				pos += size;
			}
			for (int pos = 8; pos < audioMoov.length;) {
				int size = (int) u32At(audioMoov, pos);
				if (typeAt(audioMoov, pos).equals("trak")) {
					byte[] trak = new byte[size];
					System.arraycopy(audioMoov, pos, trak, 0, size);
					rescaleTrak(trak, audioTimescale, videoTimescale);
					int tkhd = child(trak, 0, size, "tkhd");
					if (tkhd >= 0) {
						boolean v1 = trak[tkhd + 8] == 1;
						putU32(trak, tkhd + 8 + (v1 ? 20 : 12), nextTrackId);
						long trackDuration = v1 ? u64At(trak, tkhd + 8 + 28) : u32At(trak, tkhd + 8 + 20);
						duration = Math.max(duration, trackDuration);
					}
					nextTrackId++;
					children.write(trak);
				}
				pos += size;
			}
			byte[] body = children.toByteArray();
			if (mvhdAt >= 0) {
				int mvhdSize = (int) u32At(body, mvhdAt);
				putU32(body, mvhdAt + mvhdSize - 4, nextTrackId);
				if (body[mvhdAt + 8] == 1) {
					putU64(body, mvhdAt + 8 + 24, duration);
				} else {
					putU32(body, mvhdAt + 8 + 16, duration);
				}
			}
			out.write(box("moov", body));
		} finally {
			video.close();
			audio.close();
			out.close();
		}
	}

	/** The tkhd matrix for a turn of 0, 90, 180 or 270 degrees; null for any other value. */
	static int[] rotationMatrix(int rotation) {
		int one = 0x10000;
		int w = 0x40000000;
		switch (rotation) {
		case 0:
			return new int[] { one, 0, 0, 0, one, 0, 0, 0, w };
		case 90:
			return new int[] { 0, one, 0, -one, 0, 0, 0, 0, w };
		case 180:
			return new int[] { -one, 0, 0, 0, -one, 0, 0, 0, w };
		case 270:
			return new int[] { 0, -one, 0, one, 0, 0, 0, 0, w };
		default:
			return null;
		}
	}

	private static List<TopBox> topBoxes(RandomAccessFile file) throws IOException {
		List<TopBox> boxes = new ArrayList<TopBox>();
		long length = file.length();
		long pos = 0;
		while (pos + 8 <= length) {
			file.seek(pos);
			TopBox box = new TopBox();
			box.start = pos;
			long size = file.readInt() & 0xFFFFFFFFL;
			byte[] type = new byte[4];
			file.readFully(type);
			box.type = new String(type, StandardCharsets.ISO_8859_1);
			box.headerSize = 8;
			if (size == 1) {
				size = file.readLong();
				box.headerSize = 16;
			} else if (size == 0) {
				size = length - pos;
			}
			if (size < box.headerSize || pos + size > length) {
				throw new IOException("broken box " + box.type + " at " + pos);
			}
			box.size = size;
			boxes.add(box);
			pos += size;
		}
		return boxes;
	}

	private static TopBox findOrNull(List<TopBox> boxes, String type) {
		for (TopBox box : boxes) {
			if (box.type.equals(type)) {
				return box;
			}
		}
		return null;
	}

	private static TopBox find(List<TopBox> boxes, String type) throws IOException {
		TopBox box = findOrNull(boxes, type);
		if (box == null) {
			throw new IOException("no " + type + " box");
		}
		return box;
	}

	private static byte[] read(RandomAccessFile file, TopBox box) throws IOException {
		byte[] data = new byte[(int) box.size];
		file.seek(box.start);
		file.readFully(data);
		if (box.headerSize == 16) {
			// Rewritten with a 32-bit size: moov and ftyp are small.
			byte[] small = new byte[data.length - 8];
			System.arraycopy(data, 16, small, 8, data.length - 16);
			putU32(small, 0, small.length);
			System.arraycopy(data, 4, small, 4, 4);
			return small;
		}
		return data;
	}

	/** Copies every mdat box of file to the end of out, whole, and tells where each went. */
	private static List<DataMove> copyData(RandomAccessFile file, List<TopBox> boxes,
			RandomAccessFile out) throws IOException {
		List<DataMove> moves = new ArrayList<DataMove>();
		byte[] buffer = new byte[64 * 1024];
		for (TopBox box : boxes) {
			if (!box.type.equals("mdat")) {
				continue;
			}
			DataMove move = new DataMove();
			move.start = box.start;
			move.size = box.size;
			move.newStart = out.getFilePointer();
			file.seek(box.start);
			long left = box.size;
			while (left > 0) {
				int n = file.read(buffer, 0, (int) Math.min(buffer.length, left));
				if (n < 0) {
					throw new EOFException();
				}
				out.write(buffer, 0, n);
				left -= n;
			}
			moves.add(move);
		}
		return moves;
	}

	private static final String[] CONTAINERS = { "moov", "trak", "mdia", "minf", "stbl", "edts",
			"dinf", "mvex" };

	private static boolean isContainer(String type) {
		for (String container : CONTAINERS) {
			if (container.equals(type)) {
				return true;
			}
		}
		return false;
	}

	/** Moves every stco/co64 entry in [from, to) of moov by the DataMove that holds it. */
	private static void moveChunks(byte[] b, int from, int to, List<DataMove> moves) throws IOException {
		for (int pos = from; pos + 8 <= to;) {
			int size = (int) u32At(b, pos);
			if (size < 8 || pos + size > to) {
				throw new IOException("broken box in moov at " + pos);
			}
			String type = typeAt(b, pos);
			if (isContainer(type)) {
				moveChunks(b, pos + 8, pos + size, moves);
			} else if (type.equals("stco") || type.equals("co64")) {
				boolean wide = type.equals("co64");
				long count = u32At(b, pos + 12);
				int at = pos + 16;
				for (long i = 0; i < count; i++) {
					long offset = wide ? u64At(b, at) : u32At(b, at);
					long moved = move(offset, moves);
					if (wide) {
						putU64(b, at, moved);
					} else {
						putU32(b, at, moved);
					}
					at += wide ? 8 : 4;
				}
			}
			pos += size;
		}
	}

	private static long move(long offset, List<DataMove> moves) throws IOException {
		for (DataMove move : moves) {
			if (offset >= move.start && offset < move.start + move.size) {
				return offset - move.start + move.newStart;
			}
		}
		throw new IOException("chunk offset " + offset + " outside the sample data");
	}

	/** Puts the movie-timescale durations of a trak (tkhd, elst) into the other timescale. */
	private static void rescaleTrak(byte[] trak, long from, long to) {
		if (from == to || from <= 0) {
			return;
		}
		int tkhd = child(trak, 0, trak.length, "tkhd");
		if (tkhd >= 0) {
			if (trak[tkhd + 8] == 1) {
				putU64(trak, tkhd + 8 + 28, u64At(trak, tkhd + 8 + 28) * to / from);
			} else {
				putU32(trak, tkhd + 8 + 20, u32At(trak, tkhd + 8 + 20) * to / from);
			}
		}
		int edts = child(trak, 0, trak.length, "edts");
		if (edts >= 0) {
			int elst = child(trak, edts, (int) u32At(trak, edts), "elst");
			if (elst >= 0) {
				boolean v1 = trak[elst + 8] == 1;
				long count = u32At(trak, elst + 12);
				int at = elst + 16;
				for (long i = 0; i < count; i++) {
					if (v1) {
						putU64(trak, at, u64At(trak, at) * to / from);
						at += 20;
					} else {
						putU32(trak, at, u32At(trak, at) * to / from);
						at += 12;
					}
				}
			}
		}
	}

	/** Offset of the first child box of that type in the box at pos, or -1. */
	private static int child(byte[] b, int pos, int size, String type) {
		for (int at = pos + 8; at + 8 <= pos + size;) {
			int childSize = (int) u32At(b, at);
			if (childSize < 8) {
				return -1;
			}
			if (typeAt(b, at).equals(type)) {
				return at;
			}
			at += childSize;
		}
		return -1;
	}

	/** The handler type (trak/mdia/hdlr) of the trak at pos, or null. */
	private static String handlerType(byte[] b, int pos, int size) {
		int mdia = child(b, pos, size, "mdia");
		if (mdia < 0) {
			return null;
		}
		int hdlr = child(b, mdia, (int) u32At(b, mdia), "hdlr");
		return hdlr < 0 ? null : typeAt(b, hdlr + 12);
	}

	private static long mvhdTimescale(byte[] moov) {
		int mvhd = child(moov, 0, moov.length, "mvhd");
		if (mvhd < 0) {
			return 0;
		}
		return u32At(moov, mvhd + 8 + (moov[mvhd + 8] == 1 ? 20 : 12));
	}

	private static long mvhdDuration(byte[] b, int mvhd) {
		return b[mvhd + 8] == 1 ? u64At(b, mvhd + 8 + 24) : u32At(b, mvhd + 8 + 16);
	}

	private static String typeAt(byte[] b, int pos) {
		return new String(b, pos + 4, 4, StandardCharsets.ISO_8859_1);
	}

	private static long u32At(byte[] b, int pos) {
		return ((b[pos] & 0xFFL) << 24) | ((b[pos + 1] & 0xFFL) << 16) | ((b[pos + 2] & 0xFFL) << 8)
				| (b[pos + 3] & 0xFFL);
	}

	private static long u64At(byte[] b, int pos) {
		return (u32At(b, pos) << 32) | u32At(b, pos + 4);
	}

	private static void putU32(byte[] b, int pos, long v) {
		b[pos] = (byte) (v >> 24);
		b[pos + 1] = (byte) (v >> 16);
		b[pos + 2] = (byte) (v >> 8);
		b[pos + 3] = (byte) v;
	}

	private static void putU64(byte[] b, int pos, long v) {
		putU32(b, pos, v >>> 32);
		putU32(b, pos + 4, v);
	}

	private static byte[] u16(int v) {
		return new byte[] { (byte) (v >> 8), (byte) v };
	}

	private static byte[] u24(int v) {
		return new byte[] { (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	private static byte[] u32(long v) {
		byte[] b = new byte[4];
		putU32(b, 0, v);
		return b;
	}

	private static byte[] fourcc(String type) {
		return type.getBytes(StandardCharsets.ISO_8859_1);
	}

	private static byte[] identityMatrix() {
		ByteArrayOutputStream m = new ByteArrayOutputStream();
		for (int v : rotationMatrix(0)) {
			m.write(u32(v), 0, 4);
		}
		return m.toByteArray();
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	private static byte[] box(String type, byte[] payload) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(8 + payload.length);
			out.write(fourcc(type));
			out.write(payload);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] fullBox(String type, int version, int flags, byte[] payload) {
		return box(type, concat(new byte[] { (byte) version, (byte) (flags >> 16), (byte) (flags >> 8),
				(byte) flags }, payload));
	}

	/** An MPEG-4 descriptor (tag, one-byte length; every one here is under 128 bytes). */
	private static byte[] descriptor(int tag, byte[] payload) {
		return concat(new byte[] { (byte) tag, (byte) payload.length }, payload);
	}
}
