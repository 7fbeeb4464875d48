/*
 * Reads JSON response text and turns each element of its required top-level "data" array into a
 * MedalInfo through one shared ItemParser, leaving out null results.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemListParser extends DataParser {

	private static ItemParser itemParser = new ItemParser();
	
	
	protected List parseItems(String data) throws JSONException{
		
		JSONObject obj = new JSONObject(data);
				
		// getJSONArray throws JSONException when "data" is missing or not an array.
		JSONArray items = obj.getJSONArray("data");
		int num = items.length();
		
		List itemList = new ArrayList();
		for (int i = 0; i < num; i++)
		{
			MedalInfo item = (MedalInfo)itemParser.parser(items.optJSONObject(i));
			
			if (item != null)
				itemList.add(item);
		}
		
		return itemList;
	}
	@Override
	protected Object doParser(Object obj) throws JSONException
	{
		return parseItems((String) obj);
	}

}
