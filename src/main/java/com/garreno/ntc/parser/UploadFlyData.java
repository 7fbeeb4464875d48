/*
 * Parcelable pairing a local file path with the song it belongs to, so both travel together in an
 * Intent or Bundle.
 */
package com.garreno.ntc.parser;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.UploadFlyDataCreator;

public class UploadFlyData implements Parcelable {
    public String filePath;

    public SongData song;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // UploadFlyDataCreator reads the file path first, then the song.
        dest.writeString(filePath);
        // The song is written with its class name; a null song is allowed.
        dest.writeParcelable(song, 0);
    }

    public static final Parcelable.Creator CREATOR = new UploadFlyDataCreator();

}
