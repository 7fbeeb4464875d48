package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs an HttpTask on a thread of its own, so the request leaves the calling (UI) thread. The
 * hooks that steer the request (onStart, which may wait for the login prompt, onProgress,
 * onRetry) run on that thread; the result (onResponse, onFailed, onStop) is handed to the
 * callback on the UI thread.
 */
public class ThreadedTask extends HttpTask implements Runnable {

	public ThreadedTask(HttpRequest req, RequestCallback cb) {
		super(req, cb == null ? null : new UiThreadCallback(cb));
	}

	public void run() {
		start();
	}

	public void performRequest() {
		new Thread(this, "ThreadedTask").start();
	}

	public void startAsync() {
		performRequest();
	}

	public void execute() {
		performRequest();
	}

	static class UiThreadCallback extends RequestCallback {
		final RequestCallback target;
		final Handler handler = new Handler(Looper.getMainLooper());

		UiThreadCallback(RequestCallback target) {
			super(target.context);
			this.target = target;
		}

		@Override
		public void onResponse(final HttpRequest request) {
			handler.post(new Runnable() {
				public void run() {
					target.onResponse(request);
				}
			});
		}

		@Override
		public void onFailed(final HttpRequest request, final Exception ex) {
			handler.post(new Runnable() {
				public void run() {
					target.onFailed(request, ex);
				}
			});
		}

		@Override
		public void onStop(final HttpRequest request) {
			handler.post(new Runnable() {
				public void run() {
					target.onStop(request);
				}
			});
		}

		@Override
		public boolean onProgress(HttpRequest request, int proSize) {
			return target.onProgress(request, proSize);
		}

		@Override
		public boolean onRetry(HttpRequest request, Exception ex) {
			return target.onRetry(request, ex);
		}

		@Override
		public boolean onStart(HttpRequest request) {
			return target.onStart(request);
		}
	}
}
