/*
 * Reads mixed PCM back from the temp file that mix appends to, encodes each chunk to AAC and
 * writes it to the output stream. While state is 1 it paces itself and waits at end of file for
 * more data; at state 4 it raises its priority and ends at end of file. Unless paused, it then
 * flushes the encoder and closes the file, and at state 4 muxes the AAC into songAudio.mp4 and
 * reports the result to the listener, before releasing the recorder.
 */
package unnamed;

import com.garreno.ntc.audio.recorder.AudioCoreJNI;
import com.garreno.ntc.kok.KOKApplication;

import java.io.EOFException;
import java.io.IOException;

class EncodeThread extends Thread {
	final AudioRecorder recorder;

	public EncodeThread(AudioRecorder audioRecorder) {
		recorder = audioRecorder;
		setPriority(Thread.MIN_PRIORITY);
	}

	@Override
	public void run() {
		recorder.bytesRead = 0;
		AudioRecorder.encodeRunning = true;
		while (1 == recorder.state || 4 == recorder.state) {
			// A pause ends encoding: the encoder is flushed and released with its output dropped,
			// and the file is closed unmuxed.
			if (recorder.paused) {
				try {
					if (recorder.encoder != null) {
						recorder.encoder.readOutput();
						recorder.encoder = null;
					}
					if (recorder.outputStream != null) {
						recorder.outputStream.close();
						recorder.outputStream = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

			// On a single core this adds to the 50 ms sleep below, giving one read per about 100
			// ms while recording.
			if (recorder.coreCount < 2 && 1 == recorder.state) {
				try {
					EncodeThread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				if (1 == recorder.state) {
					try {
						EncodeThread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if (4 == recorder.state
						&& this.getPriority() != Thread.MAX_PRIORITY) {
					this.setPriority(Thread.MAX_PRIORITY);
				}
				int read = recorder.tempReader.read(recorder.readBuffer, 0,
						recorder.readBuffer.length);
				if (read == -1) {
					throw new EOFException();
				}

				try {
					if (read > 0 && AudioCoreJNI.getInstance().isReady()) {
						ByteBuf outBuf = recorder.encoder.encode(recorder.readBuffer, 0, read);
						recorder.outputStream.write(outBuf.getData(),
								outBuf.getReadPos(), outBuf.getWritePos());
						recorder.outputStream.flush();
						// bytesRead counts PCM bytes consumed, not encoded bytes;
						// getRecordedSeconds uses it.
						recorder.bytesRead += read;
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (1 == recorder.state && recorder.listener != null) {
						recorder.listener.onRecordFinished("err");
					}
					break;
				}

			} catch (EOFException e) {
				// End of file while recording means the reader caught up with mix; it waits 100 ms
				// and tries again.
				if (recorder.state == 4 || recorder.state == 3) {
					break;
				}
				try {
					sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (1 == recorder.state && recorder.listener != null) {
					recorder.listener.onRecordFinished("err");
				}
				break;
			}
		}
		try {

			if (recorder.paused) {
				if (recorder.encoder != null) {
					recorder.encoder.readOutput();
					recorder.encoder = null;
				}
			} else {
				if (recorder.encoder != null) {
					byte[] last = recorder.encoder.readOutput();
					recorder.outputStream.write(last, 0, last.length);
					recorder.bytesRead += last.length;
				}
				recorder.outputStream.close();

				if (4 == recorder.state) {
					if (recorder.listener != null) {
						String tempVoicePath = KOKApplication.recordPath
								+ "/songAudio.mp4";

						// Only on success does outputPath change to the muxed file.
						if (VideoMuxer.mux(recorder.outputPath,
								tempVoicePath)) {
							recorder.outputPath = tempVoicePath;
							recorder.listener
									.onRecordFinished(recorder.outputPath);
							DebugLog.clear();
							recorder.state = 3;

						} else {
							recorder.listener
									.onRecordFinished("err");
							DebugLog.clear();
							recorder.state = 3;
						}
					}
				}

			}
			// Every exit resets the state to idle and releases buffers. encodeRunning is cleared
			// last, so prepare can proceed.
			recorder.state = 3;
			recorder.release();
		} catch (Exception e) {
			recorder.release();
			e.printStackTrace();
		}
		AudioRecorder.encodeRunning = false;
	}
}
