/*
 * Handles the HTTP reply for a video's play info: parses the body, picks the first file URL, and
 * posts the playback or error step to the video view's handler so the view work runs on that
 * handler's thread.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.garreno.ntc.widget.NtcVideoView;

public class VideoInfoCallback extends HttpCallback {

    final NtcVideoView videoView;

    public VideoInfoCallback(NtcVideoView videoView, Context context) {
        super(context);
        this.videoView = videoView;
    }

    @Override
    public void onFailed(HttpRequest req, Exception ex) {
        // The exception's text is logged before the failure is posted; ex must be non-null.
        DebugLog.error(ex.toString());
        NtcVideoView.getHandler(videoView).post(new LoadFailedRunnable(this));
    }

    @Override
    public void onResponse(HttpRequest req) {
        // Any parse or UI exception is logged and posted as a load failure.
        try {
            VideoUrlResult videoResult = new VideoUrlParser().parseVideoUrl(req.getBody());
            // A null parse result is handled the same as an empty file list.
            if (null != videoResult) {
                // A null message or a null status counts as failure, the same as the denied message
                // or status "-2".
                if (null == videoResult.message || videoResult.message.equals("access denied for unaudited video") || null == videoResult.status || videoResult.status.equals("-2")) {
                    // This toast is shown directly on the thread running onResponse, not posted.
                    Toast.makeText(NtcVideoView.peekContext(videoView), NtcVideoView.peekContext(videoView).getString(R.string.remote_play_failed), Toast.LENGTH_SHORT).show();
                } else if (null != videoResult.files && videoResult.files.size() > 0) {
                    // Only the first file is used: with files a and b, a is played.
                    NtcVideoView.assignVideoPath(videoView, videoResult.files.get(0).url);
                    NtcVideoView.getHandler(videoView).post(new PlayVideoRunnable(this));
                } else
                    NtcVideoView.getHandler(videoView).post(new NoVideoRunnable(this));
            } else
                NtcVideoView.getHandler(videoView).post(new NoVideoRunnable(this));
        } catch (Exception e) {
            DebugLog.error(e.toString());
            NtcVideoView.getHandler(videoView).post(new LoadFailedRunnable(this));
        }
    }
}
