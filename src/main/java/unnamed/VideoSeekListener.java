/*
 * Seek-complete listener for the video view's media player; it takes no action when a seek
 * finishes.
 */
package unnamed;

import android.media.MediaPlayer;

import com.garreno.ntc.widget.NtcVideoView;

public class VideoSeekListener implements MediaPlayer.OnSeekCompleteListener {

    final NtcVideoView videoView;

    public VideoSeekListener(NtcVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

}
