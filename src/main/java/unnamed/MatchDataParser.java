/*
 * Turns match JSON into MatchData. The top-level fields are read directly, and each songList entry
 * is handed to a shared SongDataParser. parse takes a whole response and unwraps its data object,
 * while doParser takes an already extracted JSONObject.
 */
package unnamed;

import com.garreno.ntc.parser.MatchData;
import com.garreno.ntc.parser.SongData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchDataParser extends DataParser
{
    /**
     * The shared song parser keeps no state, so one instance serves every call.
     */
    private static SongDataParser songParser;
    
    static {
        MatchDataParser.songParser = new SongDataParser();
    }
    
    public MatchData parse(final String json) throws JSONException {
        return this.parseObject(new JSONObject(json).getJSONObject("data"));
    }
    
    @Override
    protected Object doParser(final Object obj) throws JSONException {
        return this.parseObject((JSONObject)obj);
    }
    
    protected MatchData parseObject(final JSONObject object) throws JSONException {
        final MatchData matchData = new MatchData();
        // id, name and isOver are required and throw JSONException when they are absent. The opt
        // reads fall back to empty strings.
        matchData.id = object.getString("id");
        matchData.name = object.getString("name");
        matchData.status = object.getInt("isOver");
        matchData.time = object.optString("time");
        matchData.description = object.optString("description");
        matchData.overTime = object.optString("over_time");
        JSONObject optJSONObject;
        // picUrl is a nested object, and only its url is kept. Without it, picUrl stays unset.
        if ((optJSONObject = object.optJSONObject("picUrl")) != null) {
            matchData.picUrl = optJSONObject.optString("url");
        }
        final JSONArray optJSONArray = object.optJSONArray("songList");
        // songList is left unset when the array is missing. A present but empty array gives an
        // empty list.
        if (optJSONArray != null) {
            final int length = optJSONArray.length();
            matchData.songList = new ArrayList<SongData>();
            for (int i = 0; i < length; ++i) {
                // A failing entry comes back null from parser and is skipped, so one bad song does
                // not lose the match.
                final SongData songData = (SongData)MatchDataParser.songParser.parser(optJSONArray.optJSONObject(i));
                if (songData != null) {
                    matchData.songList.add(songData);
                }
            }
        }
        return matchData;
    }
}
