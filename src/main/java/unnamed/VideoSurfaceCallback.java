/*
 * Ties the video view's media player to its surface: creates the player lazily when the surface
 * appears, stops playback when the surface changes, and releases the player when the surface goes
 * away.
 */
package unnamed;

import android.view.SurfaceHolder;

import com.garreno.ntc.widget.NtcVideoView;

public class VideoSurfaceCallback implements SurfaceHolder.Callback {

    final NtcVideoView videoView;

    public VideoSurfaceCallback(NtcVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        DebugLog.clear();
        try {
            // A player is created only when none exists, so an earlier one is reused.
            if (null == NtcVideoView.getMediaPlayer(videoView)) {
                NtcVideoView.initPlayerOf(videoView);
            }
            DebugLog.clear();
            // Without a holder the player gets no display; any exception here is dropped, leaving
            // setup as far as it got.
            if (NtcVideoView.getSurfaceHolder(videoView) != null) {
                NtcVideoView.getMediaPlayer(videoView).setDisplay(NtcVideoView.getSurfaceHolder(videoView));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        DebugLog.info("width:" + width + "height:" + height);
        try {
            if (null != NtcVideoView.getMediaPlayer(videoView) && NtcVideoView.getMediaPlayer(videoView).isPlaying()) {
                NtcVideoView.getMediaPlayer(videoView).stop();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        DebugLog.clear();
        // In state 103 the player is kept; in any other state it is released.
        if (videoView.curState != 103) {
            videoView.releasePlayer();
        }
    }

}
