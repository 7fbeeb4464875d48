/*
 * Checks the app's local stores and data classes without screens: the preference and page stores
 * read back through fresh instances, the SQLite record table, Parcel round trips of user, record
 * and singer data, the JSON parsers, and the lyric parser feeding LrcTextView. Each test writes
 * one way, through the static KOKApplication stores or its own objects, then reads back another
 * way.
 */
package com.garreno.ntc.kok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Parcel;

import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.parser.SingerData;
import com.garreno.ntc.parser.SongData;
import com.garreno.ntc.parser.UserData;
import com.garreno.ntc.widget.LrcTextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PageStorage;
import unnamed.LyricDocument;
import unnamed.LyricNode;
import unnamed.LyricParser;
import unnamed.PreferenceStore;
import unnamed.RecordDataParser;
import unnamed.SongDataParser;
import unnamed.UserParser;

@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {

	@Test
	public void preferenceAndSavedPageReadBackAfterRestart() {
		KOKApplication.preference.putString("access_token", "t1");
		KOKApplication.preference.putInt("upload_record_count", 3);
		KOKApplication.pageStorage.save("http://server.example/api/share/hot?offset=0", "{\"data\":[]}");
		Application app = RuntimeEnvironment.getApplication();
		// New instances over the same Application act as the app after a restart and must see what
		// the static instances wrote.
		PreferenceStore preference = new PreferenceStore(app);
		PageStorage pages = new PageStorage(app);
		assertEquals("t1", preference.getString("access_token"));
		assertEquals(3, preference.getInt("upload_record_count"));
		assertEquals("{\"data\":[]}", pages.load("http://server.example/api/share/hot?offset=0"));
		pages.remove("http://server.example/api/share/hot?offset=0");
		// A removal through one instance is seen by the other, and a missing page loads as an
		// empty string, not null.
		assertEquals("", KOKApplication.pageStorage.load("http://server.example/api/share/hot?offset=0"));
	}

	@Test
	public void savedRecordingIsFoundByPathAndById() {
		RecordData record = new RecordData();
		record.songUrl = "/sdcard/kok/record/1.aac";
		record.score = 88;
		record.userId = "7";
		record.state = 1;
		record.songData = new SongData();
		record.songData.songId = "12";
		record.songData.songName = "Song";
		KOKApplication.sqlDataBase.insertRecord(record);
		// The id is looked up by file path, then the whole record by that id; an unknown path
		// gives null.
		String id = KOKApplication.sqlDataBase.queryRecordByPath("/sdcard/kok/record/1.aac");
		RecordData found = KOKApplication.sqlDataBase.queryRecord(id);
		assertEquals(88, found.score);
		assertEquals("Song", found.songData.songName);
		assertNull(KOKApplication.sqlDataBase.queryRecordByPath("/sdcard/none.aac"));
	}

	@Test
	public void userAndRecordComeBackWholeFromParcel() {
		UserData user = new UserData();
		user.userId = "5";
		user.userName = "Ann";
		user.gender = 2;
		user.birthday = 631152000L;
		user.headUrl = "http://images.example/a.png";
		Parcel p = Parcel.obtain();
		user.writeToParcel(p, 0);
		// Rewinding to position 0 is needed, or createFromParcel would start reading at the end of
		// what was written.
		p.setDataPosition(0);
		UserData u = (UserData) UserData.CREATOR.createFromParcel(p);
		assertEquals("Ann", u.userName);
		assertEquals(2, u.gender);
		assertEquals(631152000L, u.birthday);
		assertEquals("http://images.example/a.png", u.headUrl);

		RecordData record = new RecordData();
		record.id = "9";
		record.score = 70;
		record.songData = new SongData();
		record.songData.songName = "Song";
		// Each object gets its own fresh Parcel, so each read starts on its own data.
		p = Parcel.obtain();
		record.writeToParcel(p, 0);
		p.setDataPosition(0);
		RecordData r = (RecordData) RecordData.CREATOR.createFromParcel(p);
		assertEquals("9", r.id);
		assertEquals(70, r.score);
		assertEquals("Song", r.songData.songName);

		SingerData singer = new SingerData();
		singer.name = "Bo";
		singer.firstLetter = "b";
		p = Parcel.obtain();
		singer.writeToParcel(p, 0);
		p.setDataPosition(0);
		assertEquals("b", ((SingerData) SingerData.CREATOR.createFromParcel(p)).firstLetter);
	}

	@Test
	public void parsersFillTheFieldsScreensRead() throws Exception {
		// The parser maps uid, name, total_fans, the nested headurl.url and address onto userId,
		// userName, fansCount, headUrl and city.
		UserData user = new UserParser().parseUserJson("{\"data\":{\"uid\":\"5\",\"name\":\"Ann\",\"gender\":2,"
				+ "\"total_fans\":4,\"headurl\":{\"url\":\"http://images.example/h.png\"},\"address\":\"City\"}}");
		assertEquals("5", user.userId);
		assertEquals("Ann", user.userName);
		assertEquals(4, user.fansCount);
		assertEquals("http://images.example/h.png", user.headUrl);
		assertEquals("City", user.city);

		// share_id becomes id, flowers flowerCount, content.playUrl songUrl, and songInfo.songName
		// the nested songData's name.
		RecordData record = new RecordDataParser().parseRecord("{\"data\":{\"share_id\":\"9\",\"share_type\":1,"
				+ "\"userId\":\"5\",\"username\":\"Ann\",\"flowers\":3,\"content\":{\"playUrl\":\"http://server.example/r.aac\","
				+ "\"picList\":[]},\"songInfo\":{\"songName\":\"Song\",\"singer\":{\"name\":\"Bo\"}}}}");
		assertEquals("9", record.id);
		assertEquals("Ann", record.userName);
		assertEquals(3, record.flowerCount);
		assertEquals("http://server.example/r.aac", record.songUrl);
		assertEquals("Song", record.songData.songName);

		// This parser takes a JSONObject, and the nested singer object is reduced to its name.
		SongData song = (SongData) new SongDataParser().parser(new JSONObject("{\"songId\":\"12\",\"songName\":\"Song\","
				+ "\"songUrl\":\"http://server.example/a.mp3\",\"kscUrl\":\"http://server.example/a.ksc\",\"singer\":{\"name\":\"Bo\"}}"));
		assertEquals("12", song.songId);
		assertEquals("Bo", song.singer);
		assertEquals("http://server.example/a.ksc", song.kscUrl);
	}

	@Test
	public void lyricFileReadFromItsFirstCharacter() throws Exception {
		File ksc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.ksc");
		String line = "karaoke.add('0:01.000','0:02.000','la','1000');\n";
		Files.write(ksc.toPath(), line.getBytes(StandardCharsets.UTF_8));
		// One karaoke.add entry, from 0:01.000 to 0:02.000, gives one lyric line.
		assertEquals(1, ((LyricDocument) new LyricParser().parser(ksc.getPath())).getLines().size());

		Files.write(ksc.toPath(), ("karaoke.TimeOffset=500;\n" + line).getBytes(StandardCharsets.UTF_8));
		LyricDocument shifted = (LyricDocument) new LyricParser().parser(ksc.getPath());
		// A TimeOffset of 500 on the file's first line shifts the end from 2000 ms to 2000 - 500 =
		// 1500 ms.
		assertEquals(1500, ((LyricNode) shifted.getLines().get(0)).end);

		// a tagged line set again on its view, as a replay does, still sweeps
		Files.write(ksc.toPath(), (line + "karaoke.add('0:02.000','0:04.000','(M)[la][la]','1000,1000');\n")
				.getBytes(StandardCharsets.UTF_8));
		// The second entry carries an (M) tag and two bracketed words of 1000 ms each.
		LyricNode tagged = (LyricNode) ((LyricDocument) new LyricParser().parser(ksc.getPath())).getLines().get(1);
		LrcTextView view = new LrcTextView(RuntimeEnvironment.getApplication(), null);
		view.setLrc(tagged);
		view.setLrc(tagged);
		// Clearing the flag leaves only the invalidate that setProgress causes for the check
		// below.
		shadowOf(view).clearWasInvalidated();
		// Progress 500 ms past the line's end must still redraw the view.
		view.setProgress(tagged.end + 500);
		assertTrue(shadowOf(view).wasInvalidated());
	}
}
