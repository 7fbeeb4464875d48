/*
 * Runs a blocking AAC playback call on whichever thread executes this runnable. A failure is
 * passed to the player's callback when one is set.
 */
package unnamed;

import com.garreno.ntc.audio.player.AACPlayer;

public class AudioPlayRunnable implements Runnable {
	private final int startPosition;

	final AACPlayer player;

	private final String url;

	public AudioPlayRunnable(AACPlayer player, String url, int startPosition) {
		this.player = player;
		this.url = url;
		this.startPosition = startPosition;
	}

	@Override
	public void run() {
		DebugLog.info("playThread thread start()");

		try {
			// Blocks until play returns. The "exit" log line marks when playback has stopped or
			// failed.
			player.play(url, startPosition);
		} catch (Exception ex) {
			// With no callback set, the exception is dropped and the thread still logs its exit.
			if (player.playerCallback != null) {
				player.playerCallback.playerException(ex);
			}
		}

		DebugLog.info("playThread thread exit()");
	}

}
