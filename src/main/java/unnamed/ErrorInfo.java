/*
 * Extracts code and message from a response shaped as {"error":{"code":..,"message":..}}.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {
	public int code;
	public String message;
	
	public final static ErrorInfo parseError(String jsonStr)
	{
		try
		{
			JSONObject json = new JSONObject(jsonStr);
			JSONObject errorJson = json.getJSONObject("error");
			
			if (errorJson != null)
			{
				ErrorInfo info = new ErrorInfo();
				
				info.code = errorJson.getInt("code");
				info.message = errorJson.getString("message");
				
				return info;
			}
		}
		catch (JSONException e)
		{
			// Any JSONException, from bad text or a missing error, code or message, is printed and
			// becomes a null return, so callers must check for null.
			e.printStackTrace();
		}
		
		
		return null;
	}
}
