/*
 * When the media player is prepared, clears the debug log and starts the video view's playback
 * through NtcVideoView's static helper.
 */
package unnamed;

import android.media.MediaPlayer;

import com.garreno.ntc.widget.NtcVideoView;

public class PreparedListener implements
		MediaPlayer.OnPreparedListener {
	final NtcVideoView videoView;

	public PreparedListener(NtcVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		DebugLog.clear();
		NtcVideoView.startPlaybackOf(videoView);
	}

}
