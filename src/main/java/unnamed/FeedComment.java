/*
 * Holds one comment shown under a shared item; Share.parseShare calls parseFeedComment for each
 * entry of its comment_content array.
 */
package unnamed;

import com.garreno.ntc.parser.ImageData;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedComment {
	public String commentId;
	public String uid;
	public String uname;
	public ImageData headUrl;
	public String content;
	public long createTime;
	
	private static final ImageDataParser imageParser = new ImageDataParser(); 
	
	/**
	 * comment_id and uid are required and throw JSONException when missing, which also aborts the
	 * enclosing Share parse; without a head_url object, headUrl stays null.
	 */
	public final static FeedComment parseFeedComment(JSONObject json) throws JSONException
	{
		FeedComment comment = new FeedComment();
		comment.commentId = json.getString("comment_id");
		comment.uid = json.getString("uid");
		comment.content = json.optString("content");
		comment.uname = json.optString("uname");
		JSONObject obj = json.optJSONObject("head_url");
		if (obj != null)
			comment.headUrl = imageParser.parseImageData(obj);
		
		comment.createTime = json.optLong("create_time");
		
		return comment;
	}
}
