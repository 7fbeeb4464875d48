/*
 * When playback completes, shows the cover image, applies a mode-specific step and then sets the
 * same video path again.
 */
package unnamed;

import android.media.MediaPlayer;
import android.view.View;

import com.garreno.ntc.widget.NtcVideoView;

public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    final NtcVideoView videoView;

    public VideoCompletionListener(NtcVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        DebugLog.clear();
        NtcVideoView.getCoverImage(videoView).setVisibility(View.VISIBLE);

        // Mode 1 unchecks the toggle button and mode 2 finishes playback; any other mode gets only
        // the cover and path steps.
        if (NtcVideoView.getCurMode(videoView) == 1) {
            DebugLog.clear();
            videoView.toggleButton.setChecked(false);
        } else if (NtcVideoView.getCurMode(videoView) == 2) {
            DebugLog.clear();
            NtcVideoView.finishPlaybackOf(videoView);
        }

        // Runs in every mode, after the mode step.
        NtcVideoView.setVideoPathOf(videoView, NtcVideoView.getVideoPath(videoView));
    }

}
