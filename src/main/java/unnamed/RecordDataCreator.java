/*
 * Rebuilds a RecordData from a Parcel. It reads the scalar fields in a fixed order, then the
 * nested SongData, then a typed list of ImageData, and last the sort order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.garreno.ntc.parser.ImageData;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.parser.SongData;

import java.util.ArrayList;

public class RecordDataCreator implements Parcelable.Creator<RecordData> {
    @Override
    public RecordData createFromParcel(final Parcel parcel) {
        // These reads must match the write order field by field, since a shift by one misreads
        // every later value.
        final RecordData recordData = new RecordData();
        recordData.id = parcel.readString();
        recordData.userHeadImage = parcel.readString();
        recordData.shareType = parcel.readInt();
        recordData.commentIndex = parcel.readString();
        recordData.flowerCount = parcel.readLong();
        recordData.listenNumber = parcel.readLong();
        recordData.commentCount = parcel.readLong();
        recordData.songUrl = parcel.readString();
        recordData.score = parcel.readInt();
        recordData.duration = parcel.readInt();
        recordData.userId = parcel.readString();
        recordData.userName = parcel.readString();
        recordData.gender = parcel.readInt();
        recordData.level = parcel.readInt();
        recordData.rankTitle = parcel.readString();
        recordData.time = parcel.readLong();
        recordData.state = parcel.readInt();
        recordData.chk = parcel.readInt();
        recordData.mvCoverImage = parcel.readString();
        // The nested SongData is read through its class loader, as readParcelable requires.
        recordData.songData = (SongData)parcel.readParcelable(SongData.class.getClassLoader());
        // The list must exist before readTypedList fills it.
        recordData.songImageDataList = new ArrayList<ImageData>();
        parcel.readTypedList(recordData.songImageDataList, ImageData.CREATOR);
        recordData.sortOrder = parcel.readInt();
        return recordData;
    }
    
    @Override
    public RecordData[] newArray(final int size) {
        return new RecordData[size];
    }
}
