/*
 * Updates the Karaoke widget from three broadcasts, matched by action: the music's current time,
 * its duration, and the end of recording.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garreno.ntc.widget.Karaoke;

public class KaraokeBroadcastReceiver extends BroadcastReceiver {
	final Karaoke karaoke;

	public KaraokeBroadcastReceiver(Karaoke karaoke) {
		super();
		this.karaoke = karaoke;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals("com.garreno.ntc.musicCurrentTime")) {
			// Time updates are dropped while lyrics load or the receiver is unregistered;
			// otherwise the time becomes sentenceIndex, wordIndex and FlagBar.timeOffset and moves
			// the current lyric view.
			if (!karaoke.loading && karaoke.receiverRegistered) {
				int progress = intent.getExtras().getInt(
						"currentTime");
				karaoke.sentenceIndex = progress;
				 
				Karaoke.getCurrentLrcView(karaoke).setProgress(
						karaoke.sentenceIndex);
				
				// A time of 0 while the lyric file is past its first line means playback started
				// over, so the karaoke replays.
				if(karaoke.sentenceIndex == 0 && karaoke.lyricFile!=null && karaoke.lyricFile.currentIndex!=0){
					karaoke.replay();
				}
				FlagBar.timeOffset = karaoke.sentenceIndex;
				karaoke.wordIndex = karaoke.sentenceIndex;
			}
		} else if (action.equals("com.garreno.ntc.musicDuration")) {
			// The duration goes through the Karaoke progress setter, then sets both the shown time
			// text and the progress bar maximum.
			Karaoke.setProgress(karaoke, intent.getExtras()
					.getInt("duration"));
			Karaoke.getCurrentTimeText(karaoke).setText(
					DataParser.formTime(Karaoke.getProgress(karaoke)));
			Karaoke.getProgressBar(karaoke).setMax(Karaoke.getProgress(karaoke));
		} else if (action.equals("com.garreno.ntc.recordFinish")) {
			// Record finish is passed on only when a listener is set.
			if (Karaoke.getKokListener(karaoke) != null) {
				Karaoke.getKokListener(karaoke).onRecordFinish();
			}
		}

	}
}
