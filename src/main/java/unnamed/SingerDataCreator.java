/*
 * Rebuilds a SingerData from a Parcel, field by field in write order. Its picture is read as a
 * nested ImageData.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.garreno.ntc.parser.ImageData;
import com.garreno.ntc.parser.SingerData;

public class SingerDataCreator implements Parcelable.Creator<SingerData> {
    @Override
    public SingerData createFromParcel(final Parcel parcel) {
        final SingerData singerData = new SingerData();
        // Each read must match the write order exactly, since the parcel carries no field names.
        singerData.id = parcel.readString();
        singerData.name = parcel.readString();
        singerData.description = parcel.readString();
        singerData.type = parcel.readInt();
        singerData.updateId = parcel.readString();
        // The nested ImageData is read through its class loader, as readParcelable requires.
        singerData.picUrl = (ImageData)parcel.readParcelable(ImageData.class.getClassLoader());
        singerData.quanPin = parcel.readString();
        singerData.firstLetter = parcel.readString();
        return singerData;
    }

    @Override
    public SingerData[] newArray(final int size) {
        return new SingerData[size];
    }
}
