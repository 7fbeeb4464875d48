/*
 * Album record flattened into a Parcel as id, name, description, picUrl and then songCount;
 * AlbumDataCreator rebuilds it and must read the fields in that order.
 */
package com.garreno.ntc.parser;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AlbumDataCreator;

public class AlbumData implements Parcelable {

    public String id;

    public String name;

    public String description;

    public String picUrl;

    public int songCount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(picUrl);
        dest.writeInt(songCount);
    }

    public static final Parcelable.Creator CREATOR = new AlbumDataCreator();
}
