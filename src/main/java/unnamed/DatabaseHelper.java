/*
 * Defines the SQLite schema for the app's local store at version 2. The schema has tables for
 * users, songs, recordings, images, messages and flying messages, plus a trigger that links
 * recordings to images. The framework calls onCreate when the file has no schema and onUpgrade
 * when its stored version is below 2. The upgrade moves recordings from record_table into
 * new_record_table, keyed by recording URL.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {

  DatabaseHelper(Context context) {
    // A null factory means the default cursor factory. The version number 2 decides whether
    // onUpgrade runs for an existing file.
    super(context, "com.garreno.ntc.db", null, 2);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    DebugLog.debug("SQLDataBase","create table");
    db.execSQL("create table user_table (" + "[uid] text primary key, " + "[name] text, " + "[email] text" + ");");
    db.execSQL("create table song_table (" + "[songid] text primary key, " + "[songurl] text, " + "[musicurl] text,"
        + " [lyricurl] text, " + "[name] text, " + "[singer] text, " + "[state] integer," + " [picurl] text," + " [scoreurl] text,"
        + "[duration] integer" + ");");
    db.execSQL("create table new_record_table (" + "[recordid] text primary key, " + "[recordurl] text, " + "[score] integer," + " [uid] text,"
        + " [state] integer,"
        + "[time] long,"
        + "[sharetype] integer,"
        + "[duration] integer,"
        + "[mvcoverimage] text,"
        + "[songid] text, " + "[songname] text,"
        + "[singer] text,"
        + "[kscUrl] text,"
        + "[originalSongUrl] text,"
        +"[songUrl] text"
        + ");");
    db.execSQL("create table image_table (" + "[id] integer primary key autoincrement, " + "[imageurl] text, " + "[type] text, "
        + "[width] integer, " + "[height] integer, "
        + "[songid] text" + ");");
    // Deleting a recording also deletes every image_table row that shares its songid.
    db.execSQL("create trigger image_trigger before delete on new_record_table " + "begin" + "    "
        + "delete from image_table where songid = old.songid; " + "end");
    // The composite key lets the same message id appear once per user.
    db.execSQL("create table msg_table(" + "[id] text not null, " + "[uid] text not null, " + "[state] integer default 0, "
        + "[deleted] integer default 0, " + "PRIMARY KEY (`id`,`uid`)" + ");");
    db.execSQL("create table flymsg_table(" + "[id] integer primary key not null, " + "[sender_id] text not null, " + "[receiver_id] text not null, "
        + "[all_count] integer not null, " + "[item_count] integer default 0" + ");");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int vecrsion1, int version2) {

    // 先新建一个表，改表主键
    db.execSQL(
        "create table new_record_table (" + "[recordid] text primary key, " + "[recordurl] text, " + "[score] integer," + " [uid] text,"
            + " [state] integer," + "[time] long," + "[sharetype] integer," + "[duration] integer," + "[mvcoverimage] text," + "[songid] text, "
            + "[songname] text," + "[singer] text," + "[kscUrl] text,"
            + "[originalSongUrl] text,"
            + "[songUrl] text"
            + ");");

    // recordurl fills both recordid and recordurl, so each copied row is keyed by its recording
    // URL, the same key insertRecord uses.
    String sql = "insert into new_record_table (recordid,recordurl,score,uid,state,time,sharetype,duration,mvcoverimage,songid,songname,singer,kscUrl,originalSongUrl,songUrl)"
        + " select recordurl,recordurl,score,uid,state,time,sharetype,duration,mvcoverimage,songid,songname,singer,kscUrl,originalSongUrl,songUrl"
        + " from record_table";
    db.execSQL(sql);
    // 删除旧表
    sql = "drop table " + "if exists" + " record_table";
    db.execSQL(sql);
  }
}
