/*
 * Parses a response string whose data array holds record objects into a list of RecordData. Each
 * element goes through a shared RecordDataParser.
 */
package unnamed;

import com.garreno.ntc.parser.RecordData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordListParser extends DataParser
{
    private static RecordDataParser recordParser;
    
    static {
        RecordListParser.recordParser = new RecordDataParser();
    }
    
    @Override
    protected Object doParser(final Object obj) throws JSONException {
        return this.parseRecordList((String)obj);
    }
    
    protected List parseRecordList(final String json) throws JSONException {
        // A null or empty string gives null rather than an empty list.
        if (json == null || "".equals(json)) {
            return null;
        }
        final JSONArray optJSONArray = new JSONObject(json).getJSONArray("data");
        int length;
        if (optJSONArray == null) {
            length = 0;
        }
        else {
            length = optJSONArray.length();
        }
        final ArrayList<RecordData> list = new ArrayList<RecordData>();
        for (int i = 0; i < length; ++i) {
            // getJSONObject throws on a non-object element. That exception leaves this method, and
            // the outer parser call returns null for the whole list. Elements that fail inside the
            // record parser are only skipped.
            final Object parser = RecordListParser.recordParser.parser(optJSONArray.getJSONObject(i));
            if (parser != null) {
                list.add((RecordData)parser);
            }
        }
        return list;
    }
}
