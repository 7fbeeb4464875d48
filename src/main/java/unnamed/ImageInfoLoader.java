/*
 * Runnable that fills the video view's cover image with info from a local image file, passing null
 * as the second argument.
 */
package unnamed;

import com.garreno.ntc.widget.NtcVideoView;

public class ImageInfoLoader implements Runnable {
	final NtcVideoView videoView;
	private final String imagePath;

	public ImageInfoLoader(NtcVideoView videoView, String imagePath) {
		this.videoView = videoView;
		this.imagePath = imagePath;
	}

	@Override
	public void run() {

		NtcVideoView.getCoverImage(videoView).setImageInfoByLocalFile(imagePath, null);
	}

}
