/*
 * Reports every media player error as unhandled by returning false, so the player goes on to call
 * its completion listener.
 */
package unnamed;

import android.media.MediaPlayer;

import com.garreno.ntc.widget.NtcVideoView;

public class VideoErrorListener implements MediaPlayer.OnErrorListener {

    final NtcVideoView videoView;

    public VideoErrorListener(NtcVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

}
