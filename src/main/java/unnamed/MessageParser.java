/*
 * Builds a MessageData from one JSON object. The common fields are read first, and the type then
 * selects which extra keys are read. Types 1, 2/12, 0 and 9 each have their own set, and every
 * other type falls into a default set. Pictures go through a shared ImageDataParser.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser extends DataParser
{
    private static final ImageDataParser imageParser;
    
    static {
        imageParser = new ImageDataParser();
    }
    
    @Override
    protected Object doParser(final Object obj) throws JSONException {
        return this.parseMessage((JSONObject)obj);
    }
    
    protected MessageData parseMessage(final JSONObject object) throws JSONException {
        final MessageData messageData = new MessageData();
        // mid and type are required. A missing one throws JSONException, which makes parser return
        // null and drops the message. The other keys default to empty or 0.
        messageData.messageId = object.getString("mid");
        messageData.type = object.getInt("type");
        messageData.createTime = object.optLong("create_time");
        messageData.isRead = object.optInt("is_read");
        // Type 1 carries only the source user, their name and an optional picture.
        if (messageData.type == 1) {
            messageData.sourceUserId = object.optString("src_uid");
            messageData.name = object.optString("name");
            final JSONObject optJSONObject = object.optJSONObject("pic_url");
            if (optJSONObject != null) {
                messageData.picture = MessageParser.imageParser.parseImageData(optJSONObject);
            }
        }
        else if (messageData.type == 2 || messageData.type == 12) {
            messageData.sourceUserId = object.optString("src_uid");
            messageData.name = object.optString("name");
            final JSONObject optJSONObject2 = object.optJSONObject("pic_url");
            if (optJSONObject2 != null) {
                messageData.picture = MessageParser.imageParser.parseImageData(optJSONObject2);
            }
            messageData.songName = object.optString("song_name");
            messageData.commentIndex = object.optString("comment_index");
        }
        else if (messageData.type == 0) {
            messageData.content = object.optString("contest_info");
            messageData.contestId = object.optString("contest_id");
            final JSONObject optJSONObject3 = object.optJSONObject("pic_url");
            if (optJSONObject3 != null) {
                messageData.picture = MessageParser.imageParser.parseImageData(optJSONObject3);
            }
        }
        else if (messageData.type == 9) {
            final JSONObject optJSONObject4 = object.optJSONObject("content");
            if (optJSONObject4 != null) {
                messageData.content = optJSONObject4.optString("medal_name");
            }
        }
        else {
            // Every other type, for example 5, reads content, the star user, the album and the
            // picture.
            messageData.content = object.optString("content");
            messageData.starUserId = object.optString("star_uid");
            messageData.albumId = object.optString("album_id");
            final JSONObject optJSONObject5 = object.optJSONObject("pic_url");
            if (optJSONObject5 != null) {
                messageData.picture = MessageParser.imageParser.parseImageData(optJSONObject5);
            }
        }
        return messageData;
    }
}
