/*
 * Posted when the video info has no usable file: shows the no-video toast with the callback's
 * context and hides the video view's progress bar.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.garreno.ntc.widget.NtcVideoView;

class NoVideoRunnable implements Runnable {
    final VideoInfoCallback callback;

    NoVideoRunnable(VideoInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Toast.makeText(callback.context, callback.context.getString(R.string.NO_VIDEO_PLAY), Toast.LENGTH_SHORT).show();
        NtcVideoView.getProgressBar(callback.videoView).setVisibility(View.INVISIBLE);
    }
}
