/*
 * Holds one shared song entry of a feed item, parsed from share_data for feed types 2 and 3, with
 * its pictures and the comments shown under it.
 */
package unnamed;

import com.garreno.ntc.parser.ImageData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Share {

	public String shareId;
	public List pictures;
	public String playUrl;
	public String kscUrl;
	public String songName;
	public int shareType;
	public String commentIndex;
	public long commentCount;
	public long flowerCount;
	public List comments;
	
	public final static Share parseShare(JSONObject json) throws JSONException
	{
		Share share = new Share();
		// share_id, share_type and song_name are required and throw JSONException when missing.
		share.shareId = json.getString("share_id");
		share.shareType = json.getInt("share_type");
		share.songName = json.getString("song_name");
		
		// content is optional, but when present it must be an object or getJSONObject throws;
		// kscUrl is set only when present and not null.
		if (json.isNull("content"))
		{
			DebugLog.clear();
		}
		else
		{
			JSONObject obj = json.getJSONObject("content");
			if (obj.isNull("kscUrl"))
			{
				DebugLog.clear();
			}
			else
			{
				share.kscUrl = obj.getString("kscUrl");
			}
		}
		
		share.commentIndex = json.optString("comment_index");
		share.commentCount = json.optLong("comment_count");
		share.flowerCount = json.optLong("flower_count");
		
		JSONObject obj = json.optJSONObject("content");
		
		// playUrl is required inside content; pictures stays null without picList but becomes an
		// empty list for an empty array, and each entry must be an object.
		if (obj != null)
		{
			share.playUrl = obj.getString("playUrl");
	
			JSONArray array = obj.optJSONArray("picList");
			
			if (array != null)
			{
				share.pictures = new ArrayList();
				int length = array.length();
				for (int i = 0; i < length; i++)
				{
					JSONObject img = array.getJSONObject(i);
					ImageData image = FeedItem.imageParser.parseImageData(img);
					share.pictures.add(image);
				}
			}
			else
				DebugLog.error("picList is null");
		}
		
		// comments follows the same null-versus-empty rule; a single comment lacking comment_id or
		// uid throws and aborts the whole Share.
		JSONArray comments = json.optJSONArray("comment_content");
		
		if (comments != null)
		{
			share.comments = new ArrayList();
			for (int i = 0; i < comments.length(); i++)
			{
				FeedComment comment = FeedComment.parseFeedComment(comments.getJSONObject(i));
				share.comments.add(comment);
			}
		}
		
		return share;
	}
}
