package unnamed;

import com.garreno.ntc.audio.player.AudioWorker;

/**
 * Hands the finished recording of an AudioWorker's mixer on as the recordFinish broadcast.
 */
public class AudioListener implements RecordListener {
	final AudioWorker worker;

	public AudioListener(AudioWorker worker) {
		this.worker = worker;
	}

	@Override
	public void onRecordFinished(String outputPath) {
		// "err" goes out as it is; the receivers check for it.
		worker.broadcastRecordFinish(outputPath);
	}
}
