/*
 * Hides the video view's progress bar and cover image; INVISIBLE keeps their layout space, so the
 * views around them do not shift.
 */
package unnamed;

import android.view.View;

import com.garreno.ntc.widget.NtcVideoView;

public class HideControlsRunnable implements Runnable {
    final NtcVideoView videoView;

    public HideControlsRunnable(NtcVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void run() {
        NtcVideoView.getProgressBar(videoView).setVisibility(View.INVISIBLE);
        NtcVideoView.getCoverImage(videoView).setVisibility(View.INVISIBLE);
    }
}
