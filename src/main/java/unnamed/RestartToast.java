/*
 * Thread that shows a long toast made of a fixed prefix and the crash message. It prepares its own
 * Looper and then loops so the toast can be displayed.
 */
package unnamed;

import android.os.Looper;
import android.widget.Toast;

class RestartToast extends Thread {
    private final String message;
	final CrashHandler owner;

    RestartToast(CrashHandler crashHandler, String message) {
		owner = crashHandler;
        this.message = message;
    }

    public void run() {
        Looper.prepare();
        Toast.makeText(
                CrashHandler.context,
                "\u7a0d\u7b49\uff0c\u9700\u8981\u91cd\u65b0\u542f\u52a8\u7a0b\u5e8f\uff1a"
                        + message, Toast.LENGTH_LONG).show();
        Looper.loop();
    }
}
