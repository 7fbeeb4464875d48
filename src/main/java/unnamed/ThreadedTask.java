package unnamed;

/**
 * Runs an HttpTask on a thread of its own, so the request leaves the calling (UI) thread. The
 * callback's hooks run on that thread; callers post their view work to the UI thread themselves.
 */
public class ThreadedTask extends HttpTask implements Runnable {

	public ThreadedTask(HttpRequest req, RequestCallback cb) {
		super(req, cb);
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
}
