/*
 * Logging facade whose methods all have empty bodies, so every call does nothing; the three static
 * strings are only stored.
 */
package unnamed;

public class DebugLog {
	public static String TAG = "koklog";
	public static String extraLabel = "";
	public static String extraInfo = "";
	public static void clear() {
	}
	
	public static void debug(String msg) {
	}
	
	public static void debug(String title, String msg) {
	}
	public static void info(String msg) {
	}
	public static void error(String msg) {
	}
}
