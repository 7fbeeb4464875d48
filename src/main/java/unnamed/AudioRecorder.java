/*
 * Passes each pair of input frames through the native gate, copies the result into
 * session.audioBuffer and appends it as little-endian PCM to a temp file, which EncodeThread reads
 * back and encodes to AAC. Calls go in order: setFrameSize, prepare, mix once per frame, then stop
 * or setPaused, with release freeing the buffers. The paused, stopped and releasing flags make mix
 * do nothing outside a recording. EncodeThread reads state to choose between waiting for more data
 * and draining to the end.
 */
package unnamed;

import com.garreno.ntc.audio.recorder.NTCGate;
import com.garreno.ntc.kok.KOKApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioRecorder {

	/**
	 * Static, so every recorder shares them; both start true, keeping mix idle until prepare
	 * clears them.
	 */
	private static boolean releasing = true;
	private static boolean stopped = true;

	private Queue pending = new LinkedBlockingQueue();

	public Queue inQueue = new LinkedBlockingQueue();

	public Queue outQueue = new LinkedBlockingQueue();

	int state = 3; // 1 = encoding, 4 = stopping, 3 = idle

	private FlagBar session = null;

	/**
	 * Absolute sample index where the previous mix window ended; each frame's window in mixTracks
	 * starts here and advances it by mixBuffer.length. trackIndex and segmentIndex likewise
	 * persist, so a segment spanning two windows resumes where it stopped.
	 */
	private int lastEnd = 0;
	private int trackIndex = 0;
	private int segmentIndex = 0;

	private short[] micBuffer = null;
	private short[] mixInput = null;
	private short[] mixBuffer = null;

	private AudioBuffer[] frameBuffers = null;
	private AudioBuffer[] wideFrameBuffers = null;

	/**
	 * Set at the start of EncodeThread.run and cleared as it ends; prepare polls it so a new
	 * thread starts only after the last one has finished.
	 */
	static boolean encodeRunning = false;

	AudioEncoder encoder = null;

	String outputPath = null;
	OutputStream outputStream = null;

	private ShortBuffer shortView = null;
	private int frameSize = 0;
	RecordListener listener = null;

	private boolean autoGain = false;

	BufferedInputStream tempReader = null;
	private BufferedOutputStream tempWriter = null;
	byte[] readBuffer = null;
	private byte[] byteBuffer = null;
	long bytesRead = 0;
	boolean paused = false;
	int coreCount = 1;

	short[] scratchA = null;
	short[] scratchB = null;
	byte[] encodeBytes = null;

	NTCGate gate = null;

	/**
	 * A stored CoreCount of 0 counts as unset, so the CPU count is computed once and cached.
	 */
	public AudioRecorder(FlagBar passedSession) {
		session = passedSession;
		coreCount = KOKApplication.preference.getInt("CoreCount");
		if (coreCount == 0) {
			coreCount = CommonUtils.getCpuCount();
			KOKApplication.preference.putInt("CoreCount", coreCount);
		}
		DebugLog.info("coreCount" + coreCount);
	}

	/**
	 * Returns {max start, min end} when the half-open ranges share samples, else null; [100,500)
	 * and [0,2048) give {100,500}, while [0,10) and [10,20) give null.
	 */
	private int[] overlap(int start1, int end1, int start2, int end2) {
		int[] result = null;
		int start = Math.max(start1, start2);
		int end = Math.min(end1, end2);
		if (end - start > 0) {
			result = new int[] { start, end };
		}

		return result;
	}

	/**
	 * The gate's return value moves FlagBar's cursor; mix reads mixBuffer right after this call,
	 * for both mixTracks and the temp file.
	 */
	private void processFrame(int actualLen) {
		int state = gate.processNtc(frameSize, micBuffer, mixInput, mixBuffer,
				0, 0.0F, 1.0F, 6, true, true, autoGain);
		FlagBar.updateCursor(state);

	}

	public void prepare() {

		File outputFile = null;
		IntStore actualEncoderParam = new IntStore();
		actualEncoderParam.putValue("encoder", 1);

		// wait for previous thread to finish
		while (encodeRunning) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		encoder = new AacEncoder();

		// prepare encoder
		try {
			encoder.setParameters(actualEncoderParam);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// create file for encoded aac music
		outputPath = KOKApplication.recordPath + "/new.aac";
		outputFile = new File(outputPath);
		if (outputFile.exists()) {
			outputFile.delete();
			try {
				outputFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			outputStream = new FileOutputStream(outputFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// create temp file for mixed pcm data
		String tempFilePath = KOKApplication.recordPath + "/mixdata.tmp";
		outputFile = new File(tempFilePath);
		if (outputFile.exists()) {
			outputFile.delete();
		}

		try {
			if (!outputFile.createNewFile()) {
				DebugLog.error("混音数据文件创建失败");
			}
			// Writer and reader share one file, so EncodeThread reads back what mix appends, and
			// sees end of file whenever it has caught up.
			tempWriter = new BufferedOutputStream(new FileOutputStream(
					outputFile));
			tempReader = new BufferedInputStream(new FileInputStream(outputFile));
		} catch (IOException e) {
			e.printStackTrace();
			stopped = true;
			if (listener != null)
				listener.onRecordFinished("err");
			return;
		}

		// These flags must be cleared before the thread starts, or mix drops every frame.
		paused = false;
		state = 1;
		stopped = false;
		releasing = false;

		EncodeThread encodeThread = new EncodeThread(this);
		encodeThread.start();
	}

	/**
	 * Must be called before mix. The mix arrays hold frameSize*2 shorts, and the byte
	 * arrays hold frameSize*4 bytes, which is the same data as little-endian 16-bit values. For
	 * example, frameSize 1024 gives a 2048-short mixBuffer and a 4096-byte byteBuffer.
	 */
	public void setFrameSize(int bufferSizeInShorts) {
		frameSize = bufferSizeInShorts;
		micBuffer = new short[frameSize];
		mixInput = new short[frameSize * 2];
		mixBuffer = new short[frameSize * 2];
		scratchA = new short[micBuffer.length * 2];
		scratchB = new short[micBuffer.length * 2];
		readBuffer = new byte[frameSize * 4];
		byteBuffer = new byte[frameSize * 4];

		frameBuffers = new AudioBuffer[3];
		for (int i = 0; i < frameBuffers.length; ++i) {
			frameBuffers[i] = new AudioBuffer(this, frameSize);
		}
		wideFrameBuffers = new AudioBuffer[3];
		for (int i = 0; i < wideFrameBuffers.length; ++i) {
			wideFrameBuffers[i] = new AudioBuffer(this, frameSize * 2);
		}
		encodeBytes = new byte[frameSize * 4];
		gate = NTCGate.getInstance();
		gate.openNtcGate(frameSize * 2, 1, 44100);
	}

	/**
	 * Walks the session's words from trackIndex while it is below length, matching each word's
	 * current segment against this frame's window [lastEnd, lastEnd + mixBuffer.length) and
	 * copying overlapping samples into session.audioBuffer at FlagBar.scoreCursor. With lastEnd 0,
	 * a 2048-short mixBuffer and a segment [100,500) whose cursor has 400 steps left, samples 100
	 * to 499 are copied, the segment is done, and the loop retries from window offset 400.
	 */
	public void mixTracks(int length, int offset) {
		if (session == null || session.audioBuffer == null) {
			return;
		}
		short[] track = mixBuffer;
		int start = lastEnd;
		int end = lastEnd + mixBuffer.length;
		int trackOffset = 0;
		int prevSegmentEnd = 0;
		while (trackIndex < length) {
			TimeSpan trackSegment = (TimeSpan) session.getWords().get(
					trackIndex).getSegments()[segmentIndex];
			int segmentStart = trackSegment.getStartIndex()
					+ trackSegment.getOffset();
			int segmentEnd = trackSegment.getEndIndex();
			int[] overlap = overlap(segmentStart, segmentEnd, start + trackOffset,
					end);
			if (overlap != null) {
				int overlapStart = overlap[0];
				int overlapEnd = overlap[1];
				int j = 0;
				// k indexes mixBuffer; copying stops at its end or when the segment's cursor
				// reaches its length, whichever comes first.
				int k = overlapStart - lastEnd;
				while ((k < track.length)
						&& (trackSegment.getCursor() < trackSegment.getLength())) {
					if (session.audioBuffer != null
							&& session.audioBuffer.length > FlagBar.scoreCursor
							&& track != null) {
						session.audioBuffer[FlagBar.scoreCursor] = track[k];
					}
					FlagBar.scoreCursor++;
					trackSegment.advanceCursor();
					k++;
					j++;
				}
				if (overlapEnd == segmentEnd) {
					segmentIndex++;
					prevSegmentEnd = segmentEnd;
				}

				// A segment ending at the word's level closes the word: its score is computed and
				// the walk moves to the next word's first segment.
				if (segmentEnd == session.getWords().get(trackIndex).getLevel()) {
					session.getWords().get(trackIndex)
							.computeScore(session);
					trackIndex++;
					segmentIndex = 0;
				}

				// Copied counts accumulate only while the overlap ends inside the window; reaching
				// the window end resets the offset to 0, which ends the loop at the check below.
				if (overlapEnd < end) {
					trackOffset += j;
				} else {
					trackOffset = 0;
				}
			} else if (segmentStart < prevSegmentEnd) {
				trackIndex++;
				segmentIndex = 0;
				prevSegmentEnd = segmentEnd;
			} else if (end <= segmentStart) {
				break;
			} else {
				trackIndex++;
				segmentIndex = 0;
			}
			if (trackOffset <= 0) {
				break;
			}
		}
		lastEnd = end;
	}

	public void setListener(RecordListener listener) {
		this.listener = listener;
	}

	public void setHeadsetOn(boolean doAutoGain) {
		autoGain = doAutoGain;
	}

	public void warmUp(short[] initShortNp) {
		gate.initShortNp(initShortNp);
	}

	/**
	 * bufferA supplies up to frameSize*2 shorts and bufferB up to frameSize; longer lengths make
	 * the copies throw. Frames missing either input are dropped unwritten.
	 */
	public void mix(short[] bufferA, int lenA, short[] bufferB,
			int lenB) {
		if (paused || stopped || releasing) {
			return;
		}

		int trackCount = session.getWords().size();

		if (bufferA != null && lenA > 0 && bufferB != null && lenB > 0) {
			Arrays.fill(mixInput, (short) 0);
			System.arraycopy(bufferA, 0, mixInput, 0, lenA);
			Arrays.fill(micBuffer, (short) 0);
			System.arraycopy(bufferB, 0, micBuffer, 0, lenB);
			processFrame(lenB);
			mixTracks(trackCount, lenA);

			try {
				ByteBuffer byteBuffer = ByteBuffer.wrap(this.byteBuffer);
				byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
				byteBuffer.asShortBuffer().put(mixBuffer, 0, lenA);
				tempWriter.write(this.byteBuffer, 0, lenA * 2);
			} catch (IOException e) {
				e.printStackTrace();
				// A failed write moves state to 4, so EncodeThread drains what is already in the
				// file and finishes.
				state = 4;
			}
		}

	}

	public void stop() {
		// The mixed PCM still held by the buffered writer goes to the temp file first, so
		// EncodeThread, which stops at its end once state is 4, encodes all of it.
		try {
			if (tempWriter != null) {
				tempWriter.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		state = 4;
		if (gate != null) {
			gate.close();
		}
	}

	public void setPaused(boolean ifPause) {
		paused = ifPause;
		if (paused && gate != null) {
			gate.close();
		}
	}

	public void release() {
		// Set first so that mix stops using the buffers that are nulled below.
		releasing = true;
		try {
			if (tempWriter != null) {
				tempWriter.close();
			}
			// EncodeThread, the reader's only user, calls this as it ends.
			if (tempReader != null) {
				tempReader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		readBuffer = new byte[frameSize * 4];
		byteBuffer = new byte[frameSize * 4];

		if (micBuffer != null) {
			micBuffer = null;
		}
		if (mixInput != null) {
			mixInput = null;
		}
		if (mixBuffer != null) {
			mixBuffer = null;
		}
		if (scratchA != null) {
			scratchA = null;
		}
		if (scratchB != null) {
			scratchB = null;
		}
		if (readBuffer != null) {
			readBuffer = null;
		}
		if (byteBuffer != null) {
			byteBuffer = null;
		}
		if (encodeBytes != null) {
			encodeBytes = null;
		}
		if (frameBuffers != null) {
			for (int i = 0; i < frameBuffers.length; ++i) {
				if (frameBuffers[i] != null) {
					frameBuffers[i].clear();
					frameBuffers[i] = null;
				}
			}
		}
		if (wideFrameBuffers != null) {
			for (int i = 0; i < wideFrameBuffers.length; ++i) {
				if (wideFrameBuffers[i] != null) {
					wideFrameBuffers[i].clear();
					wideFrameBuffers[i] = null;
				}
			}
		}
		// stopped is set before releasing is cleared, so mix keeps returning early until the next
		// prepare.
		stopped = true;
		releasing = false;
	}

	/**
	 * Truncates bytesRead/176.4 toward zero; 1764 bytes gives 10.
	 */
	public int getRecordedSeconds() {
		return (int) (bytesRead / 176.4F);
	}
}
