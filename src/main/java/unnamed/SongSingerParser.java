/*
 * Builds a SongSingerInfo from one JSON object. It reads ss_type, and builds the optional singer
 * and song through the static fromJsonObject methods of their types.
 */
package unnamed;

import com.garreno.ntc.parser.SingerData;
import com.garreno.ntc.parser.SongData;

import org.json.JSONObject;

public class SongSingerParser extends DataParser
{
    @Override
    protected Object doParser(final Object obj) {
        return this.parseSongSinger((JSONObject)obj);
    }
    
    protected SongSingerInfo parseSongSinger(final JSONObject jsonObject) {
        SongSingerInfo value;
        // A null object yields null, so list callers skip it.
        if (jsonObject != null) {
            value = new SongSingerInfo();
            value.ssType = jsonObject.optInt("ss_type");
            JSONObject optJSONObject;
            if ((optJSONObject = jsonObject.optJSONObject("singer")) != null) {
                value.singer = SingerData.fromJsonObject(optJSONObject);
            }
            // A song that fails to parse is printed and left null, while the singer and ss_type
            // already read are kept.
            if ((optJSONObject = jsonObject.optJSONObject("song")) != null) {
                try {
                    value.song = SongData.fromJsonObject(optJSONObject);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        else {
            value = null;
        }
        return value;
    }
}
