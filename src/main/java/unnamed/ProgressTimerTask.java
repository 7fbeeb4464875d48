package unnamed;

import com.garreno.ntc.audio.player.AudioWorker;

import java.util.TimerTask;

/**
 * Scheduled every 100 ms by PlaybackThread once the accompaniment plays; each tick broadcasts the
 * playback position.
 */
public class ProgressTimerTask extends TimerTask {
	final AudioWorker worker;

	public ProgressTimerTask(AudioWorker worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		worker.broadcastCurrent();
	}
}
