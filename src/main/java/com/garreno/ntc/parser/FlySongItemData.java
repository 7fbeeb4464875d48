/*
 * Parcelable record of a fly song item: an id, title, url and creation time, written to a Parcel
 * for FlySongItemDataCreator to rebuild.
 */
package com.garreno.ntc.parser;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.FlySongItemDataCreator;

public class FlySongItemData implements Parcelable {
    public long id;

    public String title;

    public String url;

    public long createTime;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // FlySongItemDataCreator reads id (a long), title, url and createTime in this order.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeLong(createTime);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild the object.
     */
    public static final Parcelable.Creator CREATOR = new FlySongItemDataCreator();

}
