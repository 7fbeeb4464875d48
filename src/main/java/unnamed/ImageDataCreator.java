/*
 * Rebuilds ImageData from a Parcel; createFromParcel and newArray delegate to the public helpers.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.garreno.ntc.parser.ImageData;

public class ImageDataCreator implements Parcelable.Creator {

	@Override
	public ImageData createFromParcel(Parcel source)
	{
		return readImageData(source);
	}
	
	public ImageData readImageData(Parcel source) {
		ImageData data = new ImageData();

		// The two ints, width then height, come before the two strings, url then type, and the
		// parcel must have been written in that order.
		data.width = source.readInt();
		data.height = source.readInt();
		data.url = source.readString();
		data.type = source.readString();
		return data;
	}

	@Override
	public ImageData[] newArray(int size) {
		return newImageDataArray(size);
	}

	public ImageData[] newImageDataArray(int size) {
		return new ImageData[size];
	}
}
