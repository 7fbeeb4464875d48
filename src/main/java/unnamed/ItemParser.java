/*
 * Routes DataParser's doParser hook to MedalInfo.fromJson so that ItemListParser can parse each
 * array element.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemParser extends DataParser {

	protected MedalInfo parseItem(JSONObject json) throws JSONException{
		return MedalInfo.fromJson(json);
	}
	@Override
	protected Object doParser(Object obj) throws JSONException
	{
		return parseItem((JSONObject) obj);
	}
}
