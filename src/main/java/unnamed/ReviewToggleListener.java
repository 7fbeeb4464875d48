/*
 * Review toggle handler: checking it logs a k_pmv_review analytics event with the view's context
 * and plays the video; unchecking stops playback.
 */
package unnamed;

import android.widget.CompoundButton;

import com.garreno.ntc.widget.NtcVideoView;
import com.umeng.analytics.MobclickAgent;

public class ReviewToggleListener implements
		CompoundButton.OnCheckedChangeListener {
	final NtcVideoView videoView;

	public ReviewToggleListener(NtcVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (isChecked) { 
			MobclickAgent.onEvent(
					NtcVideoView.peekContext(videoView), "k_pmv_review"); 
			videoView.play();
		} else {
			videoView.stopPlayback();
		}

	}
}
