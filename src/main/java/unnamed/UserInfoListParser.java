/*
 * Reads JSON response text and turns each element of its required top-level "data" array into
 * AdvertisementData through one shared UserInfoParser, returning them as a raw List.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoListParser extends DataParser {

	private static UserInfoParser userParser = new UserInfoParser();
	
	
	protected List parseUserInfos(String data) throws JSONException{
		
		JSONObject obj = new JSONObject(data);
				
		JSONArray users = obj.getJSONArray("data");
		int num = users.length();
		
		List userList = new ArrayList();
		for (int i = 0; i < num; i++)
		{
			// Null parse results are skipped, so the list may be shorter than the array.
			AdvertisementData user = (AdvertisementData)userParser.parser(users.optJSONObject(i));
			
			if (user != null)
				userList.add(user);
		}
		
		
		return userList;
	}
	@Override
	protected Object doParser(Object obj) throws JSONException
	{
		return parseUserInfos((String) obj);
	}
}
