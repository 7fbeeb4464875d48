package unnamed;

import java.io.IOException;

import nativecodec.Mp4Muxer;

/**
 * Puts recordings into MP4 files (through the muxer stand-in nativecodec.Mp4Muxer).
 */
public class VideoMuxer {

	/**
	 * Wraps the AAC (ADTS) recording at audioPath into an MP4 at outPath. False when nothing could
	 * be written: no readable input or not a single frame.
	 */
	public static boolean mux(String audioPath, String outPath) {
		try {
			return Mp4Muxer.writeAudio(audioPath, outPath) > 0;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Joins the camera's video (videoPath) and the recording's MP4 (audioPath) into outPath, the
	 * picture turned by rotation degrees (0, 90, 180, 270). The rotation given already fits the
	 * camera in use (MVActivity.setRotate picks it per camera), so front changes nothing more.
	 */
	public static void mux(String videoPath, String audioPath, String outPath, int rotation,
			boolean front) throws IOException {
		Mp4Muxer.remux(videoPath, audioPath, outPath, rotation);
	}
}
