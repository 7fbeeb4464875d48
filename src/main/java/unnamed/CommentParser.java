package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser extends DataParser {

	protected Comment parseComment(JSONObject json) throws JSONException{
		Comment comment = new Comment();
		// comment_id and uid are required and throw when absent; other fields default to empty
		// strings or 0.
		comment.commentId = json.getString("comment_id");
		comment.uid = json.getString("uid");
		comment.uname = json.optString("uname");
		comment.content = json.optString("content");
		comment.createTime = json.optLong("create_time");
		comment.gender = json.optInt("gender");
		comment.parentId = json.optString("parent_id");
		comment.replyCount = json.optLong("reply_count");
		comment.replyToUname = json.optString("reply_to_uname");

		// headUrl stays null when headurl is missing or not an object.
		JSONObject obj = json.optJSONObject("headurl");
		if (obj != null)
			comment.headUrl = obj.optString("url");
		
		return comment;
	}
	
	@Override
	protected Object doParser(Object obj) throws JSONException
	{
		return parseComment((JSONObject) obj);
	}

}
