/*
 * Rebuilds FlySongData from a Parcel, reading nested ImageData and SongData and a typed list of
 * FlySongItemData; createFromParcel and newArray delegate to the public helpers.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.garreno.ntc.parser.FlySongData;
import com.garreno.ntc.parser.FlySongItemData;
import com.garreno.ntc.parser.ImageData;
import com.garreno.ntc.parser.SongData;

import java.util.ArrayList;

public class FlySongDataCreator implements Parcelable.Creator
{

	@Override
	public FlySongData createFromParcel(Parcel source)
	{
		return readFlySongData(source);
	}

	/**
	 * Fields are read strictly as id, title, shareUrl, coverImage, description, author,
	 * thumbnailImage, score, createTime, songData, then the item list; the writing side must use
	 * this order or later fields come from the wrong bytes.
	 */
	public FlySongData readFlySongData(Parcel source) {
		FlySongData data = new FlySongData();

	    	data.id = source.readString();
	    	data.title = source.readString();
	    	data.shareUrl = source.readString();
	    	data.coverImage = (ImageData)source.readParcelable(ImageData.class.getClassLoader());
	      	data.description = source.readString();
	    	data.author = source.readString();
	    	data.thumbnailImage = (ImageData)source.readParcelable(ImageData.class.getClassLoader());
	    	data.score = source.readInt();
	    	data.createTime = source.readLong();
	    	data.songData = (SongData)source.readParcelable(SongData.class.getClassLoader());	
	    		
	    	// readTypedList fills an existing list, so the list is created first;
	    	// FlySongItemData.CREATOR builds each entry.
	    	data.imageDataList = new ArrayList();
    		source.readTypedList(data.imageDataList, FlySongItemData.CREATOR);    		

		return data;
	}

	@Override
	public FlySongData[] newArray(int size)
	{
		return newFlySongDataArray(size);
	}

	public FlySongData[] newFlySongDataArray(int size) {
		return new FlySongData[size];
	}

}
