package com.garreno.ntc.parser;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AlbumDataCreator;

public class AlbumData implements Parcelable {

    public String albumId;

    public String singerName;

    public String albumPicUrl;

    public String albumName;

    public int songCount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // AlbumDataCreator must read the fields back in exactly this order and with the same
        // types.
        dest.writeString(albumId);
        dest.writeString(singerName);
        dest.writeString(albumPicUrl);
        dest.writeString(albumName);
        dest.writeInt(songCount);
    }

    public static final Parcelable.Creator CREATOR = new AlbumDataCreator();
}
