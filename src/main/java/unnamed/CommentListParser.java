/*
 * Reads JSON response text, takes its required top-level "data" array and turns each element into
 * a Comment through one shared CommentParser, returning them as a raw List.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListParser extends DataParser {

	private static CommentParser commentParser = new CommentParser();
	
	
	protected List parseCommentList(String data) throws JSONException{
		
		JSONObject obj = new JSONObject(data);
				
		// getJSONArray throws JSONException when "data" is absent or not an array, so the whole
		// call fails instead of returning an empty list.
		JSONArray comments = obj.getJSONArray("data");
		int num = comments.length();
		
		List commentList = new ArrayList();
		for (int i = 0; i < num; i++)
		{
			Comment comment = (Comment)commentParser.parser(comments.optJSONObject(i));
			
			if (comment != null)
				commentList.add(comment);
		}
		
		
		return commentList;
	}
	
	@Override
	protected Object doParser(Object obj) throws JSONException
	{
		return parseCommentList((String) obj);
	}
}
