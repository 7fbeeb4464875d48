/*
 * Builds one AdvertisementData from a JSON object for UserInfoListParser.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoParser extends DataParser {
	
	protected AdvertisementData parseUserInfo(JSONObject json) throws JSONException{
		
		AdvertisementData info = new AdvertisementData();
		
		
		// id and type are required and throw JSONException when missing; without a pic_url object,
		// headUrl becomes "" and DebugLog.error is called.
		info.id = json.getString("id");
		
		info.type = json.getInt("type");
		
		JSONObject obj = json.optJSONObject("pic_url");
		
		if (obj != null)
			info.headUrl = obj.optString("url");
		else
		{
			info.headUrl = "";
			DebugLog.error("headurl is null");
		}
		
		
		return info;
	}
	
	@Override
	protected Object doParser(Object obj) throws JSONException
	{
		return parseUserInfo((JSONObject) obj);
	}
}
