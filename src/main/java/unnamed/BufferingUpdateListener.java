/*
 * Reacts to MediaPlayer buffering updates by asking the wrapped video view to release its extra
 * players; the reported percentage is ignored.
 */
package unnamed;

import android.media.MediaPlayer;

import com.garreno.ntc.widget.NtcVideoView;

public class BufferingUpdateListener implements
		MediaPlayer.OnBufferingUpdateListener {
	final NtcVideoView videoView;

	public BufferingUpdateListener(NtcVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		videoView.releaseExtraPlayers();
	}

}
