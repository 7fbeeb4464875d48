/*
 * Runs one karaoke playback-and-recording session on an urgent-audio thread. prepareTracks opens
 * the accompaniment stream (HTTP or local file), plus a local original-vocal file in mode 2. It
 * feeds each stream through a background BufferReader into a decoder and starts the recorder. run
 * then loops: it paces itself to one decode buffer, decodes a round, writes it to the AudioTracks,
 * starts them once their buffer is full, and hands earlier accompaniment plus microphone input to
 * the mixer. All state lives in the shared AudioWorker: stopped ends the loop, isPaused idles it,
 * and switchQueue picks accompaniment or original.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garreno.ntc.audio.player.AudioWorker;
import com.garreno.ntc.audio.player.BufferReader;
import com.garreno.ntc.audio.player.Decoder;
import com.garreno.ntc.kok.KOKApplication;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class PlaybackThread extends Thread {
	final AudioWorker worker;
	/**
	 * Whether the accompaniment rather than the original is audible; only the newest value taken
	 * from worker.switchQueue counts.
	 */
	boolean accompanyOn = true;
	public PlaybackThread(AudioWorker worker) {
		super();
		this.worker = worker;
	}

	/**
	 * Resets the flag bar and worker, clears both stop flags, then opens the streams and starts
	 * decoding before run reads decoderInfo.
	 */
	private void prepareTracks() {
		worker.flagBar.reset();

		worker.init();

		worker.stopped = false;
		worker.forceStop = false;

		// Uses the MP3 decoder only when the text from the last dot is exactly .mp3; the
		// comparison is case-sensitive.
		if (worker.pathAccompany.substring(
				worker.pathAccompany.lastIndexOf("."),
				worker.pathAccompany.length()).equals(".mp3")) {
			DebugLog.info("pathAccompany:" + worker.pathAccompany);

			worker.decoder = Decoder.createMp3Decoder();
		} else {
			worker.decoder = Decoder.create();
		}

		try {

			if (worker.pathAccompany.indexOf("http://") != -1) {
				try {
					URL url = new URL(worker.pathAccompany);
					URLConnection conn = url.openConnection();
					conn.connect();
					worker.totalAcpnSize = conn.getContentLength();
					worker.is = conn.getInputStream();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				worker.is = new FileInputStream(worker.pathAccompany);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// Open failures are only printed. The toast is posted to the main looper because a Toast
		// needs a thread with a Looper.
		if (worker.is == null) {
			DebugLog.error("伴唱音乐数据流为空, pathAccompany:"
					+ worker.pathAccompany + ", pathAccompany:"
					+ worker.pathAccompany);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(KOKApplication.context, "音乐数据流不可用", Toast.LENGTH_SHORT)
							.show();
				}
			});
		} else {
			// The reader fills its buffer from the stream on its own thread while the decoder
			// pulls from it; totalRead is zeroed before that thread starts.
			worker.reader = new BufferReader(worker.readerBufferSizeInBytes,
					worker.is);
			worker.reader.setTotalRead(0);
			new Thread(worker.reader).start();
			DebugLog.clear();

			worker.decoderInfo = worker.decoder.start(worker.reader);

			DebugLog.clear();

			// Mode 2 also decodes a local original-vocal file with its own reader and a generic
			// decoder; if it fails to open, this is only logged.
			if (worker.curMode == 2) {
				try {
					worker.is2 = new FileInputStream(worker.pathOriginal);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (worker.is2 == null) {
					DebugLog.error("原唱音乐数据流为空, pathOriginal:" + worker.pathOriginal);
				} else {

					worker.reader2 = new BufferReader(
							worker.readerBufferSizeInBytes, worker.is2);
					worker.reader2.setTotalRead(0);
					new Thread(worker.reader2).start();

					worker.decoder2 = Decoder.create();
					worker.decoderInfo2 = worker.decoder2.start(worker.reader2);
				}
			}

			// Recording starts only when the accompaniment stream opened.
			worker.recorder.startRecording();

		}
	}

	// Loop continuously,switching between playing and recording states.
	@Override
	public void run() {
		// Raises priority so decoding and track writes keep pace with playback.
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		prepareTracks();

		worker.playing = false;
		// Each buffer set holds three arrays, rotated by round index, so a round's samples stay
		// intact while later rounds decode into the others.
		short[][] decodeSamples = worker.createDecodeBuffers(3,worker.decoderInfo);
		short[] samples = decodeSamples[0];
		
		short[][] mixingBuffers = worker.createDecodeBuffers(3,worker.decoderInfo);
		short[] mixingBuffer = mixingBuffers[0];
		
		short[][] decodeSamples1 = null;
		short[] samples1 = null;
		short[][] decodeSamples2 = worker.createDecodeBuffers(3,worker.decoderInfo);
		short[] samples2 = decodeSamples2[0]; 
		if (worker.curMode == 2) {
			decodeSamples1 = worker.createDecodeBuffers(3,worker.decoderInfo);  
			samples1 = decodeSamples1[0];
		}

		// Microphone reads use half the decode buffer length, matching the frame size given to the
		// mixer below.
		short[] readRecordBuffer = new short[samples.length / 2];
    
		// The session loop and the final release run only inside this block, that is, only when a
		// mixer is present.
		if(worker.mixer != null){ 
			
			worker.mixer.setFrameSize(samples.length / 2); 
			
            AudioManager audioSys = (AudioManager) KOKApplication.context
			.getSystemService(Context.AUDIO_SERVICE); 
            // Headset state is read once, at start, for both the mixer and the worker.
            worker.mixer.setHeadsetOn(audioSys.isWiredHeadsetOn());
            worker.setErrPhoneOn(audioSys.isWiredHeadsetOn());
            worker.mixer.prepare();
		// Playing time of one decoded buffer, used for pacing; startTs marks when the previous
		// round began.
		long timeInMsOfSamples = AudioWorker.bytesToMs(
				worker.decoderByteSize, worker.sampleRate, 2);
		long startTs = System.currentTimeMillis();
		long timeSpent = System.currentTimeMillis();

		DebugLog.info("decode buffer size in ms:" + timeInMsOfSamples);
		int curSampleIndex = 0;
		int lastSize = 0;
		int mixingIndex = 0;
		// set once playback has started, so the previous round can be mixed
		boolean mixingStarted = false;

		do {

			// While paused, each pass only sleeps 50 ms; continue goes to the loop test, so a stop
			// during a pause still ends the loop.
			if (worker.isPaused) {
				try {
					this.sleep(50);
					continue;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (worker.stopped) {
				break;
			}
			
			
			// The first three passes only feed microphone reads to the mixer's warm-up, before
			// anything is decoded.
			if(worker.npInitTimeCount < 3){
				worker.recorder.read(readRecordBuffer, 0, samples.length / 2);  
				worker.mixer.warmUp(readRecordBuffer);
				worker.npInitTimeCount++;
				if(worker.stopped){
					break;
				}
				continue; 

			}
				
			
			if (worker.accompanyTrack == null
					|| (worker.curMode == 2 && worker.originalTrack == null)) {
				break;
			}
			// Sleeps half of what is left of one buffer's time since the last round: with a 100 ms
			// buffer and 30 ms elapsed it sleeps 35 ms. Mode 8 skips the sleep.
			long elapsedInMs = System.currentTimeMillis() - startTs;
			long timeTillBufFill = timeInMsOfSamples - elapsedInMs;

			if (timeTillBufFill > 0 && worker.curMode != 8) {
				try {
					this.sleep(timeTillBufFill/2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			startTs = System.currentTimeMillis();
	 
			

			// Decodes into the current rotating array; in mode 2 the original decodes into its
			// parallel array.
			worker.decoderInfo = worker.decoder.decode(samples,
					samples.length);

			if (worker.curMode == 2
					&& worker.decoder2 != null) {

				worker.decoderInfo2 = worker.decoder2.decode(samples1,
						samples1.length);
			}

			worker.computeAvgKBitSecRate(worker.decoderInfo);

			// A round with zero samples counts as end of stream: the worker broadcasts that the
			// recording is being saved, and the loop ends.
			int size = worker.decoderInfo.getRoundSamples();
			if (size == 0) {
				worker.broadcastRecordSaving();
				break;
			}

			
			// Mixing uses the previous round's size. mixingIndex was already advanced, so the slot
			// mixed is the one filled three rounds earlier, and just after start it may not be
			// filled yet.
			if( worker.playing && mixingStarted){
                if(!worker.stopped){
                	worker.recorder.read(readRecordBuffer, 0,lastSize / 2); 
                }
                if(worker.mixer!=null){ 
                	worker.mixer.mix(mixingBuffers[mixingIndex%3], lastSize, readRecordBuffer, lastSize/2); 
                }
				
			}
			
			
			// Writes the round in pieces until the track takes all of it; each retry after a
			// partial write waits 10 ms first.
			int written = 0;
			int writePos = 0;
			int remain = size;
			do {
				if (writePos != 0) {
					try {
						Thread.sleep(10);
						DebugLog.error("此处避免写得太快播得太慢的情况");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Drains switchQueue and keeps only its newest value, so several switches in one
				// round collapse into the last.
				if(worker.switchQueue.peek()!=null){
					do{
						accompanyOn = worker.switchQueue.poll();
					}while(worker.switchQueue.peek()!=null);
				}
				// The chosen track plays at full volume and the other is muted; once stopped, the
				// chosen track's volume is scaled by 0.8 instead.
				if(accompanyOn){
					if (worker.accompanyTrack.getState() != AudioTrack.STATE_UNINITIALIZED && !worker.stopped) {
						worker.accompanyTrack.setStereoVolume(1,1);
						worker.curVolum = 1;
					}else if(worker.stopped){
						worker.curVolum = worker.curVolum * 0.8f;
						worker.accompanyTrack.setStereoVolume(worker.curVolum, worker.curVolum);
					}
					if (worker.curMode == 2
							&& worker.originalTrack.getState() != AudioTrack.STATE_UNINITIALIZED ) {
						worker.originalTrack.setStereoVolume(0, 0);

					}	
				}else{
					worker.accompanyTrack.setStereoVolume(0, 0);
					if (worker.curMode == 2 && !worker.stopped) {
						worker.originalTrack.setStereoVolume(1, 1);
						worker.curVolum = 1;
					}else if(worker.stopped){
						worker.curVolum = worker.curVolum * 0.8f;
						worker.originalTrack.setStereoVolume(worker.curVolum, worker.curVolum);
					}
				}
				
				// Nothing is written after a stop. The original gets the same offset and length,
				// and only the accompaniment's return value drives the progress.
				if(!worker.stopped){
					written = worker.accompanyTrack.write(samples,
							writePos, remain); 
					if (worker.curMode == 2 ) {
						worker.originalTrack.write(samples1,
								writePos, remain);
							
						
					}
				}

				// written counts 16-bit samples, so it is doubled to get bytes.
				worker.totalDecodedByteSize += written * 2;

				if (!worker.playing && !worker.stopped) {

					if (worker.accompanyTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
						continue;
					}
					// Head position is in frames, scaled by 4 to compare with the byte count: 1000
					// frames give 4000.
					long playedByte = worker.accompanyTrack
							.getPlaybackHeadPosition()
							* 2 * 2;
					long bufferedSize = worker.totalDecodedByteSize
							- playedByte;

					DebugLog.info("playedByte:" + playedByte
							+ "  totalDeceded: "
							+ worker.totalDecodedByteSize + " buffered:"
							+ bufferedSize);
					// Playback waits until the bytes written but not yet played reach the track's
					// buffer size; then it resets the time offset and tick, schedules the 100 ms
					// timer task and starts both tracks.
					if (worker.trackBufferSizeInBytes <= bufferedSize) {
						FlagBar.timeOffset = 0;
						worker.timeTick = 0;
						worker.timer.schedule(worker.timerTask, 0, 100);
						worker.accompanyTrack.play();
						if (worker.curMode == 2
								&& worker.originalTrack
										.getState() == AudioTrack.STATE_INITIALIZED) {
							worker.originalTrack.play();
							
						}

						worker.playing = true;
					}
				}
				writePos += written;
				remain -= written;
			} while (remain > 0 && !worker.stopped);
			

			// Copies this round into the current mixing slot and advances mixingIndex, which stays
			// in 0..2.
			mixingBuffer = mixingBuffers[mixingIndex%3];
			samples2 = decodeSamples2[mixingIndex%3];
			mixingIndex++;
			mixingIndex%=3;
			System.arraycopy(samples, 0, mixingBuffer, 0, samples.length);
			
			if (worker.curMode == 2
					&& worker.decoder2!=null && samples1!=null) {
				System.arraycopy(samples1, 0, samples2, 0, samples1.length);
			}
			 
			
			// Once playback has begun, mixing starts on the following round.
			if(worker.playing ){
                mixingStarted = true;
            }
			
			if (worker.debugMode) {
				long playedByte = worker.accompanyTrack
						.getPlaybackHeadPosition()
						* 2 * 2;
				long bufferedByte = worker.totalDecodedByteSize
						- playedByte;
				DebugLog.info("playedByte:" + playedByte
						+ "  totalDeceded: "
						+ worker.totalDecodedByteSize + " buffered:"
						+ bufferedByte + "in ms:"
						+ AudioWorker.bytesToMs((int) bufferedByte, worker.sampleRate, worker.channels));
			}

			// The next round decodes into the next of the three arrays.
			curSampleIndex++;
			samples = decodeSamples[curSampleIndex
					% 3];
			if (worker.curMode == 2) {
				samples1 = decodeSamples1[curSampleIndex
						% 3];
			}
			// The next round's microphone read and mix work on this round's size.
			lastSize = size;
			 
		} while (!worker.stopped); 

		// Reached after any exit from the loop: a stop, end of stream or a missing track.
		worker.release();
	}
	}
}
