/*
 * Holds one contest entry of a feed item, built from the contest_data object that FeedParser
 * passes for feed type 4.
 */
package unnamed;

import com.garreno.ntc.parser.ImageData;

import org.json.JSONException;
import org.json.JSONObject;

public class Contest {
	public String contestId;
	public String contestName;
	public ImageData image;
	public int rank;
	
	public final static Contest parseContest(JSONObject json) throws JSONException
	{
		Contest contest = new Contest();
		// The key is read exactly as "contest_Id"; it and contest_name throw when missing, rank
		// defaults to 0, and image stays null without image_content.
		contest.contestId = json.getString("contest_Id");
		contest.contestName = json.getString("contest_name");
		contest.rank = json.optInt("rank");
		
		JSONObject obj = json.optJSONObject("image_content");
		
		if (obj != null)
			contest.image = FeedItem.imageParser.parseImageData(obj);
		else
			DebugLog.error("image_content is null");
		
		return contest;
	}

}
