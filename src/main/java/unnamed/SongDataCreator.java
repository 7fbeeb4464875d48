/*
 * Rebuilds a SongData from a Parcel. It reads the string and int fields in their write order, then
 * a typed list of ImageData.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.garreno.ntc.parser.ImageData;
import com.garreno.ntc.parser.SongData;

import java.util.ArrayList;

public class SongDataCreator implements Parcelable.Creator<SongData> {
    @Override
    public SongData createFromParcel(final Parcel parcel) {
        final SongData songData = new SongData();
        // The order is the same as the write order: six strings come first, then the picUrl
        // string, then isLocal and duration as ints, then the image list. Any mismatch shifts
        // every later read.
        songData.songId = parcel.readString();
        songData.songName = parcel.readString();
        songData.singer = parcel.readString();
        songData.songUrl = parcel.readString();
        songData.scoreUrl = parcel.readString();
        songData.originalSongUrl = parcel.readString();
        songData.kscUrl = parcel.readString();
        songData.picUrl = parcel.readString();
        songData.isLocal = parcel.readInt();
        songData.duration = parcel.readInt();
        // The image list must exist before readTypedList fills it.
        songData.imageDataList = new ArrayList<ImageData>();
        parcel.readTypedList(songData.imageDataList, ImageData.CREATOR);
        return songData;
    }

    @Override
    public SongData[] newArray(final int size) {
        return new SongData[size];
    }
}
