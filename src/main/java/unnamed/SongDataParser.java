/*
 * Builds a SongData from one JSON object. Every key is optional except songName. doParser feeds it
 * from parser, and other parsers call parseSong directly.
 */
package unnamed;

import com.garreno.ntc.parser.SongData;

import org.json.JSONException;
import org.json.JSONObject;

public class SongDataParser extends DataParser
{
    @Override
    protected Object doParser(final Object obj) throws JSONException {
        return this.parseSong((JSONObject)obj);
    }
    
    protected SongData parseSong(final JSONObject object) throws JSONException {
        SongData value;
        // A null object, such as a non-object array element from optJSONObject, yields null
        // instead of throwing.
        if (object != null) {
            value = new SongData();
            value.songId = object.optString("songId");
            // songName is required. A missing one throws JSONException, which parser turns into
            // null.
            value.songName = object.getString("songName");
            value.songUrl = object.optString("songUrl");
            value.scoreUrl = object.optString("scoreUrl");
            value.originalSongUrl = object.optString("originalSongUrl");
            value.kscUrl = object.optString("kscUrl");
            value.picUrl = object.optString("picUrl");
            value.duration = object.optInt("duration");
            // singer comes from the nested singer object and stays unset without it.
            final JSONObject optJSONObject = object.optJSONObject("singer");
            if (optJSONObject != null) {
                value.singer = optJSONObject.optString("name");
            }
        }
        else {
            value = null;
        }
        return value;
    }
}
