/*
 * Exit action for the song-playing screen. It marks the activity as going back, unchecks the play
 * toggle, stops playback and returns to MainActivity with page index 1.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.garreno.ntc.kok.MainActivity;
import com.garreno.ntc.kok.PlaySongActivity15;

class PlaySongExitListener implements DialogInterface.OnClickListener {
	private final PlaySongActivity15 activity;

	PlaySongExitListener(PlaySongActivity15 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent(activity, MainActivity.class);
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		intent.setFlags(flags);
		intent.putExtra("extra_pageindex", 1);
		// Set before playback is stopped, and before the main activity is started.
		activity.onBack = true;
		activity.tbPlay.setChecked(false);
		activity.mMediaPlayPolicy.stop();
		activity.startActivity(intent);
	}
}
