/*
 * Rebuilds AlbumData objects from a Parcel; createFromParcel and newArray only delegate to the
 * public read and array helpers.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.garreno.ntc.parser.AlbumData;

public class AlbumDataCreator implements Parcelable.Creator {

	@Override
	public AlbumData createFromParcel(Parcel source)
	{
		return readAlbumData(source);
	}
	
	/**
	 * Reads four strings and then one int, so the parcel must have been written in this same
	 * order.
	 */
	public AlbumData readAlbumData(Parcel source) {
		AlbumData data = new AlbumData();

		data.id = source.readString();
		data.name = source.readString();
		data.description = source.readString();
		data.picUrl = source.readString();
		data.songCount = source.readInt();
		return data;
	}

	@Override
	public AlbumData[] newArray(int size) {
		return newAlbumDataArray(size);
	}

	public AlbumData[] newAlbumDataArray(int size) {
		return new AlbumData[size];
	}
}
