/*
 * Plain holder of a song's id, urls, names and duration.
 */
package unnamed;

public class SongInfo {
	public int id;
	public String url;
	public String lyricUrl;
	public String name;
	public String album;
	public String artist;
	public int duration;
}
