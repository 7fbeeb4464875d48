/*
 * On every media player info event, releases the video view's extra players and returns true to
 * mark the event handled.
 */
package unnamed;

import android.media.MediaPlayer;

import com.garreno.ntc.widget.NtcVideoView;

public class VideoInfoListener implements MediaPlayer.OnInfoListener {

    final NtcVideoView videoView;

    public VideoInfoListener(NtcVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public boolean onInfo(MediaPlayer arg0, int arg1, int arg2) {
        videoView.releaseExtraPlayers();
        return true;
    }

}
