/*
 * Parses a response string whose data array holds match objects into a list of MatchData. Each
 * element goes through a shared MatchDataParser.
 */
package unnamed;

import com.garreno.ntc.parser.MatchData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchListParser extends DataParser
{
    private static MatchDataParser matchParser;
    
    static {
        MatchListParser.matchParser = new MatchDataParser();
    }
    
    protected List parseList(final String json) throws JSONException {
        // A missing data array throws, and parser then turns the whole list into null.
        final JSONArray optJSONArray = new JSONObject(json).getJSONArray("data");
        final int length = optJSONArray.length();
        final ArrayList<MatchData> list = new ArrayList<MatchData>();
        for (int i = 0; i < length; ++i) {
            // A non-object element gives null from optJSONObject. That makes parseObject throw,
            // parser returns null, and the element is dropped.
            final Object parser = MatchListParser.matchParser.parser(optJSONArray.optJSONObject(i));
            if (parser != null) {
                list.add((MatchData)parser);
            }
        }
        return list;
    }
    
    @Override
    protected Object doParser(final Object obj) throws JSONException {
        return this.parseList((String)obj);
    }
}
