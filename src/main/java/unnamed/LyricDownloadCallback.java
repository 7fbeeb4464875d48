/*
 * HTTP callback for a lyric download: at progress 100 it starts the Karaoke on filePath with the
 * app context.
 */
package unnamed;

import android.content.Context;

import com.garreno.ntc.widget.Karaoke;

public class LyricDownloadCallback extends HttpCallback {

	private final Karaoke karaoke;
	private final Context appContext;
	private final String filePath;

	public LyricDownloadCallback(Context context, Karaoke karaoke,
			Context appContext, String filePath) {
		super(context);
		this.karaoke = karaoke;
		this.appContext = appContext;
		this.filePath = filePath;
	}

	@Override
	public void onFailed(HttpRequest request, Exception e) {
		DebugLog.clear();
	}

	@Override
	public boolean onProgress(HttpRequest request, int progress) {
		DebugLog.info("prog:" + progress);
		// Every progress report returns true; failure and the final response only clear the debug
		// log.
		if (progress == 100) {
			DebugLog.info("prog:" + progress);
			Karaoke.startKsc(this.karaoke,
					this.appContext, this.filePath);
		}
		return true;
	}

	@Override
	public void onResponse(HttpRequest request) {
		DebugLog.clear();
	}

}
