/*
 * Parses an upload reply string into an UploadResponse with its id and the url of its first file.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadResultParser extends DataParser
{
    @Override
    protected Object doParser(final Object obj) throws JSONException {
        return this.parseUploadResult((String)obj);
    }
    
    protected UploadResponse parseUploadResult(final String json) throws JSONException {
        final JSONObject jsonObject = new JSONObject(json);
        final UploadResponse value = new UploadResponse();
        // uploadid and files are required. Their absence throws, and parser returns null.
        value.uploadId = jsonObject.getString("uploadid");
        final JSONArray jsonArray = jsonObject.getJSONArray("files");
        if (jsonArray != null) {
            // Only the first file is used. An empty files array throws here, so the whole result
            // becomes null.
            value.url = jsonArray.getJSONObject(0).getString("url");
        }
        return value;
    }
}
