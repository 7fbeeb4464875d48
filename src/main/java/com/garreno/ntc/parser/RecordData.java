/*
 * Holds one recorded performance with its owner, counters, score and nested song data, and
 * serializes it for RecordDataCreator. Fields up to sortOrder are written in a fixed order.
 * localId and topIndex are never written, so they cannot come back from a Parcel.
 */
package com.garreno.ntc.parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import unnamed.RecordDataCreator;

public class RecordData implements Parcelable {
    public String id;

    public String userHeadImage;

    public int shareType;

    public String commentIndex;

    /**
     * Counters are longs and are parcelled with writeLong, so the creator must read them as longs.
     */
    public long flowerCount;

    public long listenNumber;

    public long commentCount;

    public String songUrl;

    public int score;

    public int duration;

    public String userId;

    public String userName;

    public int gender;

    public int level;

    public String rankTitle;

    public long time;

    /**
     * Both default to 0 and are both parcelled and printed by toString.
     */
    public int state = 0;
    public int chk = 0;

    public String mvCoverImage;
    public SongData songData;

    public List<ImageData> songImageDataList;

    public int sortOrder;

    // Not parcelled: SongRecordedAdapter copies id here before it opens a local record.
    public String localId;

    // Rank in the top-score list (TopScoreAdapter); not parcelled.
    public int topIndex;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Debug text covers the parcelled fields except sortOrder, and leaves out localId and
     * topIndex.
     */
    @Override
    public String toString() {
        return "RecordData [id:" + id + ", userHeadImage:" + userHeadImage + ", shareType:" + shareType + ", commentIndex:" + commentIndex
                + ", flowerCount:" + flowerCount + ", listenNumber:" + listenNumber + ", commentCount:" + commentCount + ", songUrl:" + songUrl
                + ", score:" + score + ", duration:" + duration + ", userId:" + userId + ", userName:" + userName + ", gender:" + gender + ", level:"
                + level + ", rankTitle:" + rankTitle + ", time:, " + time + ", state:, " + state + ", chk:, " + chk + ", mvCoverImage:" + mvCoverImage
                + ", songData:" + songData + ", songImageDataList:" + songImageDataList + "]";
    }

    /**
     * Writes 22 values in a fixed sequence ending with sortOrder; RecordDataCreator must read the
     * same types in the same order, so a new field must take the same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userHeadImage);
        dest.writeInt(shareType);
        dest.writeString(commentIndex);
        dest.writeLong(flowerCount);
        dest.writeLong(listenNumber);
        dest.writeLong(commentCount);
        dest.writeString(songUrl);
        dest.writeInt(score);
        dest.writeInt(duration);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeInt(gender);
        dest.writeInt(level);
        dest.writeString(rankTitle);
        dest.writeLong(time);
        dest.writeInt(state);
        dest.writeInt(chk);
        dest.writeString(mvCoverImage);
        // A null songData is allowed; writeParcelable writes a null marker that readParcelable
        // turns back into null.
        dest.writeParcelable(songData, 0);
        dest.writeTypedList(songImageDataList);
        dest.writeInt(sortOrder);

    }

    public static final Parcelable.Creator CREATOR = new RecordDataCreator();

}
