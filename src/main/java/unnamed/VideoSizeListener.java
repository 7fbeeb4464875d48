/*
 * Video-size listener for the video view's player; on each size change it only calls
 * DebugLog.clear, ignoring the new width and height.
 */
package unnamed;

import android.media.MediaPlayer;

import com.garreno.ntc.widget.NtcVideoView;

public class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {

    final NtcVideoView videoView;

    public VideoSizeListener(NtcVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        DebugLog.clear();
    }

}
