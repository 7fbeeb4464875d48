/*
 * Song metadata parsed from a JSON object and passed through Parcels. fromJsonObject fills the
 * name and URL fields and takes the singer name from a nested object. writeToParcel emits the
 * fields in a fixed order for SongDataCreator.
 */
package com.garreno.ntc.parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SongDataCreator;

public class SongData implements Parcelable {
    public String songId;

    public String songName = null;
    
    public List imageDataList = null;

    public String songUrl = null;
    
    public String originalSongUrl = null;

    public String scoreUrl = null;

    public String kscUrl = null;

    public String picUrl = null;

    public String singer = null;

    /**
     * Neither fromJsonObject nor the JSON keys set isLocal; it is only parcelled.
     */
    public int isLocal;

    public int duration = 0;
    
    /**
     * bitrate and status are neither parcelled nor set by fromJsonObject, so they cannot survive a
     * Parcel round trip.
     */
    public int bitrate = 0;
    
    public int status = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
	public String toString() {
		return "SongData [id:" + songId + ", name:" + songName + ", singer:" + singer
				+ ", songUrl:" + songUrl + ", scoreUrl:" + scoreUrl + ", originalSongUrl:" + originalSongUrl + 
				", kscUrl:" + kscUrl + ", picUrl:" + picUrl + ", isLocal:" + isLocal +
				", duration:" + duration + ", imageDataList:" + imageDataList + "]";
	}

    /**
     * Order is id, name, singer, songUrl, scoreUrl, originalSongUrl, kscUrl, picUrl, isLocal,
     * duration, then the image list; the creator must read the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(songId);
        dest.writeString(songName);
        dest.writeString(singer);
        dest.writeString(songUrl);
        dest.writeString(scoreUrl);
        dest.writeString(originalSongUrl);
        dest.writeString(kscUrl);
        dest.writeString(picUrl);
        dest.writeInt(isLocal);
        dest.writeInt(duration);
        dest.writeTypedList(imageDataList);
    }

    public static final Parcelable.Creator CREATOR = new SongDataCreator();

	public static final SongData fromJsonObject(JSONObject object) {

		SongData data = new SongData();

		try {

			data.songId = object.optString("songId");
			// songName is the only required key: if it is missing, the JSONException skips every
			// later field and leaves songId set and the rest at defaults.
			data.songName = object.getString("songName");

			data.songUrl = object.optString("songUrl");

			data.scoreUrl = object.optString("scoreUrl");

			data.originalSongUrl = object.optString("originalSongUrl");

			data.kscUrl = object.optString("kscUrl");

			data.picUrl = object.optString("picUrl");
			
			data.duration = object.optInt("duration");

			// singer arrives as an object; only its name is kept, and the field stays null when
			// the object is absent.
			JSONObject singer = object.optJSONObject("singer");

			if (singer != null) {
				data.singer = singer.optString("name");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}

		return data;
	}

}
