/*
 * Holds one song post with its images, author, score and nested song data, and writes them to a
 * Parcel for FlySongDataCreator to read back.
 */
package com.garreno.ntc.parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import unnamed.FlySongDataCreator;
import unnamed.SongDataParser;

public class FlySongData implements Parcelable {

    public String id;

    public String title;

    public String shareUrl;

    public String description;

    public ImageData coverImage;

    public ImageData thumbnailImage;

    public long createTime;

    public String author;

    public int score;

    public SongData songData;
    
    /**
     * writeTypedList requires every element to be Parcelable; a null list is written as a null
     * marker.
     */
    public List  imageDataList;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order differs from declaration order: coverImage comes before description, and
     * thumbnailImage comes after author. The creator has to mirror this sequence, with createTime,
     * songData and the image list last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(shareUrl);
        dest.writeParcelable(coverImage, 0);
        dest.writeString(description);
        dest.writeString(author);
        dest.writeParcelable(thumbnailImage, 0);
        dest.writeInt(score);
        dest.writeLong(createTime);
        dest.writeParcelable(songData, 0);
        dest.writeTypedList(imageDataList);

    }

    public static final Parcelable.Creator CREATOR = new FlySongDataCreator();

    private static final SongDataParser EMPTY_HOLDER = new SongDataParser();

}
