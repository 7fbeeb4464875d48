/*
 * Parses a top-level JSON array, with no data wrapper, into a list of SongSingerInfo. Each element
 * goes through a shared SongSingerParser.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SongSingerListParser extends DataParser
{
    private static SongSingerParser songSingerParser;
    
    static {
        SongSingerListParser.songSingerParser = new SongSingerParser();
    }
    
    @Override
    protected Object doParser(final Object obj) throws JSONException {
        return this.parseSongSingerList((String)obj);
    }
    
    protected List parseSongSingerList(final String json) throws JSONException {
        // Text that is not a JSON array throws here, and the outer parser call returns null.
        final JSONArray jsonArray = new JSONArray(json);
        int length;
        if (jsonArray == null) {
            length = 0;
        }
        else {
            length = jsonArray.length();
        }
        final ArrayList<SongSingerInfo> list = new ArrayList<SongSingerInfo>();
        for (int i = 0; i < length; ++i) {
            // A non-object element gives null, which parseSongSinger returns unchanged, so the
            // element is skipped.
            final Object parser = SongSingerListParser.songSingerParser.parser(jsonArray.optJSONObject(i));
            if (parser != null) {
                list.add((SongSingerInfo)parser);
            }
        }
        return list;
    }
}
