/*
 * Timer task that calls NtcVideoView.sendCurrentTime for its view on every run, on the Timer's
 * background thread.
 */
package unnamed;

import com.garreno.ntc.widget.NtcVideoView;

import java.util.TimerTask;

public class HideControllerTask extends TimerTask {

    final NtcVideoView videoView;

    public HideControllerTask(NtcVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void run() {
        NtcVideoView.sendCurrentTime(videoView);
    }

}
