/*
 * Maps album JSON into AlbumData in two ways: parseAlbum takes a whole response and unwraps its
 * "data" object, while doParser takes an already extracted object, as the list parser supplies.
 */
package unnamed;

import com.garreno.ntc.parser.AlbumData;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumDataParser extends DataParser
{
	public AlbumData parseAlbum(String xml) throws JSONException
	{
		JSONObject json = new JSONObject(xml);
		JSONObject data = json.getJSONObject("data");
		return parseAlbumObject(data);
	}

	/**
	 * Missing keys do not throw: optString gives "" and optInt gives 0, and a missing pic_url
	 * object leaves picUrl as "" and calls DebugLog.error.
	 */
	protected AlbumData parseAlbumObject(JSONObject json)
	{
		AlbumData data = new AlbumData();
		data.id = json.optString("id");
		data.name = json.optString("name");
		data.description = json.optString("description");
		data.songCount = json.optInt("song_count");
		
		JSONObject obj = json.optJSONObject("pic_url");
		
		if (obj != null)
			data.picUrl = obj.optString("url");
		else
		{
			data.picUrl = "";
			DebugLog.error("headurl is null");
		}
		
		
		return data;
	}

	@Override
	protected Object doParser(Object obj)
	{
		return parseAlbumObject((JSONObject) obj);
	}

}
