package com.garreno.ntc.kok;

import static com.garreno.ntc.kok.AudioCoreTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garreno.ntc.audio.player.AudioWorker;
import com.garreno.ntc.kok.service.DownLoadSongService;
import com.garreno.ntc.kok.testing.AppTest;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.parser.SongData;
import com.garreno.ntc.widget.Karaoke;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/**
 * The singing jobs, each from the app's launcher against the server
 * stand-in. A song is sung after its row of the new-songs chart downloaded it, with a voice in
 * the microphone.
 */
@RunWith(RobolectricTestRunner.class)
public class SingJobsTest extends AppTest {
	Application app;
	MainActivity main;

	/** The app's second start (its guide seen): welcome, then the main screen. */
	@Before
	public void startApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		deviceStorage();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		KOKApplication.preference.putBoolean("pref_guided", true);
		Robolectric.buildActivity(GuideActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))
				.setup();
		VodJobsTest.idle(600);
		main = VodJobsTest.start(MainActivity.class).get();
		VodJobsTest.idle(600);
		AudioCoreTest.micSings(440);
	}

	/**
	 * The VOD hub's new-songs chart; the row of the song at position downloads it
	 * (DownLoadSongService), then shows "sing", which opens the singing screen.
	 */
	KOKActivity sing(int position) {
		main.findViewById(R.id.kn_main_kok).performClick();
		VodJobsTest.idle(600);
		((VODActivity) main.getLocalActivityManager().getCurrentActivity()).getCurrentActivity()
				.findViewById(R.id.im_new).performClick();
		SongListActivity chart = VodJobsTest.start(SongListActivity.class).get();
		ListView list = VodJobsTest.awaitRows(chart, 6);
		View row = VodJobsTest.row(list, position);
		TextView button = (TextView) row.findViewById(R.id.btn_download);
		button.performClick();
		VodJobsTest.runService(DownLoadSongService.class);
		await(() -> button.getText().length() == 0);
		button.performClick();
		row.findViewById(R.id.song_record).performClick();
		return VodJobsTest.start(KOKActivity.class).get();
	}

	/** Waits until the take plays past ms. */
	static void singTo(KOKActivity kok, int ms) {
		until(() -> kok.audioWorker != null && kok.audioWorker.isPlaying() && kok.currentTimeMs > ms, 60000);
	}

	/** "Done", confirmed: the take is saved and the result screen opens. */
	static Intent finish(KOKActivity kok) {
		kok.btnDone.performClick();
		VodJobsTest.confirmDialog();
		assertTrue(kok.proDialog.isShowing());
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(kok).getNextStartedActivity()) != null, 60000);
		assertEquals(RecordSuccessActivity.class.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	@Test
	public void karaokeRecordingWithLiveScoring() {
		// "Slow Train Home" (13 s, three lines), the first of the new songs
		KOKActivity kok = sing(0);
		Karaoke karaoke = kok.karaoke;
		TextView top = (TextView) karaoke.findViewById(R.id.topLrc);
		singTo(kok, 1000);
		// the server's song has an original: accompaniment and original play side by side
		AudioWorker first = kok.audioWorker;
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, first.originalTrack.getPlayState());
		assertEquals("Slow Train Home-Tomas Reed", ((TextView) kok.findViewById(R.id.tv_song_title)).getText().toString());
		assertEquals("Slow train taking me home", top.getText().toString());

		// restart: a new take from the start
		kok.btnRestart.performClick();
		until(() -> kok.audioWorker != first && kok.audioWorker.isPlaying(), 60000);
		assertTrue(first.isStopped());

		// a headset plugged in; the original, then the accompaniment again
		Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1);
		app.sendBroadcast(plug);
		VodJobsTest.idle(10);
		assertTrue(kok.audioWorker.isErrPhoneOn());
		kok.btnSwitch.performClick();
		assertFalse(kok.audioWorker.isPlayAcpnAudio());
		singTo(kok, 1500);
		kok.btnSwitch.performClick();
		assertTrue(kok.audioWorker.isPlayAcpnAudio());

		// past the first line: the lyrics move on and the line is scored
		singTo(kok, 5000);
		assertEquals("I will be there by the night", top.getText().toString());
		assertTrue(kok.score > 0);
		assertEquals(String.format(kok.strLineScoreFormat, kok.score),
				((TextView) kok.findViewById(R.id.tv_line_score)).getText().toString());
		assertEquals(String.format("%,d", kok.score),
				((TextView) kok.findViewById(R.id.tv_total_score)).getText().toString());
		assertEquals(kok.score, kok.proBird.getProgress());

		// Back while singing only asks; "cancel" keeps the take going
		kok.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		kok.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(kok.finishDialog.isShowing());
		assertFalse(kok.isFinishing());
		kok.finishDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		singTo(kok, kok.currentTimeMs + 1200);

		Intent result = finish(kok);
		RecordData take = result.getParcelableExtra("current_record");
		assertEquals(KOKApplication.recordPath + "/songAudio.mp4", take.songUrl);
		assertTrue(new File(take.songUrl).length() > 0);
		assertEquals(kok.score, take.score);
		assertTrue(take.duration > 3000);
		assertEquals("106", ((SongData) result.getParcelableExtra("extra_song_data")).songId);
		assertTrue(kok.isFinishing());
	}

	@Test
	public void resultScreenPreviewSaveAndReRecord() throws Exception {
		// "Salt and Honey", the second of the new songs, sung for two seconds
		KOKActivity kok = sing(1);
		singTo(kok, 2000);
		Intent result = finish(kok);
		RecordSuccessActivity screen = Robolectric.buildActivity(RecordSuccessActivity.class, result).setup().get();
		RecordData take = screen.record;
		assertEquals(String.valueOf(take.score), text(screen, R.id.record_success_score_text));
		assertEquals("\u300aSalt and Honey\u300b", text(screen, R.id.tvSongName));

		// the song's top five (api/share/topScore): the seed record first; the share it beats
		await(() -> screen.adapter.getCount() > 0);
		List<RecordData> top = screen.recordList;
		assertEquals("5003", top.get(0).id);
		long below = top.stream().filter(r -> r.score < take.score).count();
		assertEquals(100 * below / top.size() + "%", text(screen, R.id.record_success_percent));

		// preview: the take plays in the dialog
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.songUrl), new ShadowMediaPlayer.MediaInfo(take.duration, 0));
		screen.findViewById(R.id.tbPlay).performClick();
		PlayDialog preview = screen.dlg;
		assertTrue(preview.isShowing());
		until(() -> preview.progressBar.getProgress() > 0, 30000);
		preview.findViewById(R.id.btn_back).performClick();
		assertFalse(preview.isShowing());
		assertEquals(null, preview.player);

		// save: the file gets the song's name and goes into the local records
		screen.findViewById(R.id.ivSave).performClick();
		assertTrue(take.songUrl.startsWith(KOKApplication.recordPath + "/Salt and Honey"));
		assertTrue(new File(take.songUrl).exists());
		assertNotNull(KOKApplication.sqlDataBase.queryRecordByPath(take.songUrl));

		// a top record opens in the player
		View first = screen.top5.getAdapter().getView(0, null, screen.top5);
		first.findViewById(R.id.top5_img).performClick();
		assertEquals("5003", ((RecordData) VodJobsTest.started(PlaySongActivity15.class).getParcelableExtra("current_record")).id);

		// re-record: back to the singing screen (the one below), with the song
		screen.findViewById(R.id.ivRepeat).performClick();
		assertTrue(screen.isFinishing());
		Intent again = VodJobsTest.started(KOKActivity.class);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, again.getFlags());
		assertEquals("105", ((SongData) again.getParcelableExtra("extra_song_data")).songId);
	}

	@Test
	public void playingARecord() throws Exception {
		// a record just published (api/share/save, as the upload does): the newest of the home page
		JSONObject singer = StartJobsTest.register(null);
		JSONObject saved = new JSONObject(call("api/share/save?token=" + singer.getString("access_token")
				+ "&songId=102&score=77&duration=3000&songUrl=http://server.example/media/rec/take.mp3", null));
		String id = saved.getJSONObject("data").getString("share_id");
		NewPortalActivity portal = (NewPortalActivity) main.getLocalActivityManager().getCurrentActivity();
		portal.findViewById(R.id.new_new_radio).performClick();
		StartJobsTest.waitFor(() -> portal.mNewRecordPullHelper.getItems() != null
				&& id.equals(((RecordData) portal.mNewRecordPullHelper.getItems().get(0)).id));
		// meanwhile a listener comments on it
		JSONObject bo = new JSONObject(call("api/login", "email=bo@example.com&passwd=bo1234"));
		call("api/comment/add", "token=" + bo.getString("access_token") + "&comment_index=" + id + "&content=Nice");

		ListView list = (ListView) portal.findViewById(R.id.new_new_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.song_image1).performClick();
		Intent open = VodJobsTest.started(PlaySongActivity15.class);
		RecordData record = open.getParcelableExtra("current_record");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.songUrl), new ShadowMediaPlayer.MediaInfo(3000, 0));
		PlaySongActivity15 player = Robolectric.buildActivity(PlaySongActivity15.class, open).setup().get();

		// it plays, with its song's lyrics, the uploader's card, the counts of api/share/detail
		// and, a second on, one listen more
		TextView top = (TextView) player.karaoke.findViewById(R.id.topLrc);
		StartJobsTest.waitFor(() -> player.tbPlay.isChecked() && top.getText().length() > 0
				&& text(player, R.id.tv_user_listen_count).equals("1"));
		assertTrue(player.songPlayer.isPlaying());
		assertEquals("Midnight keys are ringing", top.getText().toString());
		assertEquals("Midnight Keys-" + singer.getString("name"), text(player, R.id.tv_song_title));
		assertEquals(singer.getString("name"), text(player, R.id.tv_user_name));
		assertEquals("ID:" + singer.getString("uid"), text(player, R.id.tv_user_id));
		assertTrue(text(player, R.id.tv_user_level).startsWith("\u7b49\u7ea7: Lv."));
		assertEquals("77", text(player, R.id.tv_user_total_score));
		assertEquals(String.format(player.strFlowerCountFormat, 0), text(player, R.id.btn_flower));
		assertEquals(String.format(player.strCommentCountFormat, 1), text(player, R.id.btn_comment));
		JSONObject detail = new JSONObject(call("api/share/detail?id=" + id, null)).getJSONObject("data");
		assertEquals(1, detail.getInt("listenNumber"));

		// to its end: the play button is off again
		StartJobsTest.waitFor(() -> player.palyComplete);
		assertFalse(player.tbPlay.isChecked());
	}
}
