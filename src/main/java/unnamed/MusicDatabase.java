/*
 * Data access over the app's SQLite file for songs, recordings and singers. Construction calls
 * openDatabase. If the database file does not exist yet, it copies a bundled one from a raw
 * resource, then opens it writable through DatabaseHelper. Every other method uses that one handle
 * until close. Rows are read back into SongData and RecordData by column position, so the read
 * code depends on the column order in DatabaseHelper's table definitions. A non-numeric songid
 * marks a locally added song whose id slot holds its original URL.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.parser.SingerData;
import com.garreno.ntc.parser.SongData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MusicDatabase {
	/**
	 * Stays null if opening throws, and later calls then fail on it.
	 */
	private SQLiteDatabase db = null;
	private DatabaseHelper helper = null;
	private Context context = null;

	// 构造函数, 打开数据库
	public MusicDatabase(Context context) {
		this.context = context;
		openDatabase();
	}

	private void copyDatabaseIfMissing() {
		File partial = null;
		try {
			// Uses the path the helper will open, so the copy lands where DatabaseHelper looks.
			String prest = context.getApplicationContext().getDatabasePath("com.garreno.ntc.db").getParent();
			String dbPath = prest + "/" + "com.garreno.ntc.db";
			File file = new File(prest);
			// mkdir creates only the last directory level.
			if (!file.exists()) {
				file.mkdir();
			}

			File dbfile = new File(dbPath);
			// An existing file is never overwritten, so the copy runs once unless it fails.
			if (!dbfile.exists()) {
				partial = dbfile;
				InputStream is = context.getResources().openRawResource(R.raw.renten);
				FileOutputStream fos = new FileOutputStream(dbPath);
				byte[] buffer = new byte[400000];
				int length;
				// Copies in 400000-byte chunks until read reports end of stream.
				while ((length = is.read(buffer)) > 0) {
					fos.write(buffer, 0, length);
				}
				fos.close();
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed copy deletes the half-written file, so the next openDatabase retries
			// instead of opening a truncated file.
			if (partial != null) {
				partial.delete();
			}
		}
	}

	public int updateRows(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);

	}

	public long insertRow(ContentValues args, String table) {
		return db.insert(table, null, args);
	}

	/*
	 * 根据singer type查询对应singer
	 */
	public Cursor querySingersByType(String type) {
		// Sorting by quan_pin places singers whose first letter is not a to z last, as arranged by
		// saveSinger.
		return db.query("tb_origsinger", null, "type=?", new String[] { type }, null, null, "quan_pin asc");
	}

	public void openDatabase() {
		try {
			copyDatabaseIfMissing();
			helper = new DatabaseHelper(context);
			// getWritableDatabase runs onCreate or onUpgrade on first open when needed.
			db = helper.getWritableDatabase();
			helper.onOpen(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void insertRecord(RecordData data) {
		if (data == null) {
			return;
		}

		SongData songData = data.songData;

		String songid = songData.songId;
		String songName = songData.songName;
		String singer = songData.singer;
		String kscUrl = songData.kscUrl;
		String originalSongUrl = songData.originalSongUrl;
		String songUrl = songData.songUrl;

		// 如果ID为空,那么就插入originSongurl替换
		if (TextUtils.isEmpty(songid) || "0".equals(songid)) {
			songid = songData.originalSongUrl;
		}

		ContentValues v = new ContentValues();
		// The recording URL is both key and path; updateRecord later matches on recordurl and may
		// replace recordid.
		v.put("recordid", data.songUrl);
		v.put("recordurl", data.songUrl);
		v.put("score", data.score);
		v.put("uid", data.userId);
		v.put("state", data.state);
		v.put("time", data.time);
		v.put("sharetype", data.shareType);
		v.put("duration", data.duration);
		v.put("mvcoverimage", data.mvCoverImage);
		DebugLog.error(songid + "  " + songName + "  " + singer);
		v.put("songid", songid);
		v.put("songname", songName);
		v.put("singer", singer);
		v.put("kscUrl", kscUrl);
		v.put("originalSongUrl", originalSongUrl);
		v.put("songUrl", songUrl);
		// insert returns -1 rather than throwing on a duplicate recordid, and the result is
		// ignored here.
		insertRow(v, "new_record_table");
	}

	/*
	 * 插入单条含有url的数据
	 */
	public void insertSong(SongData d) {
		if (d == null) {
			return;
		}
		ContentValues args = new ContentValues();
		args.put("songid", d.songId);
		// songurl holds the original song URL, musicurl the song URL and lyricurl the ksc URL,
		// matching the positions querySong reads.
		args.put("songurl", d.originalSongUrl);
		args.put("musicurl", d.songUrl);
		args.put("lyricurl", d.kscUrl);
		args.put("name", d.songName);
		args.put("singer", d.singer);
		// New songs start in state 0; querySongsPending selects only states 2 and 3.
		args.put("state", 0);
		args.put("picurl", d.picUrl);
		args.put("scoreurl", d.scoreUrl);
		args.put("duration", d.duration);

		insertRow(args, "song_table");

	}

	/*
	 * 更新状态
	 */
	public void updateSongState(String songid, int state) {
		ContentValues args = new ContentValues();
		args.put("state", state);
		updateRows("song_table", args, "songid=?", new String[] { songid });
		querySong(songid);
	}

	/*
	 * 按recordurl更新记录的状态和recordid
	 */
	public void updateRecord(String songUrl, String userID, int state) {
		ContentValues args = new ContentValues();
		args.put("state", state);
		// Rekeys the row. For example, updateRecord("/r.mp3", "42", 1) sets recordid to "42", so
		// queryRecord("42") then finds it.
		args.put("recordid", userID);
		updateRows("new_record_table", args, "recordurl=?", new String[] { songUrl });
		queryRecord(userID);
	}

	/*
	 * save the singers into DB
	 */
	public boolean saveSinger(SingerData data) {
		if (null == data) {
			return false;
		}
		// The id is spliced into the where text rather than bound as an argument.
		Cursor cursor = db.query("tb_origsinger", null, "id=" + data.id, null, null, null, null);
		boolean exists = false;
		if (null != cursor) {
			exists = (cursor.getCount() > 0);
			cursor.close();
		}
		// For the letters are not in [A, B... Z]
		Character firstChar = Character.valueOf(data.firstLetter.toLowerCase().charAt(0));
		String firstLetter;
		String quanPin;
		if (firstChar <= Character.valueOf('z') && firstChar >= Character.valueOf('a')) {
			firstLetter = data.firstLetter;
			quanPin = data.quanPin.toLowerCase();
		} else {
			// '{' follows 'z' in ASCII, so these singers sort after every z name under quan_pin
			// asc. For example, firstLetter "#" with quanPin "ABC" stores "z" and "{abc".
			firstLetter = "z";
			quanPin = "{" + data.quanPin.toLowerCase();
		}
		// perform update
		if (exists) {
			ContentValues vals = new ContentValues();
			vals.put("name", data.name);
			vals.put("type", data.type);
			vals.put("first_letter", firstLetter);
			vals.put("update_id", data.updateId);
			vals.put("quan_pin", quanPin);
			// True only when at least one row changed.
			int ret = db.update("tb_origsinger", vals, "id=" + data.id, null);
			if (ret > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			ContentValues vals = new ContentValues();
			vals.put("id", data.id);
			vals.put("name", data.name);
			vals.put("type", data.type);
			vals.put("first_letter", firstLetter);
			vals.put("update_id", data.updateId);
			vals.put("quan_pin", quanPin);
			long ret = db.insert("tb_origsinger", null, vals);

			// insert returns the new row id, or -1 on failure.
			if (ret >= 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	public SongData querySong(String songid) {
		if (songid == null || songid.equals("")) {
			DebugLog.debug("SQLDataBase", "songid is empty");
			return null;
		}
		SongData song = null;

		Cursor c = db.query("song_table", null, "songid=?", new String[] { songid }, null, null, null);

		int count = c.getCount();
		if (count != 0) {
			c.moveToPosition(0);
			Log.d("TAG", "aas:" + c.getString(0) + c.getString(1) + c.getString(6));
			song = new SongData();
			// Positions follow song_table's definition: 0 songid, 1 songurl, 2 musicurl, 3
			// lyricurl, 4 name, 5 singer, 6 state, 7 picurl, 8 scoreurl, 9 duration.
			song.songId = c.getString(0);
			song.originalSongUrl = c.getString(1);
			song.songUrl = c.getString(2);
			song.kscUrl = c.getString(3);
			song.songName = c.getString(4);
			song.singer = c.getString(5);
			song.status = c.getInt(6);
			song.picUrl = c.getString(7);
			song.scoreUrl = c.getString(8);
			song.duration = c.getInt(9);
			// songid非全数字来判断是否是本地新增的,是整数的话就不会有解析到这里了
			if (!TextUtils.isDigitsOnly(song.songId)) {
				song.songId = "0";
				song.isLocal = 1001;
			}
			c.close();
		} else {
			c.close();
			DebugLog.debug("SQLDataBase", "the songid is not found");
			return null;
		}
		return song;
	}

	public void close() {
		db.close();
	}

	/**
	 * 查询当前歌手update_id的最大值
	 * 
	 * @return 当前数据库中的歌手记录的update_id的最大值
	 */
	public int getLatestSingerUpdateId() {
		// Only the first row of the descending sort is read, giving the maximum; an empty table
		// gives 0.
		Cursor cursor = db.query("tb_origsinger", null, null, null, null, null, "update_id DESC");
		int updateId = 0;
		if (null != cursor) {
			if (cursor.moveToNext()) {
				// Read by position, so this depends on update_id being the sixth column of
				// tb_origsinger.
				updateId = cursor.getInt(5);
			}
			cursor.close();
		}
		return updateId;
	}

	/*
	 * 根据recordid查询记录
	 */
	public RecordData queryRecord(String userID) {
		// The lookup is by recordid, which updateRecord sets to the given user id.
		if (TextUtils.isEmpty(userID)) {
			DebugLog.debug("SQLDataBase", "recordurl is empty");
			return null;
		}
		RecordData record = null;

		Cursor c = db.query("new_record_table", null, "recordid=?", new String[] { userID }, null, null, null);
		int count = c.getCount();
		if (count != 0) {
			c.moveToPosition(0);
			record = new RecordData();
			record.id = c.getString(0);
			record.songUrl = c.getString(1);
			record.score = c.getInt(2);
			record.userId = c.getString(3);
			record.state = c.getInt(4);
			record.time = c.getLong(5);
			record.shareType = c.getInt(6);
			record.duration = c.getInt(7);
			record.mvCoverImage = c.getString(8);
			// Only the song's name, singer and id are filled; columns 12 to 14 are not read.
			SongData songData = new SongData();
			songData.songName = c.getString(10);
			songData.singer = c.getString(11);
			songData.songId = c.getString(9);
			// songid非全数字来判断是否是本地新增的,是整数的话就不会有解析到这里了
			if (!TextUtils.isDigitsOnly(songData.songId)) {
				songData.originalSongUrl = songData.songId;
				songData.songId = "0";
			}
			record.songData = songData;
			c.close();
		} else {
			DebugLog.debug("SQLDataBase", "the recordurl is not found");
			c.close();
			return null;
		}
		return record;
	}

	public String queryRecordUrl(String recordUrl) {
		String result = null;
		// Matches on recordid and returns column 1, the recordurl, or null when no row matches.
		Cursor c = db.query("new_record_table", null, "recordid=?", new String[] { recordUrl }, null, null, null);
		if (c.moveToNext()) {
			result = c.getString(1);
		}
		c.close();
		return result;
	}

	/*
	 * 按recordurl(录音文件路径)查询记录, 返回其recordid, 无记录时返回null
	 */
	public String queryRecordByPath(String path) {
		String result = null;
		Cursor c = db.query("new_record_table", null, "recordurl=?", new String[] { path }, null, null, null);
		if (c.moveToNext()) {
			// Column 0 is the recordid.
			result = c.getString(0);
		}
		c.close();
		return result;
	}

	public List querySongsPending() {
		List songs = new ArrayList();
		// Only states 2 and 3 are selected; picUrl at column 7 is not read.
		Cursor c = db.query("song_table", null, "state=? or state=?", new String[] { String.valueOf(2),
				String.valueOf(3) }, null, null, null);
		while (c.moveToNext()) {
			SongData song = new SongData();
			song.songId = c.getString(0);
			song.originalSongUrl = c.getString(1);
			song.songUrl = c.getString(2);
			song.kscUrl = c.getString(3);
			song.songName = c.getString(4);
			song.singer = c.getString(5);
			song.status = c.getInt(6);
			song.scoreUrl = c.getString(8);
			song.duration = c.getInt(9);
			songs.add(song);
		}
		c.close();
		return songs;
	}

	public List queryPendingRecords() {
		List records = new ArrayList();
		// Only state 1 is selected, and each row is read in full, columns 0 to 14.
		Cursor c = db.query("new_record_table", null, "state=?", new String[] { String.valueOf(1) }, null, null, null);
		DebugLog.debug("SQLDataBase", "总共有" + c.getCount() + "条记录");
		while (c.moveToNext()) {
			RecordData record = new RecordData();
			record.id = c.getString(0);
			record.songUrl = c.getString(1);
			record.score = c.getInt(2);
			record.userId = c.getString(3);
			record.state = c.getInt(4);
			record.time = c.getLong(5);
			record.shareType = c.getInt(6);
			record.duration = c.getInt(7);
			record.mvCoverImage = c.getString(8);
			SongData songData = new SongData();
			songData.songName = c.getString(10);
			songData.singer = c.getString(11);
			songData.songId = c.getString(9);
			songData.kscUrl = c.getString(12);
			songData.originalSongUrl = c.getString(13);
			songData.songUrl = c.getString(14);
			// songid非全数字来判断是否是本地新增的,是整数的话就不会有解析到这里了
			if (!TextUtils.isDigitsOnly(songData.songId)) {
				songData.originalSongUrl = songData.songId;
				songData.songId = "0";
			}
			record.songData = songData;
			records.add(record);
		}
		c.close();
		return records;
	}
}
