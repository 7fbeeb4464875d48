/*
 * Turns a JSON response into a list of UserData, one per object in its data array, each parsed by
 * a shared UserParser.
 */
package unnamed;

import com.garreno.ntc.parser.UserData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListParser extends DataParser {

    private static UserParser userParser = new UserParser();

    protected List parseUserList(String json) throws JSONException {
        // Null or empty input yields null rather than an empty list; a missing data array throws
        // JSONException.
        if (json == null || "".equals(json)) {
            return null;
        }

        JSONObject obj = new JSONObject(json);
        JSONArray users = obj.getJSONArray("data");

        int length = users.length();

        List list = new ArrayList();

        for (int i = 0; i < length; ++i) {
            JSONObject user = users.optJSONObject(i);

            UserData userData = (UserData) userParser.parser(user);
            // Entries the user parser returns as null are left out, so the list may be shorter
            // than the array.
            if (userData != null) {
                list.add(userData);
            }
        }

        return list;
    }

    @Override
    protected Object doParser(Object paramObject) throws JSONException {
        String json = (String) paramObject;

        return parseUserList(json);
    }

}
