/*
 * Parses a response string whose data array holds song objects into a list of SongData. Each
 * element goes through a shared SongDataParser.
 */
package unnamed;

import com.garreno.ntc.parser.SongData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongListParser extends DataParser
{
    private static SongDataParser songParser;
    
    static {
        SongListParser.songParser = new SongDataParser();
    }
    
    @Override
    protected Object doParser(final Object obj) throws JSONException {
        return this.parseSongList((String)obj);
    }
    
    protected List parseSongList(final String json) throws JSONException {
        // A missing data array throws, and the outer parser call then returns null for the list.
        final JSONArray optJSONArray = new JSONObject(json).getJSONArray("data");
        int length;
        if (optJSONArray == null) {
            length = 0;
        }
        else {
            length = optJSONArray.length();
        }
        final ArrayList<SongData> list = new ArrayList<SongData>();
        for (int i = 0; i < length; ++i) {
            // A non-object element becomes null, parseSong returns null for it, and the element is
            // skipped.
            final Object parser = SongListParser.songParser.parser(optJSONArray.optJSONObject(i));
            if (parser != null) {
                list.add((SongData)parser);
            }
        }
        return list;
    }
}
