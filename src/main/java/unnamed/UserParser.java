/*
 * Maps one user JSON object onto UserData, either directly through doParser or from the data
 * object of a full response through parseUserJson. Plain fields are copied with defaults. Then the
 * head and cover image urls, an optional representative record and a medal list are filled in.
 */
package unnamed;

import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.parser.UserData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析用户数据
 */
public class UserParser extends DataParser {

	private static ImageDataParser parser = new ImageDataParser();

	public UserData parseUserJson(String json) throws JSONException {
		return parseUser(new JSONObject(json).getJSONObject("data"));
	}

	protected UserData parseUser(JSONObject user) throws JSONException {
		UserData userData = new UserData();
		// uid and name are required: getString throws JSONException when either is absent, while
		// the opt reads below fall back to 0 or an empty string.
		userData.userId = user.getString("uid");
		userData.userName = user.getString("name");
		userData.gender = user.optInt("gender");
		userData.level = user.optInt("level");
		userData.rankTitle = user.optString("rank_title");
		userData.email = user.optString("email");
		userData.needExperience = user.optLong("need_experience");
		userData.phoneNumber = user.optString("phoneNumber");
		userData.distance = user.optString("distance");
		userData.attentionState = user.optInt("isFollowed");
		userData.flowerCount = user.optInt("total_flower");
		userData.sharedCount = user.optInt("total_share");
		userData.totalFocus = user.optLong("total_foucs");
		userData.fansCount = user.optLong("total_fans");
		userData.bgUrl = user.optString("coverurl");
		userData.city = user.optString("address");
		userData.birthday = user.optLong("birthday");
		userData.totalScore = user.optLong("total_score");
		userData.totalListen = user.optLong("total_listen");
		userData.totalWinRate = user.optInt("total_win_rate");

		JSONObject headurl = user.optJSONObject("headurl");
		// headurl must be an object holding url; if it is absent or not an object, the field is
		// set to empty and logged.
		if (headurl != null) {
			userData.headUrl = headurl.optString("url");
		} else {
			userData.headUrl = "";
			DebugLog.error("headurl is null");
		}
		JSONObject coverurl = user.optJSONObject("coverurl");
		if (coverurl != null) {
			userData.bgUrl = coverurl.optString("url");
		} else {
			userData.bgUrl = "";
			DebugLog.error("coverurl is null");
		}

		// represent
		JSONObject representObject = user.optJSONObject("represent");
		// masterpiece stays null when the key is absent.
		if (representObject != null) {
			RecordDataParser recordParser = new RecordDataParser();
			userData.masterpiece = (RecordData) recordParser.parser(representObject);
		}

		// 用户勋章
		JSONArray medalArray = user.optJSONArray("achievements");
		// achievements stays null when the key is absent but becomes an empty list for an empty
		// array. An element that is not an object makes getJSONObject throw.
		if (medalArray != null) {
			userData.achievements = new ArrayList<MedalInfo>();
			int len = medalArray.length();

			for (int j = 0; j < len; ++j) {
				JSONObject m = medalArray.getJSONObject(j);
				MedalInfo medalInfo = MedalInfo.fromJson(m);
				userData.achievements.add(medalInfo);
			}
		}

		return userData;
	}

	@Override
	protected Object doParser(Object paramObject) throws JSONException {
		JSONObject user = (JSONObject) paramObject;
		return parseUser(user);
	}
}
