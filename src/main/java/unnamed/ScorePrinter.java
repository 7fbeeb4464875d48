package unnamed;

import android.util.Log;

/**
 * Prints the bit-level trace lines of LoggingBitReader to the log.
 */
public class ScorePrinter {
	public static final String TAG = "ScorePrinter";

	public static void print(String line) {
		Log.d(TAG, line);
	}
}
