/*
 * Builds a WindowToast for the message and shows it for 1600 ms; showText runs it on an Activity's
 * UI thread.
 */
package unnamed;

import android.content.Context;

class WindowToastRunnable implements Runnable {

    private final Context context;
    private final String message;

    WindowToastRunnable(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        WindowToast.makeText(context, message).showForDuration(1600L);
    }

}
