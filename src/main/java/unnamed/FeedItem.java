/*
 * Holds one feed entry; FeedParser sets at most one of share, contest or medal according to type.
 */
package unnamed;

import com.garreno.ntc.parser.ImageData;

public class FeedItem {

	public String fid;
	public int type;
	public int ownerId;
	public String ownerName;
	public int ownerGender;
	public ImageData ownerHeadUrl;
	public long createTime;
	
	public Share share;
	public Medal medal;
	public Contest contest;
	
	/**
	 * Shared by Contest, Medal and Share to parse their images.
	 */
	static final ImageDataParser imageParser = new ImageDataParser(); 
}
