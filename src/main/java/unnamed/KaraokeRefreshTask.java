/*
 * Runnable whose only work is calling reset on the Karaoke it holds.
 */
package unnamed;

import com.garreno.ntc.widget.Karaoke;

public class KaraokeRefreshTask implements Runnable {
	private final Karaoke karaoke;

	public KaraokeRefreshTask(Karaoke karaoke) {
		this.karaoke = karaoke;
	}

	@Override
	public void run() {

		karaoke.reset();
	}

}
