/*
 * Handles the cancel button: dismisses the dialog, then under the HandlerThread's monitor sets
 * mEnterLoginActivity to false and wakes one waiting thread, so it resumes knowing login was
 * declined.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.HandlerThread;

class LoginPromptNegativeListener implements
        android.content.DialogInterface.OnClickListener {
    final LoginPromptRunnable parent;
    private final HandlerThread thread;

    LoginPromptNegativeListener(LoginPromptRunnable loginPromptRunnable, HandlerThread thread) {
        parent = loginPromptRunnable;
        this.thread = thread;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        synchronized (thread) {
            parent.callback.mEnterLoginActivity = false;
            thread.notify();
        }
    }
}
