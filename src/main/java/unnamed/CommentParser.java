/*
 * Builds one Comment from a JSON object; doParser is the entry that CommentListParser reaches, and
 * it casts its argument to JSONObject.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser extends DataParser {

	/**
	 * Only comment_id and uid are required: getString throws JSONException when either is missing,
	 * while the other keys fall back to "" for strings and 0 for numbers.
	 */
	protected Comment parseComment(JSONObject json) throws JSONException{
		Comment comment = new Comment();
		comment.commentId = json.getString("comment_id");
		comment.userId = json.getString("uid");
		comment.userName = json.optString("uname");
		comment.content = json.optString("content");
		comment.createTime = json.optLong("create_time");
		comment.gender = json.optInt("gender");
		// parent_id is stored as replyUserId.
		comment.replyUserId = json.optString("parent_id");
		comment.replyCount = json.optLong("reply_count");
		comment.replyUserName = json.optString("reply_to_uname");

		// headImage stays null when headurl is missing or not an object.
		JSONObject obj = json.optJSONObject("headurl");
		if (obj != null)
			comment.headImage = obj.optString("url");
		
		return comment;
	}
	
	@Override
	protected Object doParser(Object obj) throws JSONException
	{
		return parseComment((JSONObject) obj);
	}

}
