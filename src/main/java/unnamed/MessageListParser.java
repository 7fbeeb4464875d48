/*
 * Parses a response string whose data array holds message objects into a list of MessageData. Each
 * element goes through a shared MessageParser.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListParser extends DataParser
{
    private static MessageParser messageParser;
    
    static {
        MessageListParser.messageParser = new MessageParser();
    }
    
    @Override
    protected Object doParser(final Object obj) throws JSONException {
        return this.parseMessageList((String)obj);
    }
    
    protected List parseMessageList(final String json) throws JSONException {
        // A missing data array throws, and the wrapping parser call then returns null for the
        // whole list.
        final JSONArray optJSONArray = new JSONObject(json).getJSONArray("data");
        final int length = optJSONArray.length();
        final ArrayList<MessageData> list = new ArrayList<MessageData>();
        for (int i = 0; i < length; ++i) {
            // Elements that are not objects, or that fail to parse, come back null and are left
            // out of the list.
            final Object parser = MessageListParser.messageParser.parser(optJSONArray.optJSONObject(i));
            if (parser != null) {
                list.add((MessageData)parser);
            }
        }
        return list;
    }
}
