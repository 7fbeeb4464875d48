/*
 * Timer task that hides its WindowToast; showForDuration runs it on a Timer thread once the delay
 * ends.
 */
package unnamed;

import java.util.TimerTask;

class HideWindowTask extends TimerTask {

    final WindowToast toastWindow;

    HideWindowTask(WindowToast toastWindow) {
        this.toastWindow = toastWindow;
    }

    @Override
    public void run() {
        toastWindow.hide();
    }
}
