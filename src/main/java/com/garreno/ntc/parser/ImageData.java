/*
 * Parcelable image entry with pixel width and height, a url and a type string, so image lists can
 * travel between components.
 */
package com.garreno.ntc.parser;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ImageDataCreator;

public class ImageData implements Parcelable {
    public int width;

    public int height;

    public String url;

    public String type;

    /**
     * 0 states that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ImageDataCreator reads width, height, url, type in this order.
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(url);
        dest.writeString(type);
    }

    public static final Parcelable.Creator CREATOR = new ImageDataCreator();

}
