/*
 * Builds a RecordData from a record JSON object. It reads the required identifiers, then the
 * optional counters, the user fields and the nested head image, content and song objects.
 * parseRecord unwraps the data object of a full response, while doParser and list callers pass the
 * object directly.
 */
package unnamed;

import com.garreno.ntc.parser.ImageData;
import com.garreno.ntc.parser.RecordData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordDataParser extends DataParser
{
    private static ImageDataParser imageParser;
    
    static {
        RecordDataParser.imageParser = new ImageDataParser();
    }
    
    @Override
    protected Object doParser(final Object obj) throws JSONException {
        return this.parseRecordObject((JSONObject)obj);
    }
    
    public RecordData parseRecord(final String json) throws JSONException {
        return this.parseRecordObject(new JSONObject(json).getJSONObject("data"));
    }
    
    protected RecordData parseRecordObject(final JSONObject object) throws JSONException {
        final RecordData recordData = new RecordData();
        // share_id, share_type and userId are required. Their absence throws and, through parser,
        // drops the record.
        recordData.id = object.getString("share_id");
        recordData.shareType = object.getInt("share_type");
        recordData.userId = object.getString("userId");
        recordData.commentIndex = object.optString("comment_index");
        recordData.flowerCount = object.optLong("flowers");
        recordData.listenNumber = object.optLong("listenNumber");
        recordData.commentCount = object.optLong("comment_count");
        recordData.score = object.optInt("score");
        recordData.duration = object.optInt("duration");
        recordData.userName = object.optString("username");
        recordData.gender = object.optInt("gender");
        recordData.chk = object.optInt("chk");
        recordData.level = object.optInt("level");
        recordData.rankTitle = object.optString("rank_title");
        // state is always 2 for records built by this parser.
        recordData.state = 2;
        // The head image comes from the url inside headurl and stays unset without it.
        final JSONObject optJSONObject = object.optJSONObject("headurl");
        if (optJSONObject != null) {
            recordData.userHeadImage = optJSONObject.optString("url");
        }
        // When content is present, playUrl inside it is required, so a content object without
        // playUrl fails the whole record.
        final JSONObject optJSONObject2 = object.optJSONObject("content");
        if (optJSONObject2 != null) {
            recordData.songUrl = optJSONObject2.getString("playUrl");
            final JSONArray optJSONArray = optJSONObject2.optJSONArray("picList");
            // Each picList entry is read with getJSONObject, so a single non-object entry throws
            // and fails the record instead of being skipped.
            if (optJSONArray != null) {
                recordData.songImageDataList = new ArrayList<ImageData>();
                final int length = optJSONArray.length();
                final ImageDataParser imageDataParser = new ImageDataParser();
                for (int i = 0; i < length; ++i) {
                    recordData.songImageDataList.add(imageDataParser.parseImageData(optJSONArray.getJSONObject(i)));
                }
            }
        }
        recordData.time = object.optLong("time");
        final JSONObject optJSONObject3 = object.optJSONObject("songInfo");
        if (optJSONObject3 != null) {
            // parseSong is called directly rather than through parser, so a song missing songName
            // throws out of this method as well.
            recordData.songData = new SongDataParser().parseSong(optJSONObject3);
        }
        return recordData;
    }
}
