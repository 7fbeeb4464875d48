/*
 * Plain holder that UserInfoParser fills with id, type and picture url.
 */
package unnamed;

public class AdvertisementData {

	
	public String id;
	public String headUrl;
	public int type;
	
}
