/*
 * Builds and shows an alert from the callback's context with a title, the session-expired message
 * and login and cancel buttons; both button listeners share this runnable, for the callback, and
 * the HandlerThread, for the lock.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.HandlerThread;

/**
 * Shows the session-expired dialog on the prompt thread. Each button wakes the thread blocked in
 * RequestCallback.onStart.
 */
class LoginPromptRunnable implements Runnable {
    final RequestCallback callback;
    private final HandlerThread thread;

    LoginPromptRunnable(RequestCallback httpCallback, HandlerThread thread) {
        callback = httpCallback;
        this.thread = thread;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(callback.context);
        builder.setMessage(R.string.alert_sessionExpired);
        builder.setTitle(R.string.alert_title);
        builder.setPositiveButton(R.string.alert_enterLogin,
                new LoginPromptPositiveListener(this, thread));
        builder.setNegativeButton(R.string.cancel,
                new LoginPromptNegativeListener(this, thread));
        // Dismissing without a button only wakes the waiter, leaving mEnterLoginActivity at its
        // previous value.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                synchronized (thread) {
                    thread.notify();
                }
            }
        });
        builder.create().show();

    }
}
