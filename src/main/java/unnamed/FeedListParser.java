/*
 * Reads JSON response text and turns each element of its top-level "data" array into a FeedItem
 * through one shared FeedParser, leaving out null results.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedListParser extends DataParser {

	private static FeedParser feedParser = new FeedParser();
	
	
	protected List parseFeeds(String data) throws JSONException{
		
		JSONObject obj = new JSONObject(data);
				
		JSONArray feeds = obj.getJSONArray("data");
		int num = feeds == null ? 0 : feeds.length();
		
		List feedList = new ArrayList();
		// optJSONObject gives null for elements that are not objects, and that null is passed on
		// to the parser.
		for (int i = 0; i < num; i++)
		{
			FeedItem feed = (FeedItem)feedParser.parser(feeds.optJSONObject(i));
			
			if (feed != null)
				feedList.add(feed);
		}
		
		
		return feedList;
	}
	@Override
	protected Object doParser(Object obj) throws JSONException
	{
		return parseFeeds((String) obj);
	}

}
