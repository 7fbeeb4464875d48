/*
 * Rebuilds a MatchData from a Parcel by reading its fields one after another, then reading the
 * song list as typed SongData entries.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.garreno.ntc.parser.MatchData;
import com.garreno.ntc.parser.SongData;

import java.util.ArrayList;

public class MatchDataCreator implements Parcelable.Creator<MatchData> {
    @Override
    public MatchData createFromParcel(final Parcel parcel) {
        // Parcel values carry no names, so these reads must keep exactly the order and types in
        // which the fields were written.
        final MatchData matchData = new MatchData();
        matchData.id = parcel.readString();
        matchData.name = parcel.readString();
        matchData.description = parcel.readString();
        matchData.picUrl = parcel.readString();
        matchData.status = parcel.readInt();
        matchData.time = parcel.readString();
        matchData.overTime = parcel.readString();
        // readTypedList fills an existing list, so the list is created first.
        matchData.songList = new ArrayList<SongData>();
        parcel.readTypedList(matchData.songList, SongData.CREATOR);
        return matchData;
    }

    @Override
    public MatchData[] newArray(final int size) {
        return new MatchData[size];
    }
}
