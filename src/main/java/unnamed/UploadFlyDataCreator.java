/*
 * Rebuilds an UploadFlyData from a Parcel: the file path string first, then the nested SongData
 * through its class loader, in the same order as it was written.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.garreno.ntc.parser.SongData;
import com.garreno.ntc.parser.UploadFlyData;

public class UploadFlyDataCreator implements Parcelable.Creator<UploadFlyData> {
    @Override
    public UploadFlyData createFromParcel(final Parcel parcel) {
        final UploadFlyData uploadFlyData = new UploadFlyData();
        uploadFlyData.filePath = parcel.readString();
        uploadFlyData.song = (SongData)parcel.readParcelable(SongData.class.getClassLoader());
        return uploadFlyData;
    }

    @Override
    public UploadFlyData[] newArray(final int size) {
        return new UploadFlyData[size];
    }
}
