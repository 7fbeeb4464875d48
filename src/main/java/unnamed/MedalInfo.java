/*
 * Turns one medal JSON object into a plain value holder. A shared ImageDataParser converts the
 * nested pic_url object into an ImageData.
 */
package unnamed;

import com.garreno.ntc.parser.ImageData;

import org.json.JSONException;
import org.json.JSONObject;

public class MedalInfo {

	private static final ImageDataParser parser = new ImageDataParser();
	
	public long id;

	public String medalName;

	public ImageData picture;

	public String description;

	public long createTime;

	public static MedalInfo fromJson(JSONObject medal) throws JSONException {

		MedalInfo parcel = new MedalInfo();
		// id and medal_name are required and throw JSONException when absent. The other fields
		// fall back to a null picture, an empty description and a createTime of 0.
		parcel.id = medal.getLong("id");
		parcel.medalName = medal.getString("medal_name");
		JSONObject picture = medal.optJSONObject("pic_url");
		if (picture != null) {
			parcel.picture = parser.parseImageData(picture);
		}
		parcel.description = medal.optString("description");
		parcel.createTime = medal.optLong("create_time");
		return parcel;
	}
}
