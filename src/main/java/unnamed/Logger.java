/*
 * Writes log lines through Android's Log, gated by a static switch and prefixed with the thread
 * name and a short timestamp.
 */
package unnamed;

import android.util.Log;

public class Logger {

	/**
	 * Public and mutable. When set to false, every call returns before any formatting work is
	 * done.
	 */
	public static boolean debugEnabled = true;

	public static void logInfo(String debugTag, String debugMsg) {
		logWithPriority(debugTag, debugMsg, android.util.Log.INFO);
	}

	public static void logWithPriority(String tag, String info, int priority) {
		if (!debugEnabled) {
			return;
		}

		// Seconds modulo 1000, a value from 0 to 999 that wraps around. For example, 5123456 ms
		// gives 5123 s, which gives 123.
		long timestamp = System.currentTimeMillis() / 1000 % 1000;
		String msg = "[" + Thread.currentThread().getName() + "] @" + timestamp + " " + info;
		Log.println(priority, tag, msg);
	}

	public static void logWarn(String debugTag, String debugMsg) {
		logWithPriority(debugTag, debugMsg, android.util.Log.WARN);
	}

}
