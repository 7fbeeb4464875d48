/*
 * Runs the MV and audio publish flows end to end: register logs in a fresh user, download reads
 * the new-songs list and runs DownLoadSongService by hand, MVActivity or KOKActivity records a
 * take, a publish screen starts an upload service, and the test runs that service and compares
 * what the server serves with the bytes made on the phone. fetch and videoFile read server data
 * synchronously through HttpTask, receive counts broadcasts from its registration on, and
 * awaitStarted polls the main looper for the next screen. CameraEncoder replaces MediaRecorder's
 * stop so the MV take leaves a real MP4 to mux.
 */
package com.garreno.ntc.kok;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garreno.ntc.kok.service.DownLoadSongService;
import com.garreno.ntc.kok.service.UploadMVService;
import com.garreno.ntc.kok.service.UploadRecordService;
import com.garreno.ntc.kok.testing.AppTest;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.parser.SongData;
import com.garreno.ntc.widget.NtcVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import unnamed.ApiRequests;
import unnamed.DataParser;
import unnamed.HttpRequest;
import unnamed.HttpTask;
import unnamed.RecordListParser;
import unnamed.SongListParser;

/**
 * The MV and publish jobs, each from the app's start against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MvPublishJobsTest extends AppTest {
	Application app;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		// Called before each test, ahead of any request the test or the app builds.
		GuideActivity.setServer();
	}

	/**
	 * The CameraEncoder shadow applies to this test only.
	 */
	@Test
	@Config(shadows = CameraEncoder.class)
	public void recordsAnMvAndPublishesIt() throws Exception {
		// without a song the screen closes at once
		assertTrue(Robolectric.buildActivity(MVActivity.class, new Intent(app, MVActivity.class)).create().get().isFinishing());
		// A fresh user is registered and logged in before the song is fetched and the MV recorded.
		register();
		// an MV shorter than a minute can't be published: Midnight Keys is 62 s long
		SongData song = download("102");
		// A back-facing camera at index 0 gives MVActivity a camera to open.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);

		// a song row's "MV" button
		Intent intent = new Intent(app, MVActivity.class).putExtra("extra_song_data", song);
		MVActivity mv = Robolectric.buildActivity(MVActivity.class, intent).setup().get();
		// 600 ms of main-looper time lets MVActivity open the camera and start its preview.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(shadowOf(mv.camera).isPreviewing());
		mv.findViewById(R.id.tb_mv_record_done).performClick();
		// the camera's next preview frame becomes the cover and starts the recording; the camera is
		// the hardware's part, so the test hands the frame to the one MVActivity opened
		shadowOf(mv.camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		// awaitStarted gives the take up to 300000 ms to reach the next screen.
		Intent next = awaitStarted(mv, 300000);
		assertEquals(PublishMVActivity.class.getName(), next.getComponent().getClassName());
		// the take's start left one receiver of the song's time, not one more
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("com.garreno.ntc.musicCurrentTime")).size());

		RecordData record = next.getParcelableExtra("current_record");
		// The take must last at least 60000 ms, the minute a publishable MV needs.
		assertTrue(record.duration >= 60000);
		assertTrue(new File(record.mvCoverImage).length() > 0);
		// VideoMuxer put the camera's video and the song into one file
		assertTrue(record.songUrl.endsWith("/new.mp4"));
		PublishMVActivity publish = Robolectric.buildActivity(PublishMVActivity.class, next).setup().get();
		// The upload button finishes the screen and only starts the service; the test runs it
		// below.
		publish.findViewById(R.id.upload).performClick();
		assertTrue(publish.isFinishing());

		Intent upload = shadowOf(app).getNextStartedService();
		assertEquals(UploadMVService.class.getName(), upload.getComponent().getClassName());
		byte[] made = Files.readAllBytes(new File(((RecordData) upload.getParcelableExtra("current_record")).songUrl).toPath());
		// ISO-8859-1 maps each byte to one char, so contains finds raw bytes: the encoder's frame
		// text and soun, the MP4 handler type of an audio track.
		String text = new String(made, StandardCharsets.ISO_8859_1);
		assertTrue(text.contains(CameraEncoder.FRAMES) && text.contains("soun"));
		// Registered before the service starts, so its finish broadcast is counted.
		AtomicInteger finished = receive("com.garreno.ntc.action_upload_finish");
		// Robolectric records started services without running them, so the service is built and
		// given its start command by hand, flags 0 and start id 1.
		Robolectric.buildService(UploadMVService.class, upload).create().startCommand(0, 1);
		await(() -> finished.get() == 1);
		NotificationManager notices = app.getSystemService(NotificationManager.class);
		// The finished MV upload posts its notice under id 10001.
		await(() -> shadowOf(notices).getNotification(10001) != null);

		// the user's records now start with the MV: the file this phone made is what plays
		RecordData mine = (RecordData) fetch(r -> ApiRequests.loadShares(r, 0, 20), new RecordListParser()).get(0);
		// shareType 2 marks an MV share, the value watchesARemoteMv also looks for.
		assertEquals(2, mine.shareType);
		// The MV's songUrl names its info, so videoFile resolves the actual video file first.
		try (InputStream in = new URL(videoFile(mine.songUrl)).openStream()) {
			assertArrayEquals(made, in.readAllBytes());
		}
	}

	@Test
	public void watchesARemoteMv() throws Exception {
		List<DataSource> opened = new ArrayList<DataSource>();
		// Each data source the player opens is recorded and reported as 5000 ms long with no
		// preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			opened.add(source);
			return new ShadowMediaPlayer.MediaInfo(5000, 0);
		});
		RecordData mv = null;
		// The mv == null check keeps the first hot-list row whose shareType is 2.
		for (Object o : fetch(r -> ApiRequests.loadShareHot(r, 0, 20), new RecordListParser())) {
			if (mv == null && ((RecordData) o).shareType == 2) {
				mv = (RecordData) o;
			}
		}
		String file = videoFile(mv.songUrl);

		// a hot-list row's click
		Intent intent = new Intent(app, PlaySongActivity15.class).putExtra("current_record", mv);
		PlaySongActivity15 play = Robolectric.buildActivity(PlaySongActivity15.class, intent).setup().get();
		NtcVideoView video = (NtcVideoView) play.findViewById(R.id.ntc_video);
		assertEquals(View.VISIBLE, video.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		await(() -> video.curState == NtcVideoView.STATE_PLAYING);
		// The last source opened must be the resolved file, not the info url.
		assertEquals(DataSource.toDataSource(file), opened.get(opened.size() - 1));
		assertTrue(NtcVideoView.getMediaPlayer(video).isPlaying());
	}

	@Test
	public void publishesAnAudioRecordingThenDeletesItFromMyPublishedRecords() throws Exception {
		register();
		RecordSuccessActivity done = sing(download("104"));
		done.findViewById(R.id.ivPublish).performClick();
		// Publishing is started for a result, so the started-for-result intent is the one taken.
		Intent next = shadowOf(done).getNextStartedActivityForResult().intent;
		PublishRecordActivity publish = Robolectric.buildActivity(PublishRecordActivity.class, next).setup().get();
		publish.findViewById(R.id.publish_record_btn).performClick();
		assertTrue(publish.isFinishing());
		// its result closes the result screen
		shadowOf(done).receiveResult(next, RecordSuccessActivity.RESULT_PUBLISH_SUCCESS, null);
		assertTrue(done.isFinishing());

		Intent upload = shadowOf(app).getNextStartedService();
		assertEquals(UploadRecordService.class.getName(), upload.getComponent().getClassName());
		RecordData record = upload.getParcelableExtra("current_record");
		// The take's bytes are read before upload, to compare with what the server serves.
		byte[] take = Files.readAllBytes(new File(record.songUrl).toPath());
		AtomicInteger finished = receive(UploadRecordService.ACTION_UPLOAD_FINISH);
		Robolectric.buildService(UploadRecordService.class, upload).create().startCommand(0, 1);
		await(() -> finished.get() == 1);
		// the finished notice opens the new share in the player
		Notification notice = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(33010);
		assertEquals(PlaySongActivity15.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

		// the profile's "my records": the share plays the uploaded take
		Intent profile = new Intent(app, SongRecordedActivity.class).putExtra("extra_type_from", 0)
				.putExtra("record_state", 2);
		SongRecordedActivity mine = Robolectric.buildActivity(SongRecordedActivity.class, profile).setup().get();
		ListView list = mine.getListView();
		// Exactly one adapter item and one laid-out row: the share just uploaded.
		await(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		RecordData shared = (RecordData) list.getAdapter().getItem(0);
		try (InputStream in = new URL(shared.songUrl).openStream()) {
			assertArrayEquals(take, in.readAllBytes());
		}
		// a long press deletes it on the server
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The list empties only after the server answers the delete, so the test waits, then
		// checks the server's list too.
		await(() -> list.getAdapter().getCount() == 0);
		assertTrue(fetch(r -> ApiRequests.loadShares(r, 0, 20), new RecordListParser()).isEmpty());
	}

	@Test
	public void myRecordingsListPlayPublishAndDelete() throws Exception {
		deviceStorage();
		register();
		RecordSuccessActivity done = sing(download("104"));
		// Save keeps the take on the phone rather than publishing it.
		done.findViewById(R.id.ivSave).performClick();

		// the VOD page's third tab: the recordings kept on this phone
		Intent tab = new Intent(app, SongRecordedActivity.class).putExtra("extra_type_from", 1)
				.putExtra("record_state", 1);
		// The controller is kept so the list can be paused and resumed at the end.
		ActivityController<SongRecordedActivity> controller = Robolectric.buildActivity(SongRecordedActivity.class, tab).setup();
		ListView list = controller.get().getListView();
		await(() -> list.getChildCount() == 1);
		RecordData saved = (RecordData) list.getAdapter().getItem(0);
		assertTrue(new File(saved.songUrl).exists());
		View row = list.getChildAt(0);
		assertEquals("Lantern Street", ((TextView) row.findViewById(R.id.song_recorded_name)).getText().toString());

		row.findViewById(R.id.song_recorded_img).performClick();
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(PlaySongActivity15.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getBooleanExtra("IS_LOCAL", false));
		// The shadow player prepares only sources it has media info for, so the saved file is
		// given its duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.songUrl), new ShadowMediaPlayer.MediaInfo(saved.duration, 0));
		PlaySongActivity15 player = Robolectric.buildActivity(PlaySongActivity15.class, play).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		await(() -> player.songPlayer != null && player.songPlayer.isPlaying());

		// The row's arrow opens publishing for the same file.
		row.findViewById(R.id.song_recorded_list_arrow).performClick();
		Intent publish = shadowOf(app).getNextStartedActivity();
		assertEquals(PublishRecordActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals(saved.songUrl, ((RecordData) publish.getParcelableExtra("current_record")).songUrl);

		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the deletion's posted work before the adapter and the file are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(new File(saved.songUrl).exists());
		// and it stays gone when the list is read again
		controller.pause().resume();
		assertEquals(0, list.getAdapter().getCount());
	}

	// ---- the steps the app takes before a job ----

	/** Registers a fresh user on RegisterActivity, which logs in. */
	static void register() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// nanoTime modulo 100000000 keeps the name to at most 8 digits; it serves as both mail
		// prefix and user name.
		String name = "mv" + System.nanoTime() % 100000000;
		((EditText) a.findViewById(R.id.mail_edit)).setText(name + "@mail.example");
		((EditText) a.findViewById(R.id.name_edit)).setText(name);
		((EditText) a.findViewById(R.id.pwd_edit)).setText("secret1");
		a.findViewById(R.id.register_btn).performClick();
		// RegisterActivity finishing is taken as the sign that registration and login are done.
		await(() -> a.isFinishing());
	}

	/** The list a request builder asks for, read by the app's parser. */
	static List fetch(Consumer<HttpRequest> builder, DataParser parser) {
		HttpRequest request = new HttpRequest();
		builder.accept(request);
		// With a null callback, the body is read right after start returns.
		new HttpTask(request, null).start();
		return (List) parser.parser(request.getBody());
	}

	/** The record's url is its video's info: the first (vga, qvga or qqvga) file it names. */
	static String videoFile(String info) throws Exception {
		HttpRequest request = new HttpRequest();
		// The info url is fetched as is; the file is the url of info.rfiles' first entry.
		request.setUrl(info);
		new HttpTask(request, null).start();
		return new JSONObject(request.getBody()).getJSONObject("info").getJSONArray("rfiles").getJSONObject(0)
				.getString("url");
	}

	/** Counts the broadcasts of action from now on, as a receiver of the app gets them. */
	AtomicInteger receive(String action) {
		AtomicInteger count = new AtomicInteger();
		// Registered on the Application, so each delivery of the action from any part of the app
		// adds one.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				count.incrementAndGet();
			}
		}, new IntentFilter(action));
		return count;
	}

	/** Sings the whole song on KOKActivity, as a song row's "sing" button starts it: the result screen. */
	RecordSuccessActivity sing(SongData song) {
		Intent intent = new Intent(app, KOKActivity.class).putExtra("extra_song_data", song);
		KOKActivity kok = Robolectric.buildActivity(KOKActivity.class, intent).setup().get();
		// Half a second lets KOKActivity start before awaitStarted waits up to 90000 ms for the
		// result screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent next = awaitStarted(kok, 90000);
		return Robolectric.buildActivity(RecordSuccessActivity.class, next).setup().get();
	}

	/** A song of the new-songs list, downloaded as its row's download button does. */
	SongData download(String songId) {
		SongData song = null;
		// Only the first 20 new songs are scanned; the last row with a matching id wins, and no
		// match leaves song null.
		for (Object o : fetch(r -> r.setUrl(ApiRequests.getNewSongUrl(0, 20)), new SongListParser())) {
			if (songId.equals(((SongData) o).songId)) {
				song = (SongData) o;
			}
		}
		// Registered before the download starts, so the first state broadcast is counted.
		AtomicInteger done = receive(DownLoadSongService.ACTION_DOWNLOAD_STATE);
		DownLoadSongService.downloadSong(app, song);
		Intent command = shadowOf(app).getNextStartedService();
		// The intent downloadSong started is run on a service built by hand, since Robolectric
		// only records it.
		Robolectric.buildService(DownLoadSongService.class, command).create().startCommand(0, 1);
		await(() -> done.get() == 1);
		return song;
	}

	static Intent awaitStarted(Activity a, long ms) {
		long end = System.currentTimeMillis() + ms;
		Intent[] next = new Intent[1];
		while (next[0] == null) {
			// Each pass idles the main looper so posted work runs, then takes the next started
			// activity, if any.
			shadowOf(Looper.getMainLooper()).idle();
			next[0] = shadowOf(a).getNextStartedActivity();
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no activity started");
			}
			try {
				// Sleeping 20 ms between passes gives background threads time to work.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return next[0];
	}

	/**
	 * The camera's video encoder, which Robolectric's MediaRecorder lacks: stop() leaves at the
	 * output path an MP4 with one video track, whose sample data stands for the H.264 frames.
	 */
	@Implements(MediaRecorder.class)
	public static class CameraEncoder extends ShadowMediaRecorder {
		/**
		 * Written as the mdat payload, so the muxed file can be searched for it.
		 */
		static final String FRAMES = "h264 frames from the camera";

		@Implementation
		@Override
		protected void stop() {
			// The shadow's own stop runs first; the file is written after it.
			super.stop();
			// The ftyp payload is 12 bytes, so the box is 20 bytes, which the stco offset below
			// relies on.
			byte[] ftyp = box("ftyp", "isom\0\0\0\0isom".getBytes(StandardCharsets.ISO_8859_1));
			// mvhd, version 0: timescale 1000 at offset 12 and duration 60000 at 16 give 60 s;
			// next track id 2 sits at 96.
			ByteBuffer mvhd = ByteBuffer.allocate(100).putInt(12, 1000).putInt(16, 60000).putInt(96, 2);
			// tkhd: track id 1 at offset 12, duration 60000 at 20, width 640 and height 480 in
			// 16.16 fixed point at 76 and 80.
			ByteBuffer tkhd = ByteBuffer.allocate(84).putInt(12, 1).putInt(20, 60000).putInt(76, 640 << 16)
					.putInt(80, 480 << 16);
			// mdhd: timescale 15 at offset 12 and duration 900 at 16, so 900 / 15 = 60 s.
			ByteBuffer mdhd = ByteBuffer.allocate(24).putInt(12, 15).putInt(16, 900);
			// Handler type vide at offsets 8 to 11 marks a video track.
			ByteBuffer hdlr = ByteBuffer.allocate(25).put(8, (byte) 'v').put(9, (byte) 'i').put(10, (byte) 'd')
					.put(11, (byte) 'e');
			// One chunk, at offset 20 + 8 = 28: the first payload byte of the mdat written right
			// after ftyp.
			ByteBuffer stco = ByteBuffer.allocate(12).putInt(4, 1).putInt(8, ftyp.length + 8);
			byte[] stbl = box("stbl", box("stco", stco.array()));
			byte[] mdia = box("mdia", box("mdhd", mdhd.array()), box("hdlr", hdlr.array()), box("minf", stbl));
			byte[] moov = box("moov", box("mvhd", mvhd.array()), box("trak", box("tkhd", tkhd.array()), mdia));
			// The order ftyp, mdat, moov is what makes the stco offset point at the frames.
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write(ftyp);
				out.write(box("mdat", FRAMES.getBytes(StandardCharsets.ISO_8859_1)));
				out.write(moov);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		/**
		 * A box is its 4-byte big-endian size, counting the 8-byte header, then its type and its
		 * children's bytes joined; the 27-byte FRAMES text makes a 35-byte mdat.
		 */
		static byte[] box(String type, byte[]... children) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (byte[] c : children) {
				b.writeBytes(c);
			}
			return ByteBuffer.allocate(8 + b.size()).putInt(8 + b.size())
					.put(type.getBytes(StandardCharsets.ISO_8859_1)).put(b.toByteArray()).array();
		}
	}
}
