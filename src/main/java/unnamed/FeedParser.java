/*
 * Builds one FeedItem from a feed JSON object, reading the common owner fields first and then one
 * sub-object chosen by type.
 */
package unnamed;

import com.garreno.ntc.parser.ImageData;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedParser extends DataParser {

	protected FeedItem parseFeed(JSONObject json)throws JSONException
	{
		FeedItem feed = new FeedItem();
		// fid, ftype, owner and owner_name are required and throw JSONException when missing;
		// owner_gender and create_time default to 0.
		feed.fid = json.getString("fid");
		feed.type = json.getInt("ftype");
		feed.ownerId = json.getInt("owner");
		feed.ownerName = json.getString("owner_name");
		feed.ownerGender = json.optInt("owner_gender");
		JSONObject image = json.optJSONObject("owner_headurl");
		if (image != null)
			feed.ownerHeadUrl = (ImageData)(new ImageDataParser()).parser(image);
		feed.createTime = json.optLong("create_time");
		
		// Types 2 and 3 need share_data, 4 needs contest_data and 5 needs achievement_data, each
		// via getJSONObject, which throws only when that type's object is missing; any other type
		// leaves all three null.
		switch (feed.type)
		{
		case 2: case 3:
			feed.share = Share.parseShare(json.getJSONObject("share_data"));
			break;
		case 4:
			feed.contest = Contest.parseContest(json.getJSONObject("contest_data"));
			break;
		case 5:
			feed.medal = Medal.parseMedal(json.getJSONObject("achievement_data"));
			break;
		}
		
		return feed;
	}
	
	@Override
	protected Object doParser(Object obj) throws JSONException
	{
		return parseFeed((JSONObject) obj);
	}
}
