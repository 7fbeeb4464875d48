/*
 * Routes touches anywhere in the surface view's hit rectangle to the toggle button through a
 * TouchDelegate; the bounds are meaningful only once the surface view is laid out.
 */
package unnamed;

import android.graphics.Rect;
import android.view.TouchDelegate;

import com.garreno.ntc.widget.NtcVideoView;

public class TouchAreaExpander implements Runnable {
	final NtcVideoView videoView;

	public TouchAreaExpander(NtcVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public void run() {
		Rect r = new Rect();
		NtcVideoView.getSurfaceView(videoView).getHitRect(r);
		TouchDelegate touch = new TouchDelegate(r, videoView.toggleButton);
		NtcVideoView.getSurfaceView(videoView).setTouchDelegate(touch);
	}
}
