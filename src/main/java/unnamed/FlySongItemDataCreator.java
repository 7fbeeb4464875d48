/*
 * Rebuilds FlySongItemData, one entry of the list inside FlySongData, from a Parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.garreno.ntc.parser.FlySongItemData;

public class FlySongItemDataCreator implements Parcelable.Creator
{

	@Override
	public FlySongItemData createFromParcel(Parcel source)
	{
		return readFlySongItemData(source);
	}

	/**
	 * Reads long id, title, url and long createTime, which must match the order in which the item
	 * was written.
	 */
	public FlySongItemData readFlySongItemData(Parcel source) {
		FlySongItemData data = new FlySongItemData();

	    	data.id = source.readLong();
	    	data.title = source.readString();
	    	data.url = source.readString();
	    	data.createTime = source.readLong();

		return data;
	}

	@Override
	public FlySongItemData[] newArray(int size)
	{
		return newFlySongItemDataArray(size);
	}

	public FlySongItemData[] newFlySongItemDataArray(int size) {
		return new FlySongItemData[size];
	}

}
