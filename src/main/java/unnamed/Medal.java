/*
 * Holds one achievement entry that FeedParser builds from achievement_data for feed type 5.
 */
package unnamed;

import com.garreno.ntc.parser.ImageData;

import org.json.JSONException;
import org.json.JSONObject;

public class Medal {
	public String name;
	public ImageData image;
	public String questName;
	
	public final static Medal parseMedal(JSONObject json) throws JSONException
	{
		Medal medal = new Medal();
		
		// medal_name is required; quest_name defaults to "", and without image_content image stays
		// null and DebugLog.error is called.
		medal.name = json.getString("medal_name");
		medal.questName = json.optString("quest_name");
		
		JSONObject obj = json.optJSONObject("image_content");
		
		if (obj != null)
			medal.image = FeedItem.imageParser.parseImageData(obj);
		else
			DebugLog.error("image_content is null");
		
		return medal;
	}

}
