/*
 * Handles the login button: dismisses the dialog and starts LoginActivity from the callback's
 * context, then under the HandlerThread's monitor sets mEnterLoginActivity to true and wakes one
 * waiting thread.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.HandlerThread;

import com.garreno.ntc.kok.LoginActivity;

class LoginPromptPositiveListener implements
        android.content.DialogInterface.OnClickListener {
    final LoginPromptRunnable parent;
    private final HandlerThread thread;

    LoginPromptPositiveListener(LoginPromptRunnable loginPromptRunnable, HandlerThread thread) {
        parent = loginPromptRunnable;
        this.thread = thread;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(parent.callback.context,
                LoginActivity.class);
        parent.callback.context.startActivity(intent);
        // The flag is set inside the lock before notify, so the woken thread reads true.
        synchronized (thread) {
            parent.callback.mEnterLoginActivity = true;
            thread.notify();
        }
    }
}
