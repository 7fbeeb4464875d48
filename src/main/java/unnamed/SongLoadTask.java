/*
 * Runnable that clears the debug log, then loads the Ksc file at the given path into the Karaoke.
 */
package unnamed;

import com.garreno.ntc.widget.Karaoke;

public class SongLoadTask implements Runnable {
	private final Karaoke karaoke;
	private final String path;

	public SongLoadTask(Karaoke karaoke, String path) {
		this.karaoke = karaoke;
		this.path = path;
	}

	@Override
	public void run() {
		DebugLog.clear();
		karaoke.loadKsc(this.path);
	}

}
