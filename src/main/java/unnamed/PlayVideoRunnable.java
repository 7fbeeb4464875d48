/*
 * Applies the path stored by assignVideoPath to the video view, then starts playback, in that
 * order.
 */
package unnamed;

import com.garreno.ntc.widget.NtcVideoView;

class PlayVideoRunnable implements Runnable {
    final VideoInfoCallback callback;

    PlayVideoRunnable(VideoInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        NtcVideoView.setVideoPathOf(callback.videoView, NtcVideoView.getVideoPath(callback.videoView));
        callback.videoView.play();
    }
}
