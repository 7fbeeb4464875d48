/*
 * Parses an update-check response whose fields sit under a data object. Missing fields default to
 * 0 or an empty string. If the JSON is malformed or lacks data, the error is printed and an object
 * holding only the values read so far is returned.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo {
	
	public int resultCode = 0;
	
	public int updateTip = 0;
	
	public String versionUrl;
	
	public String description;
	
	public String appName;
	
	public String versionNum;
	
	public static UpdateInfo parse(String json) {
		UpdateInfo updateInfo = new UpdateInfo();
		try {
			JSONObject root = new JSONObject(json);
			JSONObject info = root.getJSONObject("data");
			updateInfo.resultCode = info.optInt("result_code");
			updateInfo.updateTip = info.optInt("update_tip");
			updateInfo.versionUrl = info.optString("new_version_url");
			updateInfo.description = info.optString("description");
			updateInfo.appName = info.optString("app_name");
			updateInfo.versionNum = info.optString("version_num");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return updateInfo;
	}

}
