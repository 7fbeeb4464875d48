/*
 * Callback that receives a lyric node along with the current playback time.
 */
package unnamed;

public interface LyricProgressListener { 

	void onLyricUpdate(LyricNode node,int currentTime);
}
