/*
 * Seek bar listener that shows every progress change, formatted as time, in the Karaoke duration
 * text, whether or not the user made it; starting or stopping a touch changes nothing.
 */
package unnamed;

import android.widget.SeekBar;

import com.garreno.ntc.widget.Karaoke;

public class SeekBarTimeListener implements SeekBar.OnSeekBarChangeListener {
	final Karaoke karaoke;

	public SeekBarTimeListener(Karaoke karaoke) {
		this.karaoke = karaoke;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		Karaoke.getDurationText(karaoke).setText(DataParser.formTime(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
	}
}
