package com.garreno.ntc.kok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Looper;

import com.garreno.ntc.audio.player.Decoder;
import com.garreno.ntc.audio.player.SongPlayer;
import com.garreno.ntc.kok.testing.AppTest;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.parser.SongData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import unnamed.MpegFrameHeader;
import unnamed.SongPlayerListener;

/**
 * The audio core, with small audio files the tests make from the shipped one-second tone
 * (kokserver/tone.mp3, MPEG-1 Layer III, 44100 Hz, 440 Hz): the MP3 header rules, and one
 * karaoke take on a phone MP3 from the accompaniment to the recording played back.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCoreTest {

	static byte[] tone() throws Exception {
		try (InputStream in = AudioCoreTest.class.getClassLoader().getResourceAsStream("kokserver/tone.mp3")) {
			return in.readAllBytes();
		}
	}

	static File write(File file, byte[]... parts) throws Exception {
		file.getParentFile().mkdirs();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p);
		}
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}

	/** Runs the main looper, its clock going with real time, until done holds. */
	static void until(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * The microphone of every AudioRecord the app opens: silence for its first three reads (the
	 * warm-up the app takes the noise floor from), then a voice singing a sine of hz.
	 */
	static void micSings(int hz) {
		Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> mics = Collections.synchronizedMap(new HashMap<>());
		ShadowAudioRecord.setSourceProvider(record -> mics.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
			int reads = 0;
			long t = 0;

			@Override
			public int readInShortArray(short[] data, int off, int n, boolean blocking) {
				for (int i = 0; i < n; i++) {
					data[off + i] = reads < 3 ? 0 : (short) (8000 * Math.sin(2 * Math.PI * hz * t++ / 44100));
				}
				reads++;
				return n;
			}
		}));
	}

	/**
	 * The amplitude of hz in the left channel of 16-bit stereo PCM at 44100 Hz, the mean over
	 * blocks of 50 ms (so a tone a few Hz off still counts).
	 */
	static double amplitude(byte[] pcm, int hz) {
		int block = 2205;
		int blocks = pcm.length / 4 / block;
		double sum = 0;
		for (int b = 0; b < blocks; b++) {
			double re = 0, im = 0;
			for (int i = 0; i < block; i++) {
				int at = 4 * (b * block + i);
				short s = (short) ((pcm[at] & 0xff) | (pcm[at + 1] << 8));
				re += s * Math.cos(2 * Math.PI * hz * i / 44100);
				im += s * Math.sin(2 * Math.PI * hz * i / 44100);
			}
			sum += 2 * Math.hypot(re, im) / block;
		}
		return sum / blocks;
	}

	/** What the app writes to each AudioTrack from now on, track by track, in the order opened. */
	static List<ByteArrayOutputStream> speakers() {
		Map<AudioTrack, ByteArrayOutputStream> out = Collections.synchronizedMap(new LinkedHashMap<>());
		ShadowAudioTrack.addAudioDataListener((AudioTrack track, byte[] data, android.media.AudioFormat format) -> out
				.computeIfAbsent(track, t -> new ByteArrayOutputStream()).write(data, 0, data.length));
		return new AbstractList<ByteArrayOutputStream>() {
			@Override
			public ByteArrayOutputStream get(int i) {
				return new ArrayList<>(out.values()).get(i);
			}

			@Override
			public int size() {
				return out.size();
			}
		};
	}

	@Test
	public void mp3HeaderRules() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// the tone behind an ID3v2 tag of 300 bytes: the first frame past it is Layer III at the
		// playback rate, and its frames decode
		byte[] tag = new byte[310];
		System.arraycopy(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 2, 44 }, 0, tag, 0, 10);
		File tagged = write(new File(dir, "tagged.mp3"), tag, tone());
		MpegFrameHeader header = MpegFrameHeader.parseHeader(tagged.getPath());
		assertTrue(header.isAccepted());
		assertTrue(Decoder.decodeMp3HeadAcceptable(tagged.getPath()));

		// frames at 48000 Hz (96 bytes each at 32 kbps): an MP3, but not one the songs play at
		byte[] frame = new byte[96];
		System.arraycopy(new byte[] { (byte) 0xff, (byte) 0xfb, 0x14, (byte) 0xc4 }, 0, frame, 0, 4);
		File other = write(new File(dir, "48k.mp3"), frame, frame, frame, frame, frame, frame);
		assertEquals(48000, MpegFrameHeader.parseHeader(other.getPath()).getSampleRate());
		assertFalse(MpegFrameHeader.parseHeader(other.getPath()).isAccepted());
		assertFalse(Decoder.decodeMp3HeadAcceptable(other.getPath()));

		// a file that isn't an MP3, nor one frame header alone
		File text = write(new File(dir, "text.mp3"), "karaoke.add('0:01.000','0:02.000','la','1000');".getBytes("UTF-8"));
		assertNull(MpegFrameHeader.parseHeader(text.getPath()));
		assertNull(MpegFrameHeader.parseHeader(write(new File(dir, "one.mp3"), frame, new byte[50]).getPath()));
		assertFalse(Decoder.decodeMp3HeadAcceptable(text.getPath()));
	}

	@Test
	public void mp3AccompanimentIsSungToAndTheRecordingPlaysBack() throws Exception {
		AppTest.deviceStorage();
		// a phone MP3 of three seconds, as LocalSongActivity hands it to the singing screen
		byte[] tone = tone();
		File mp3 = write(new File(Environment.getExternalStorageDirectory(), "Music/tone.mp3"), tone, tone, tone);
		SongData song = new SongData();
		song.songId = "0";
		song.songName = "Tone";
		song.singer = "Me";
		song.songUrl = mp3.getPath();
		song.originalSongUrl = mp3.getPath();
		song.duration = 3000;
		song.isLocal = 1001;
		micSings(1500);
		List<ByteArrayOutputStream> tracks = speakers();

		Intent sing = new Intent(RuntimeEnvironment.getApplication(), KOKActivity.class)
				.putExtra("extra_song_data", song).putExtra("IS_LOCAL", true);
		KOKActivity kok = Robolectric.buildActivity(KOKActivity.class, sing).setup().get();
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(kok).getNextStartedActivity()) != null, 90000);

		// PlaybackThread wrote the whole MP3, decoded by Decoder, to the speaker: its 39 frames
		// of 1152 samples three times over, in stereo, the tone and no voice
		assertEquals(1, tracks.size());
		byte[] played = tracks.get(0).toByteArray();
		assertEquals(3 * 39 * 1152 * 4, played.length);
		assertTrue(amplitude(played, 440) > 3000);
		assertTrue(amplitude(played, 1500) < 100);

		// the mixed take went through the gate and the encoder into the recording
		assertEquals(RecordSuccessActivity.class.getName(), next[0].getComponent().getClassName());
		RecordData take = next[0].getParcelableExtra("current_record");
		assertEquals(KOKApplication.recordPath + "/songAudio.mp4", take.songUrl);
		assertTrue(new File(take.songUrl).length() > 0);
		assertTrue(take.duration > 1000);

		// SongPlayer plays the encoder's stream (the ADTS file the MP4 was made from) to its end
		List<String> told = Collections.synchronizedList(new ArrayList<String>());
		IntentFilter filter = new IntentFilter("com.garreno.ntc.musicDuration");
		filter.addAction("com.garreno.ntc.playFinish");
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				told.add(intent.hasExtra("duration") ? "duration " + intent.getIntExtra("duration", 0) : intent.getAction());
			}
		}, filter);
		List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
		RecordData recording = new RecordData();
		recording.songUrl = KOKApplication.recordPath + "/new.aac";
		SongPlayer player = new SongPlayer(kok);
		player.setListener(new SongPlayerListener() {
			@Override
			public void OnProgress(int ms, int percent, String time) {
				progress.add(ms);
			}

			@Override
			public void OnStart(String duration, int ms) {
			}

			@Override
			public void OnStop() {
				told.add("stop");
			}
		});
		player.startPlay(recording);
		until(() -> told.contains("com.garreno.ntc.playFinish"), 60000);
		// the callbacks: the take's length, progress up to it, the stop, then the end
		assertEquals(Arrays.asList("duration " + take.duration, "stop", "com.garreno.ntc.playFinish"), told);
		assertEquals(take.duration, (int) progress.get(progress.size() - 1));
		for (int i = 1; i < progress.size(); i++) {
			assertTrue(progress.get(i - 1) <= progress.get(i));
		}
		// through AACPlayer and Decoder, on a track of its own: the mic's voice and the tone
		assertNotNull(player.aacPlayer);
		assertEquals(2, tracks.size());
		byte[] heard = tracks.get(1).toByteArray();
		assertEquals(take.duration, heard.length / 4 * 1000 / 44100);
		assertTrue(amplitude(heard, 1500) > 6000);
		assertTrue(amplitude(heard, 440) > 2000);
	}
}
