/*
 * Drives the song-on-demand screens end to end under Robolectric. openVod walks from the launcher
 * through GuideActivity and MainActivity to the embedded VODActivity, and each test clicks on from
 * there. Each next activity is built with start, and data from the test server is waited for with
 * await or idle. The fields mainController and main keep the main activity so tests can send it
 * new intents or reach its search button. Robolectric only records service starts, so runService
 * runs the wanted service by hand. MediaProvider plays the phone's audio table for the local-song
 * test.
 */
package com.garreno.ntc.kok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garreno.ntc.kok.service.DownLoadSongService;
import com.garreno.ntc.kok.service.UpdateSingerDBService;
import com.garreno.ntc.kok.testing.AppTest;
import com.garreno.ntc.parser.SingerData;
import com.garreno.ntc.parser.SongData;
import com.garreno.ntc.widget.RecyclableImageView;
import com.garreno.ntc.widget.ViewFlow;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import unnamed.BaseCache;

/**
 * The song-on-demand jobs, each from the app's launcher: welcome, the main
 * screen, its VOD button, then the screens the VOD hub opens, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VodJobsTest extends AppTest {

	/**
	 * Set on each openVod call; vodHubSwitchesTabsAndOpensSearch uses it to deliver a new intent
	 * to the running main activity.
	 */
	ActivityController<MainActivity> mainController;
	MainActivity main;

	/** Second start of the app (guide seen): welcome, main screen, the kok button; the VOD hub it embeds. */
	VODActivity openVod() {
		// The flag is stored before GuideActivity is built, so the welcome screen's setup already
		// treats the guide as seen.
		KOKApplication.preference.putBoolean("pref_guided", true);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup runs create, start and resume on the launch intent. idle(600) then lets the
		// welcome screen's delayed work run before the main activity is built.
		Robolectric.buildActivity(GuideActivity.class, launch).setup();
		idle(600);
		mainController = start(MainActivity.class);
		main = mainController.get();
		// the main page shows first
		idle(600);
		// The kok button embeds VODActivity through the main activity's LocalActivityManager, so
		// the hub is read with getCurrentActivity instead of being started with start.
		main.findViewById(R.id.kn_main_kok).performClick();
		idle(600);
		return (VODActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** The activity the app started last, which must be a cls, started as Android would. */
	/** Runs the service the app started last of cls (skipping others), as Android would. */
	static <T extends Service> void runService(Class<T> cls) {
		Intent i;
		// The loop takes intents from Robolectric's started-service queue until one names cls, so
		// other services started earlier are skipped and consumed. If the queue runs dry,
		// assertNotNull fails naming the service.
		do {
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertNotNull(cls.getSimpleName() + " not started", i);
		} while (!i.getComponent().getClassName().equals(cls.getName()));
		// create then startCommand(0, 1) runs onCreate and then onStartCommand with flags 0 and
		// start id 1, in the order the system would call them.
		Robolectric.buildService(cls, i).create().startCommand(0, 1);
	}

	static void runSingerSync() {
		runService(UpdateSingerDBService.class);
		// The service writes in the background, so the test waits until the latest singer update
		// id reaches 34, up from 30 before the sync.
		await(() -> KOKApplication.sqlDataBase.getLatestSingerUpdateId() == 34);
	}

	static int singers(String type) {
		// The cursor is closed after counting, so repeated calls leave no open cursors behind.
		Cursor c = KOKApplication.sqlDataBase.querySingersByType(type);
		int n = c.getCount();
		c.close();
		return n;
	}

	static ListView awaitRows(Activity a, int rows) {
		ListView list = ((ListActivity) a).getListView();
		// Waits for exactly rows items in the adapter and for at least one laid-out child. row()
		// reads child views, and before layout it would return null.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() > 0);
		return list;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static View row(ListView list, int position) {
		// A ListView only has child views for visible rows, so the adapter position is turned into
		// a child index: position 5 with first visible position 5 gives child 0.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void clickRow(ListView list, int position) {
		// Passes the row's view, position and adapter id, so the item click listener receives the
		// same arguments a real tap would give it.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	/**
	 * Presses the positive button of the latest dialog, then idles 10 ms so the confirmed action
	 * runs before the next assertion.
	 */
	static void confirmDialog() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
	}

	@Test
	public void vodHubSwitchesTabsAndOpensSearch() {
		VODActivity vod = openVod();
		assertTrue(vod.getCurrentActivity() instanceof VODTABActivity);
		// Tabs are switched by clicking their radio buttons. On the selected-songs tab the search
		// box is hidden.
		vod.findViewById(R.id.rb_mysong).performClick();
		assertTrue(vod.getCurrentActivity() instanceof VODSongActivity);
		assertEquals(View.GONE, vod.findViewById(R.id.tv_search).getVisibility());
		vod.findViewById(R.id.rb_myrecord).performClick();
		assertTrue(vod.getCurrentActivity() instanceof SongRecordedActivity);

		main.findViewById(R.id.in_VOD_search_btn).performClick();
		started(VODSearchActivity.class);

		// a failed upload's notice leads back to the hub's song desk... and its recordings tab
		vod.findViewById(R.id.rb_vod).performClick();
		// Page index 6 with type_from 1 is the failed-upload notice. newIntent delivers it to the
		// running main activity, which must then switch the hub to its record tab.
		Intent notice = new Intent(main, MainActivity.class);
		notice.putExtra("extra_pageindex", 6);
		notice.putExtra("extra_type_from", 1);
		mainController.newIntent(notice);
		idle(600);
		assertEquals(VODActivity.TAB_RECORD, vod.getTabHost().getCurrentTabTag());
	}

	@Test
	public void bannersOpenAlbumContestAndRulesPage() {
		VODActivity vod = openVod();
		ViewFlow flow = (ViewFlow) vod.getCurrentActivity().findViewById(R.id.view_flow);
		await(() -> flow.getChildCount() > 0);
		Set<String> opened = new HashSet<String>();
		// Three banner children are tapped, each opening one activity. The results go into a set
		// of class name plus the extra identifying the target, so the banners' order does not
		// matter.
		for (int i = 0; i < 3; i++) {
			flow.getChildAt(i).findViewById(R.id.imageview).performClick();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			String cls = intent.getComponent().getShortClassName();
			if (cls.endsWith("AlbumDetailActivity")) {
				opened.add(cls + " " + intent.getIntExtra("extra_type", -1) + " " + intent.getStringExtra("extre_album"));
			} else if (cls.endsWith("GameActivity")) {
				opened.add(cls + " " + intent.getStringExtra("gameid"));
			} else {
				opened.add(cls + " " + intent.getStringExtra("URL"));
			}
		}
		assertEquals(Set.of(".AlbumDetailActivity 1 201", ".GameActivity 301", ".GameRulerActivity http://k.example/"), opened);
	}

	@Test
	public void songChartsListNewTopAndHotSongsAndPage() {
		Activity desk = openVod().getCurrentActivity();
		// tiles and titles are parallel arrays: tile i opens a chart whose title must be
		// titles[i].
		int[] tiles = { R.id.im_new, R.id.im_money, R.id.im_hot };
		int[] titles = { R.string.create_song, R.string.top100_song, R.string.hot_song };
		SongListActivity chart = null;
		for (int i = 0; i < tiles.length; i++) {
			desk.findViewById(tiles[i]).performClick();
			// Each tile click starts SongListActivity by intent, and start builds that activity
			// from the recorded intent.
			chart = start(SongListActivity.class).get();
			ListView list = awaitRows(chart, 6);
			assertEquals(chart.getString(titles[i]), text(chart.getWindow().getDecorView(), R.id.tv_title));
			if (i == 0) {
				// newest first
				assertEquals("Slow Train Home", text(row(list, 0), R.id.song_title));
			}
		}
		// pulling up asks for the songs after the six shown: none, so the list stays as it is
		View loading = chart.findViewById(R.id.foot_progress);
		// Calling onFooterRefresh with null runs the pull-up load directly. Once the footer
		// spinner hides, the count must still be 6 because the server has no further songs.
		chart.onFooterRefresh(null);
		await(() -> loading.getVisibility() == View.GONE);
		assertEquals(6, chart.getListView().getAdapter().getCount());
	}

	@Test
	public void singerSyncAddsTheServersNewSingersOnce() {
		openVod();
		// Before the sync the local table's latest update id is 30. runSingerSync raises it to 34
		// and leaves 10 singers of type 2 and 7 of type 8.
		assertEquals(30, KOKApplication.sqlDataBase.getLatestSingerUpdateId());
		runSingerSync();
		assertEquals(10, singers("2"));
		assertEquals(7, singers("8"));
		// the next start of the hub syncs again and finds nothing newer
		openVod();
		// The second sync runs but finds no newer singers, so after two seconds of idling the
		// type-2 count is still 10 and nothing was added twice.
		runService(UpdateSingerDBService.class);
		idle(2000);
		assertEquals(10, singers("2"));
	}

	@Test
	public void singerDirectoryIndexesByLetterAndOpensASingersPage() {
		VODActivity vod = openVod();
		runSingerSync();
		vod.getCurrentActivity().findViewById(R.id.im_woman).performClick();
		SingerActivity singers = start(SingerActivity.class).get();
		assertEquals("\u534e\u4eba\u5973\u661f", text(singers.getWindow().getDecorView(), R.id.title_content));
		ListView list = awaitRows(singers, 10);
		// Lina Moore, synced from the server, sorts after Li Mengyao; her avatar comes from api/singer/image
		assertEquals("Lina Moore", text(row(list, 4), R.id.singer_name));
		idle(1000);
		// The avatar URL arrives later in KOKApplication.singerHeadUrl under key 1. Waiting for
		// it, then idling 10 ms, lets the row's image view bind it before getImageUrl reads it.
		await(() -> KOKApplication.singerHeadUrl.containsKey("1"));
		idle(10);
		assertTrue(RecyclableImageView.getImageUrl((RecyclableImageView) row(list, 4).findViewById(R.id.icon_image)).contains("singer_1"));

		// the letter index: N jumps to Ning Ruge
		View letters = singers.findViewById(R.id.letter_listview);
		// The index view is split into 27 equal bands, and the touch lands in the middle of band
		// 13 to stay clear of its edges. For example, with height 270, y = 13.5 × 270 / 27 = 135.
		float y = (13 + 0.5f) * letters.getHeight() / 27;
		letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		idle(10);
		// Ning Ruge is row 5, so the touch must have scrolled the list to make row 5 the first
		// visible one.
		assertEquals(5, list.getFirstVisiblePosition());

		clickRow(list, 4);
		AlbumDetailActivity page = start(AlbumDetailActivity.class).get();
		ListView songs = awaitRows(page, 2);
		assertEquals("Lina Moore", text(page.getWindow().getDecorView(), R.id.brand_name));
		await(() -> text(page.getWindow().getDecorView(), R.id.brand_desc).equals("Folk voice from the hills."));
		assertEquals("Paper Boats", text(row(songs, 0), R.id.song_title));

		// Ning Ruge, of the app's bundled table (res/raw/renten), has a page too.
		clickRow(list, 5);
		AlbumDetailActivity bundled = start(AlbumDetailActivity.class).get();
		View root = bundled.getWindow().getDecorView();
		await(() -> text(root, R.id.brand_desc).equals(bundled.getString(R.string.default_singer_description)));
		assertEquals("\u5b81\u5982\u6b4c", text(root, R.id.brand_name));
	}

	@Test
	public void albumListOpensAnAlbumWithItsSongs() {
		openVod().getCurrentActivity().findViewById(R.id.im_album).performClick();
		AlbumActivity albums = start(AlbumActivity.class).get();
		ListView list = awaitRows(albums, 2);
		clickRow(list, 0);
		AlbumDetailActivity page = start(AlbumDetailActivity.class).get();
		ListView songs = awaitRows(page, 3);
		View root = page.getWindow().getDecorView();
		await(() -> text(root, R.id.brand_desc).equals("Bright songs for warm days."));
		assertEquals("Summer Sing-Along", text(root, R.id.brand_name));
		assertEquals("Paper Boats", text(row(songs, 0), R.id.song_title));
	}

	@Test
	public void searchFindsSingersAndSongsAndOpensASingersSongs() {
		openVod();
		main.findViewById(R.id.in_VOD_search_btn).performClick();
		VODSearchActivity search = start(VODSearchActivity.class).get();
		((EditText) search.findViewById(R.id.search_edit)).setText("lina");
		search.findViewById(R.id.search_song_btn).performClick();
		ListView list = search.getListView();
		// one singer row in the header, then her two songs
		await(() -> list.getAdapter().getCount() == 3);
		ViewGroup singerRows = (ViewGroup) row(list, 0);
		assertEquals(1, singerRows.getChildCount());
		// peekNextStartedActivity reads the started intent without removing it, so
		// start(VODSingerSongActivity.class) can still take that same intent.
		singerRows.getChildAt(0).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals("Lina Moore", ((SingerData) intent.getParcelableExtra("extra_singerdata")).name);
		VODSingerSongActivity songs = start(VODSingerSongActivity.class).get();
		ListView songList = awaitRows(songs, 2);
		assertEquals("Lina Moore", text(songs.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("Salt and Honey", text(row(songList, 1), R.id.song_title));
	}

	@Test
	public void songDownloadsForSingingAndIsDeletedFromTheSelectedSongs() {
		// Free space is registered for data and external storage alike, so the download is not
		// refused for lack of room.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		VODActivity vod = openVod();
		vod.getCurrentActivity().findViewById(R.id.im_new).performClick();
		SongListActivity chart = start(SongListActivity.class).get();
		ListView list = awaitRows(chart, 6);
		View row = row(list, 0);
		TextView button = (TextView) row.findViewById(R.id.btn_download);

		button.performClick();
		assertEquals(chart.getString(R.string.download_waiting), button.getText().toString());
		// The progress broadcast for song 106, the first row's song, is sent by hand. The row must
		// show the progress prefix followed by 45%.
		Intent progress = new Intent(DownLoadSongService.ACTION_DOWNLOAD_PROGRESS);
		progress.putExtra(DownLoadSongService.DOWNLOAD_SONGID, "106");
		progress.putExtra(DownLoadSongService.DOWNLOAD_PROGRESS, 45);
		chart.sendBroadcast(progress);
		idle(10);
		assertEquals(chart.getString(R.string.download_progress_prefix) + "45%", button.getText().toString());
		// Running the service performs the real download. The button then clears, song 106 is
		// stored with status 2, and its accompaniment lies under musicPath with a file name from
		// BaseCache.toFileName of the song URL.
		runService(DownLoadSongService.class);
		await(() -> button.getText().length() == 0);
		SongData stored = KOKApplication.sqlDataBase.querySong("106");
		assertEquals(2, stored.status);
		File accompaniment = new File(KOKApplication.musicPath + BaseCache.toFileName(stored.songUrl));
		assertTrue(accompaniment.length() > 0);

		// done: a tap shows sing and MV; sing opens the singing screen
		button.performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.mv_record).getVisibility());
		row.findViewById(R.id.song_record).performClick();
		assertEquals("106", ((SongData) started(KOKActivity.class).getParcelableExtra("extra_song_data")).songId);

		// a second song: start, then cancel; until the service answers, a new tap only says so
		TextView second = (TextView) row(list, 1).findViewById(R.id.btn_download);
		// The first tap starts the download and the second asks to cancel, which confirmDialog
		// accepts and the button clears. A further tap before the service answers only shows the
		// canceling toast.
		second.performClick();
		second.performClick();
		confirmDialog();
		assertEquals(0, second.getText().length());
		second.performClick();
		assertEquals(chart.getString(R.string.download_canceling_toast), ShadowToast.getTextOfLatestToast());

		// the selected songs tab lists the downloaded song; a long press deletes its files
		vod.findViewById(R.id.rb_mysong).performClick();
		Activity selected = vod.getCurrentActivity();
		// Android gives an embedded activity its group as parent; Robolectric's ShadowActivity
		// answers getParent() from a field of its own, which is set here
		shadowOf(selected).setParent(vod);
		ListView songs = awaitRows(selected, 1);
		assertEquals("Slow Train Home", text(row(songs, 0), R.id.song_title));
		// the row's button takes no focus, so a finger can long-press the row itself
		assertFalse(row(songs, 0).hasExplicitFocusable());
		// The long-click listener is called directly with the row at position 0. Confirming
		// deletes the accompaniment file and sets the stored status back to 0.
		songs.getOnItemLongClickListener().onItemLongClick(songs, row(songs, 0), 0, 0);
		confirmDialog();
		assertTrue(!accompaniment.exists());
		assertEquals(0, KOKApplication.sqlDataBase.querySong("106").status);
	}

	/** The phone's audio table (MediaStore), holding the rows a test inserts. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Rows are kept in insertion order. insert returns the URI with the 1-based row count
		 * appended as its id, so the third row inserted gets id 3.
		 */
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Each stored row is projected onto the requested columns by name, with null for a
			// missing column. selection, arguments and order are not applied, so every inserted
			// row comes back.
			MatrixCursor c = new MatrixCursor(projection);
			for (ContentValues v : rows) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					row[i] = v.get(projection[i]);
				}
				c.addRow(row);
			}
			return c;
		}

		/**
		 * getType, delete and update take no action: getType gives null, and delete and update
		 * report zero rows.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Inserts through the application's ContentResolver, so the row reaches whichever provider is
	 * registered under MediaStore's authority. Artist and album are fixed for every row.
	 */
	static void addAudio(String title, String path, String mime, int duration) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.TITLE, title);
		v.put(MediaStore.Audio.Media.ARTIST, "Me");
		v.put(MediaStore.Audio.Media.ALBUM, "Phone");
		v.put(MediaStore.Audio.Media.DATA, path);
		v.put(MediaStore.Audio.Media.MIME_TYPE, mime);
		v.put(MediaStore.Audio.Media.DURATION, duration);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
	}

	@Test
	public void phoneMp3sThatPassTheChecksCanBeSungTo() throws Exception {
		// Registers MediaProvider under MediaStore's authority, so the app's audio queries read
		// the rows added below.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		File dir = new File(Environment.getExternalStorageDirectory(), "Music");
		dir.mkdirs();
		// tone.mp3 is real MP3 audio, while noise.mp3 is 4096 zero bytes that are not MP3 data.
		byte[] tone = Files.readAllBytes(Paths.get("stubs/server/kokserver/tone.mp3"));
		File good = new File(dir, "good.mp3");
		Files.write(good.toPath(), tone);
		File noise = new File(dir, "noise.mp3");
		Files.write(noise.toPath(), new byte[4096]);
		// Of the four rows, only Good (200000 ms, audio/mpeg, real audio) is listed. Short is
		// 30000 ms long, Noise fails on its content, and Ringtone is audio/ogg with an .ogg path.
		addAudio("Good", good.getPath(), "audio/mpeg", 200000);
		addAudio("Short", good.getPath(), "audio/mpeg", 30000);
		addAudio("Noise", noise.getPath(), "audio/mpeg", 200000);
		addAudio("Ringtone", good.getPath().replace(".mp3", ".ogg"), "audio/ogg", 200000);

		openVod().getCurrentActivity().findViewById(R.id.im_mobile).performClick();
		LocalSongActivity local = start(LocalSongActivity.class).get();
		ListView list = awaitRows(local, 1);
		View row = row(list, 0);
		assertEquals("Good", text(row, R.id.songname));
		// Selecting the song rebinds the row, so row 0 is fetched again before checking that the
		// MV button is visible.
		row.findViewById(R.id.selectsong).performClick();
		idle(10);
		row = row(list, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.begin_mv).getVisibility());
		row.findViewById(R.id.begin_sing).performClick();
		Intent sing = started(KOKActivity.class);
		// A phone song is sung with IS_LOCAL set, and its song URL is the file path itself.
		assertTrue(sing.getBooleanExtra("IS_LOCAL", false));
		assertEquals(good.getPath(), ((SongData) sing.getParcelableExtra("extra_song_data")).songUrl);
	}
}
