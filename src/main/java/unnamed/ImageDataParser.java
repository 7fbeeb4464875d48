/*
 * Maps an image JSON object to ImageData; Contest, Medal, Share and FeedComment call the public
 * parseImageData directly.
 */
package unnamed;

import com.garreno.ntc.parser.ImageData;

import org.json.JSONObject;

public class ImageDataParser extends DataParser
{


	public ImageData parseImageData(JSONObject json)
	{
		// Every key is optional, defaulting to "" or 0.
		ImageData image = new ImageData();
		image.type = json.optString("type");
		image.width = json.optInt("width");
		image.height = json.optInt("height");
		image.url = json.optString("url");
		return image;
	}


	@Override
	protected Object doParser(Object obj)
	{
		return parseImageData((JSONObject) obj);
	}

}
