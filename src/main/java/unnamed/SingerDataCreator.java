package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.garreno.ntc.parser.ImageData;
import com.garreno.ntc.parser.SingerData;

/**
 * Rebuilds a SingerData from a Parcel. Reads follow the writer's order exactly.
 */
public class SingerDataCreator implements Parcelable.Creator<SingerData> {
    @Override
    public SingerData createFromParcel(final Parcel parcel) {
        final SingerData singerData = new SingerData();
        singerData.singerId = parcel.readString();
        singerData.name = parcel.readString();
        singerData.intro = parcel.readString();
        singerData.songCount = parcel.readInt();
        singerData.area = parcel.readString();
        // Read with ImageData's class loader so the nested Parcelable can be instantiated.
        singerData.image = (ImageData)parcel.readParcelable(ImageData.class.getClassLoader());
        singerData.pinyin = parcel.readString();
        return singerData;
    }

    @Override
    public SingerData[] newArray(final int size) {
        return new SingerData[size];
    }
}
