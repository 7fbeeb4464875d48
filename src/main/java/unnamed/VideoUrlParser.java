/*
 * Parses a video info reply string into a VideoUrlResult. msg and status are always read. The info
 * block, with its images, subject, text id, duration and file list, is read only when the reply
 * passes the message and status checks. All exceptions are caught inside, so the caller may
 * receive a partly filled result.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoUrlParser extends DataParser
{
    public VideoUrlResult parseVideoUrl(final String json) {
        VideoUrlResult value;
        // A null or empty string gives null. Any other input gives a result object, even when the
        // JSON is invalid.
        if (json != null && !"".equals(json)) {
            value = new VideoUrlResult();
            try {
                final JSONObject jsonObject = new JSONObject(json);
                // isNull covers both a missing key and an explicit JSON null, so these fields
                // become null instead of throwing.
                value.message = jsonObject.isNull("msg") ? null : jsonObject.getString("msg");
                value.status = jsonObject.isNull("status") ? null : jsonObject.getString("status");
                // The info block is read only when msg is present and is not the unaudited-video
                // denial, and status is present and is not -2. Otherwise only message and status
                // are set.
                if (value.message != null && !value.message.equals("access denied for unaudited video")
                        && (value.status != null && !value.status.equals("-2") && value.status != null && !value.status.equals("-2"))) {
                    final JSONObject info = jsonObject.getJSONObject("info");
                    value.bigImage = info.isNull("bimg") ? null : info.getString("bimg");
                    value.image = info.isNull("img") ? null : info.getString("img");
                    value.subject = info.isNull("subject") ? null : info.getString("subject");
                    value.textId = info.isNull("textid") ? null : info.getString("textid");
                    value.duration = info.isNull("duration") ? null : info.getString("duration");
                    final JSONArray jsonArray = info.getJSONArray("rfiles");
                    final int length = jsonArray.length();
                    final List<VideoFileInfo> list = new ArrayList<VideoFileInfo>();
                    // An exception here, including one from an entry without a type, keeps the
                    // fields set so far and leaves files unset.
                    for (int i = 0; i < length; ++i) {
                        final JSONObject fileObject = (JSONObject)jsonArray.get(i);
                        final VideoFileInfo fileInfo = new VideoFileInfo();
                        fileInfo.type = fileObject.isNull("type") ? null : fileObject.getString("type");
                        // A missing or null filesize gives 0, and a missing totaltime likewise
                        // gives 0.
                        fileInfo.fileSize = fileObject.isNull("filesize") ? 0L : fileObject.getLong("filesize");
                        fileInfo.url = fileObject.isNull("url") ? null : fileObject.getString("url");
                        DebugLog.info("get video url:" + fileInfo.url);
                        fileInfo.totalTime = fileObject.isNull("totaltime") ? 0 : fileObject.getInt("totaltime");
                        // only the vga, qvga and qqvga variants are kept
                        if (fileInfo.type.equals("vga") || fileInfo.type.equals("qvga") || fileInfo.type.equals("qqvga")) {
                            list.add(fileInfo);
                        }
                    }
                    value.files = list;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            value = null;
        }
        return value;
    }
    
    @Override
    public Object doParser(final Object json) {
        return this.parseVideoUrl((String)json);
    }
}
