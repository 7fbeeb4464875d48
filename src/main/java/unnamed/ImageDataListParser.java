/*
 * Turns an already parsed JSONArray, not response text, into a list of ImageData through one
 * shared ImageDataParser.
 */
package unnamed;

import com.garreno.ntc.parser.ImageData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ImageDataListParser extends DataParser {

	private static ImageDataParser imageParser = new ImageDataParser();
	
	
	protected List parseImageDataList(JSONArray array){
				
		int num = array.length();
		
		List imageList = new ArrayList();
		for (int i = 0; i < num; i++)
		{
			// Elements that are not objects reach the parser as null from optJSONObject; null
			// results are left out of the list.
			ImageData image = (ImageData)imageParser.parser(array.optJSONObject(i));
			
			if (image != null)
				imageList.add(image);
		}
		
		
		return imageList;
	}
	
	@Override
	protected Object doParser(Object obj)
	{
		return parseImageDataList((JSONArray) obj);
	}

}
