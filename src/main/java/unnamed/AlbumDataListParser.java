/*
 * Turns JSON response text into a list of AlbumData by reading its top-level "data" array and
 * handing each element to one shared AlbumDataParser through the inherited parser method.
 */
package unnamed;

import com.garreno.ntc.parser.AlbumData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumDataListParser extends DataParser
{
	private static AlbumDataParser albumParser = new AlbumDataParser();

	protected List parseAlbumList(String xml) throws JSONException
	{
		JSONObject json = new JSONObject(xml);

		JSONArray data = json.getJSONArray("data");
		int num = data.length();

		List albumList = new ArrayList();
		for (int i = 0; i < num; i++)
		{
			// optJSONObject yields null for elements that are not objects; null parse results are
			// dropped, so the list can be shorter than the array.
			AlbumData album = (AlbumData) albumParser.parser(data.optJSONObject(i));

			if (album != null)
				albumList.add(album);
		}

		return albumList;
	}

	@Override
	protected Object doParser(Object obj) throws JSONException
	{
		return parseAlbumList((String) obj);
	}

}
