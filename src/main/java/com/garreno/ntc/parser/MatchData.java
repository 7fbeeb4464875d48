package com.garreno.ntc.parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import unnamed.MatchDataCreator;

public class MatchData implements Parcelable {
    public String id;

    public String name;

    public String description;

    public String picUrl;

    // 0 while the contest runs, 1 when it is over (the "isOver" key).
    public int status;

    public String time;

    public String overTime;

    public ArrayList<SongData> songList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // MatchDataCreator reads the fields back in this order; a null song list is written as a
        // length of -1.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(picUrl);
        dest.writeInt(status);
        dest.writeString(time);
        dest.writeString(overTime);
        dest.writeTypedList(songList);
    }

    public static final Parcelable.Creator CREATOR = new MatchDataCreator();

}
